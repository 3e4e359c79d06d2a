/*
 * Persists game questions in their own table through the generic Dao base, one row per question,
 * linked to a game by game_id. cursorToEntity reads most columns by fixed position, gathers the
 * help fields into a GameHelpModel and collects answer options from four separate columns.
 * entityToContentValues writes the same fields back by name. GameDao calls getByGameId when
 * reading, and calls deleteGame followed by create when saving, so a saved game's questions are
 * replaced as a whole.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mapbox.mapboxsdk.log.Logger;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.GameQuestionSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameQuestionDao extends Dao<GameQuestionModel> implements GameQuestionSchema {

    private static String TAG = "GameQuestionDao";

    /**
     * Reads and writes both loop over this count, and reads use position 26 + i. Raising it needs
     * matching extra option columns in the schema and in the column list.
     */
    public static final int NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB = 4; // options are stored in separate string columns option0..option3

    @Override
    public String getTable() {
        return TABLE_GAME_QUESTION;
    }

    @Override
    public String getIdField() {
        return ID_COLUMN_GAME_QUESTION;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS_GAME_QUESTION;
    }

    public List<GameQuestionModel> getByGameId(int gameId) {
        return getWhere(DbHelper.game_tasks_game_id + "=" + gameId, null);
    }

    @Override
    protected GameQuestionModel cursorToEntity(Cursor cursor) {

        GameQuestionModel question = new GameQuestionModel();
        // Positions 0 to 25 must match the order of COLUMNS_GAME_QUESTION. Flags are stored as
        // integers, and any value above 0 reads as true.
        question.setTaskID( cursor.getInt(0))
                .setGameID( cursor.getInt(1))
                .setOrderNr( cursor.getInt(2))
                .setType( cursor.getString(3))
                .setText( cursor.getString(4))
                .setLat( cursor.getDouble(5))
                .setLon( cursor.getDouble(6))
                .setShowFinishedTrack( cursor.getInt(7) > 0 ) // boolean
                .setShowTaskTrack( cursor.getInt(8) > 0 )
                .setShowTaskMarker( cursor.getInt(9) > 0 )
                .setShowLeftTaskDistance( cursor.getInt(10) > 0 )
                .setTrack( cursor.getString(11))
                .setRadius( cursor.getInt(12))
                .setQuestionType( cursor.getString(13))
                .setPhotoResID( cursor.getInt(14))
                .setShowFullPhoto( cursor.getInt(15) > 0 ) //boolean
                .setAudioResID( cursor.getInt(16))
                .setAnswerType( cursor.getString(17))
                .setCorrectOption( cursor.getInt(18))
                .setCorrectQrValue( cursor.getString(19))
                // total 20 columns so far with indexes 0 - 19 so next indexes start from 20
                .setAppendixText( cursor.getString(20))
                .setAppendixPhotoUrl( cursor.getString(21))
                .setAppendixAudioUrl( cursor.getString(22))
                .setHelpModel(new GameHelpModel(
                        cursor.getString(23), cursor.getInt(24), cursor.getInt(25)));

        // Navigation questions get no options list. For every other type, null or empty option
        // columns are dropped, so option0 "A", option1 "B", option2 null and option3 "" yield [A,
        // B]. getType() must not be null here, because equals is called on it.
        if( !question.getType().equals(GameQuestionModel.TYPE_NAVIGATION)) {

            ArrayList<String> options = new ArrayList<>();
            for(int i = 0; i<NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB; i++) {
                String option = cursor.getString(26 + i); /// option index starts from 26
                if(!Utils.isEmpty(option)) {
                    options.add(option);
                }
            }
            question.setOptions(options);
        }


            // These two fields are located by column name instead of position, so they need not
            // sit at a fixed index in the column list.
            question.setQuestionId(cursor.getInt(getColumnIndex(DbHelper.game_tasks_question_id)));
            question.setYoutubeUrl(cursor.getString(getColumnIndex(DbHelper.game_tasks_youtube_url)));


        return question;
    }

    @Override
    protected ContentValues entityToContentValues(GameQuestionModel question) {

        ContentValues values = new ContentValues();

        values.put(DbHelper.game_tasks_task_id, question.getTaskID());
        values.put(DbHelper.game_tasks_question_id, question.getQuestionId());
        values.put(DbHelper.game_tasks_game_id, question.getGameID());
        values.put(DbHelper.game_tasks_order_nr, question.getOrderNr());
        values.put(DbHelper.game_tasks_type, question.getType());
        values.put(DbHelper.game_tasks_text, question.getText());
        values.put(DbHelper.game_tasks_lat, question.getLat());
        values.put(DbHelper.game_tasks_lng, question.getLon());
        values.put(DbHelper.game_tasks_show_finished_track, question.getShowFinishedTrack());
        values.put(DbHelper.game_tasks_show_task_track, question.getShowTaskTrack());
        values.put(DbHelper.game_tasks_show_task_marker, question.getShowTaskMarker());
        values.put(DbHelper.game_tasks_show_left_task_distance, question.getShowLeftTaskDistance());
        values.put(DbHelper.game_tasks_track, question.getTrack());
        // The radius column receives getRouteDestinationRadius and is read back through setRadius.
        values.put(DbHelper.game_tasks_radius, question.getRouteDestinationRadius());
        values.put(DbHelper.game_tasks_question_type, question.getQuestionType());

        values.put(DbHelper.game_tasks_photo_res_id, question.getPhotoResID());
        values.put(DbHelper.game_tasks_show_full_photo, question.getShowFullPhoto());
        values.put(DbHelper.game_tasks_audio_res_id, question.getAudioResID());

        values.put(DbHelper.game_tasks_answer_type, question.getAnswerType());
        values.put(DbHelper.game_tasks_correct_option, question.getCorrectOption());
        values.put(DbHelper.game_tasks_correct_qr_value, question.getCorrectQrValue());

        values.put(DbHelper.game_tasks_appendix_text, question.getAppendixText());
        values.put(DbHelper.game_tasks_appendix_photo_url, question.getAppendixPhotoUrl());
        values.put(DbHelper.game_tasks_appendix_audio_url, question.getAppendixAudioUrl());
        values.put(DbHelper.game_tasks_youtube_url, question.getYoutubeUrl());

        // Without a help model, all three help columns are written as null. Integer boxing lets
        // each conditional yield null instead of a primitive.
        GameHelpModel help = question.getHelp();
        values.put(DbHelper.game_tasks_help_text, help != null ? help.getText() : null);
        values.put(DbHelper.game_tasks_help_photo_res_id, help != null ? Integer.valueOf(help.getPhotoResId()) : null);
        values.put(DbHelper.game_tasks_help_poi_id, help != null ? Integer.valueOf(help.getPoiId()) : null);

        ArrayList<String> optionsArray = question.getOptions();
        // Always writes exactly four option columns, padding with null: ["Yes", "No"] becomes
        // option0 Yes, option1 No, option2 null and option3 null. Options past the fourth are not
        // stored.
        for(int i = 0; i<NUMBER_OF_QUIZ_ANSWERS_TO_PUT_TO_DB; i++) {
            if (optionsArray != null && i < optionsArray.size()) {
                values.put(DbHelper.game_tasks_option + i, optionsArray.get(i));
            } else {
                values.put(DbHelper.game_tasks_option + i, (String) null);
            }
        }

        return values;
    }

    public void deleteGame(GameModel game) {
        try {
            // Removes every question row of the game. A failure is printed and swallowed, so
            // GameDao.create still goes on to insert the new questions.
            int affectedRows = db().delete(getTable(), DbHelper.game_tasks_game_id + "=" + game.getId(), null);
            Logger.d(getTable(), "DELETE Tasks gameId = " + game.getId() + " count = " + affectedRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
