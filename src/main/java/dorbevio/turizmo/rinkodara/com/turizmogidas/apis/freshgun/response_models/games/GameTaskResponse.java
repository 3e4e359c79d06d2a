/*
 * Maps one game task from the server's JSON and converts it into a GameQuestionModel. Every media
 * URL it finds is registered through a shared MediaDao. The type field picks the branch: "route"
 * tasks take location, track and display flags, "quiz" tasks take question and answer data, and
 * other types keep only the common fields. Photo answer options are replaced by the ids of their
 * stored media. Answer data comes from a GameAnswer and hints from a GameHelp, both read through
 * their public fields.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameTaskResponse {
    private static String TAG = "GameTaskResponse";

    /**
     * Compared with equals against the task's type, so matching is case-sensitive.
     */
    private static final String TYPE_ROUTE = "route";
    private static final String TYPE_QUIZ = "quiz";

    @Expose
    @SerializedName("order_nr")
    public Integer orderNr;

    @Expose
    public String type;

    @Expose
    public String text;

    @Expose
    @SerializedName("show_finished_track")
    public Boolean showFinishedTrack;

    @Expose
    @SerializedName("show_task_track")
    public Boolean showTaskTrack;

    @Expose
    @SerializedName("show_task_marker")
    public Boolean showTaskMarker;

    @Expose
    @SerializedName("show_left_task_distance")
    public Boolean showLeftTaskDistance;

    @Expose
    public String track;

    @Expose
    public Integer radius;

    @Expose
    public Double lat;

    @Expose
    public Double lng;

    @Expose
    public GameAnswer answer;

    @Expose
    public GameHelp help;

    @Expose
    public GameQuestion question;

    /**
     * Keeps the input order and gives every task the same gameId and MediaDao.
     */
    public static ArrayList<GameQuestionModel> parseGameTaskListStoringMediaToDB(List<GameTaskResponse> src, Integer gameId, MediaDao mediaDao) {
        ArrayList<GameQuestionModel> result = new ArrayList<>();
        for (GameTaskResponse resp : src) {
            result.add(parseGameTaskStoringMediaToDB(resp, gameId, mediaDao));
        }
        return result;
    }

    private static GameQuestionModel parseGameTaskStoringMediaToDB(GameTaskResponse src, Integer gameId, MediaDao mediaDao){
        GameQuestionModel result = new GameQuestionModel();

        // Adds the appendix audio as media only when the URL is present and non-empty; the raw URL
        // is also kept on the model.
        Integer appendixAudioResId = (src.answer != null && src.answer.appendixAudioUrl != null && !Utils.isEmpty(src.answer.appendixAudioUrl))
                ? mediaDao.add(src.answer.appendixAudioUrl)  : null;

        result            .setGameID                (gameId)
                          .setOrderNr               (src.orderNr)
                          .setType                  (src.type)
                          .setAppendixText          (src.answer != null ? src.answer.appendixText : null)
                          .setAppendixPhotoUrl      (src.answer != null ? src.answer.appendixPhotoUrl : null)
                          .setAppendixAudioUrl      (src.answer != null ? src.answer.appendixAudioUrl : null)
                          .setAppendixAudioResId    (appendixAudioResId);

        if(src.help != null) {
	        // Uses -1 as the "no photo" id here, unlike the null used for the other media ids.
	        int helpPhotoResId = Utils.isEmpty(src.help.photoUrl) ? -1 : mediaDao.add(src.help.photoUrl);
            result.setHelpModel(
                    new GameHelpModel(src.help.text, helpPhotoResId, src.help.poiId));
        }

        // A null type throws NullPointerException here, because equals is called on src.type.
        if (src.type.equals(TYPE_ROUTE)) {
            result     .setText                 (src.text)
                       .setLat                  (src.lat)
                       .setLon                  (src.lng)
                       .setShowFinishedTrack    (src.showFinishedTrack != null && src.showFinishedTrack)
                       .setShowTaskTrack        (src.showTaskTrack != null && src.showTaskTrack)
                       .setShowTaskMarker       (src.showTaskMarker != null && src.showTaskMarker)
                       .setShowLeftTaskDistance (src.showLeftTaskDistance != null  && src.showLeftTaskDistance)
                       .setTrack                (src.track)
                       .setRadius               (src.radius);
        } else if (src.type.equals(TYPE_QUIZ)) {
	        // Question media is added only for quiz tasks whose URL is non-empty; otherwise the id
	        // stays null.
	        Integer photoResId  = src.question != null && !Utils.isEmpty(src.question.photoUrl)
			        ? mediaDao.add(src.question.photoUrl)
			        : null;
	        Integer audioResId  = src.question != null && !Utils.isEmpty(src.question.audioUrl)
			        ? mediaDao.add(src.question.audioUrl)
			        : null;

            result     .setText                 (src.question != null ? src.question.text : null)
                       .setQuestionId           (src.question != null ? src.question.question_id : null)
                       .setYoutubeUrl           (src.question != null ? src.question.youtubeUrl : null)
		               .setPhotoResID(photoResId)
		               .setAudioResID(audioResId)
                       .setQuestionType         (src.question != null ? src.question.type : null)
                       .setShowFullPhoto        (src.question != null && src.question.showFullPhoto != null && src.question.showFullPhoto)
                       .setAnswerType           (src.answer != null ? src.answer.type : null)
                       .setCorrectOption        (src.answer != null ? src.answer.correctOption : null)
                       .setCorrectQrValue       (src.answer != null ? src.answer.correctQRValue : null);

            // Options are parsed only when the answer has them; otherwise none are set on the
            // model.
            if(src.answer != null && src.answer.options != null)
                result.setOptions(parseAnswerOptionsStoringPhotoToDB(src, mediaDao));
        }
        return result;
    }

    /**
     * Empty results are dropped, so the options ["a", "", "b"] become ["a", "b"].
     */
    private static ArrayList<String> parseAnswerOptionsStoringPhotoToDB(GameTaskResponse src, MediaDao mediaDao){
	    ArrayList<String> options = src.answer.options;
	    ArrayList<String> result  = new ArrayList<>();
        for (int i = 0 ; i < options.size() ; i++){
            String currentValue = resolveOptionValueStoringPhotoToDB(options.get(i), src.answer, mediaDao);
            if(! Utils.isEmpty(currentValue))
                result.add(currentValue);
        }
	    return result;
    }

	// Photo options are stored as media and replaced by their resource id
	private static String resolveOptionValueStoringPhotoToDB(String srcValue, GameAnswer answer, MediaDao mediaDao){
		// For answers of type "foto", a non-empty value is added as media and the returned id
		// comes back as a decimal string. Other answer types, and empty values, are returned
		// unchanged.
		return "foto".equals(answer.type) && ! Utils.isEmpty(srcValue) ?
                String.valueOf(mediaDao.add(srcValue)) : srcValue;
	}
}
