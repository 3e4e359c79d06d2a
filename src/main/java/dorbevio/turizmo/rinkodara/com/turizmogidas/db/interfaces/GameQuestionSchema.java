/*
 * Holds the game tasks table name, its task id key and the full ordered list of columns read for a
 * question, all taken from DbHelper. The column list is built once, when the interface is
 * initialized, by a private static helper that copies each constant into a fixed array of 32
 * slots. The four answer option columns are not separate constants: each is one shared base name
 * followed by a digit.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

public interface GameQuestionSchema {

    String TABLE_GAME_QUESTION = DbHelper.T_GAME_TASKS;
    String ID_COLUMN_GAME_QUESTION = DbHelper.game_tasks_task_id;
    /**
     * The order comes from the index assignments in the helper, so any code that reads a row by
     * position relies on slot 0 being the task id and slot 31 the YouTube link.
     */
    String[] COLUMNS_GAME_QUESTION = createGameQuestionColumns();

    /**
     * A private static method in an interface needs Java 9 or later, and only this interface can
     * call it.
     */
    private static String[] createGameQuestionColumns() {
        // The size must match the assignments below, which fill indices 0 to 31. A column added
        // without raising it throws ArrayIndexOutOfBoundsException during initialization. Raising
        // it without adding an assignment leaves null entries at the end.
        int size = 32;
        String[] colums = new String[size];
        String gametasks_task_id = DbHelper.game_tasks_task_id;
        String gametasks_game_id = DbHelper.game_tasks_game_id;
        String gametasks_order = DbHelper.game_tasks_order_nr;
        String gametasks_type = DbHelper.game_tasks_type;
        String gametasks_text = DbHelper.game_tasks_text;
        String gametasks_lat = DbHelper.game_tasks_lat;
        String gametasks_lng = DbHelper.game_tasks_lng;
        String gametasks_show_fin_track = DbHelper.game_tasks_show_finished_track;
        String gametasks_show_track = DbHelper.game_tasks_show_task_track;
        String gametasks_show_task_marker = DbHelper.game_tasks_show_task_marker;
        String gametasks_show_distance = DbHelper.game_tasks_show_left_task_distance;
        String gametasks_track = DbHelper.game_tasks_track;
        String gametasks_radius = DbHelper.game_tasks_radius;
        String gametasks_question_type = DbHelper.game_tasks_question_type;
        String gametasks_photo_res_id = DbHelper.game_tasks_photo_res_id;
        String gametasks_show_full_photo = DbHelper.game_tasks_show_full_photo;
        String gametasks_audio_res_id = DbHelper.game_tasks_audio_res_id;
        String gametasks_answer_type = DbHelper.game_tasks_answer_type;
        String gametasks_correct_option = DbHelper.game_tasks_correct_option;
        String gametasks_correct_qr_value = DbHelper.game_tasks_correct_qr_value;
        String gametasks_appendix_text = DbHelper.game_tasks_appendix_text;
        String gametasks_photo_url = DbHelper.game_tasks_appendix_photo_url;
        String gametasks_audio_url = DbHelper.game_tasks_appendix_audio_url;
        String gametasks_help_text = DbHelper.game_tasks_help_text;
        String gametasks_help_photo_res_id = DbHelper.game_tasks_help_photo_res_id;
        String gametasks_help_poi_id = DbHelper.game_tasks_help_poi_id;
        // The four options take the game_tasks_option base name plus "0" to "3", so slots 26 to 29
        // hold base+"0" through base+"3".
        String gametasks_option_a = DbHelper.game_tasks_option + "0";
        String gametasks_option_b = DbHelper.game_tasks_option + "1";
        String gametasks_option_c = DbHelper.game_tasks_option + "2";
        String gametasks_option_d = DbHelper.game_tasks_option + "3";
        String gametasks_question_id = DbHelper.game_tasks_question_id;
        String gametasks_youtube_url = DbHelper.game_tasks_youtube_url;


        // Each slot is written by explicit index, so the array order is set here and not by the
        // order of the local declarations above.
        colums[0] = gametasks_task_id;
        colums[1] = gametasks_game_id;
        colums[2] = gametasks_order;
        colums[3] = gametasks_type;
        colums[4] = gametasks_text;
        colums[5] = gametasks_lat;
        colums[6] = gametasks_lng;
        colums[7] = gametasks_show_fin_track;
        colums[8] = gametasks_show_track;
        colums[9] = gametasks_show_task_marker;
        colums[10] = gametasks_show_distance;
        colums[11] = gametasks_track;
        colums[12] = gametasks_radius;
        colums[13] = gametasks_question_type;
        colums[14] = gametasks_photo_res_id;
        colums[15] = gametasks_show_full_photo;
        colums[16] = gametasks_audio_res_id;
        colums[17] = gametasks_answer_type;
        colums[18] = gametasks_correct_option;
        colums[19] = gametasks_correct_qr_value;
        colums[20] = gametasks_appendix_text;
        colums[21] = gametasks_photo_url;
        colums[22] = gametasks_audio_url;
        colums[23] = gametasks_help_text;
        colums[24] = gametasks_help_photo_res_id;
        colums[25] = gametasks_help_poi_id;
        colums[26] = gametasks_option_a;
        colums[27] = gametasks_option_b;
        colums[28] = gametasks_option_c;
        colums[29] = gametasks_option_d;
        colums[30] = gametasks_question_id;
        colums[31] = gametasks_youtube_url;

        return colums;
    }

}
