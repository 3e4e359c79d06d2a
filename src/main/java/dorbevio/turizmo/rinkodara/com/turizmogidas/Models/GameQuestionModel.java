/*
 * Holds one game task, such as its text, coordinates, answer settings and attached media ids, and
 * is filled by chained setters that each return this. Media is resolved from integer ids through
 * MediaModel.byId: the photo and audio on their first getter call, and the photo answer options
 * straight away when setOptions runs with answer type "foto". getBelongingMedia gathers the
 * question's own media plus the help model's photo. getAllMedia adds the media of the point of
 * interest that the help model refers to, loaded through PoiDao. The answer type must be set
 * before the options, and a help model must be set before either media list is requested.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.text.Spanned;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameQuestionModel extends MyObject implements Serializable {

    /**
     * These are values compared against answerType; inside this class only ANSWER_TYPE_PHOTO
     * changes behaviour, and it does so in setOptions.
     */
    public static final String ANSWER_TYPE_TEXT = "text";
    public static final String ANSWER_TYPE_TEXT_INPUT = "freetext";
    public static final String ANSWER_TYPE_QR = "qr";
    public static final String ANSWER_TYPE_PHOTO = "foto";
    public static final String ANSWER_TYPE_CAMERA_PHOTO = "selfie";
    public static final String ANSWER_TYPE_CAMERA_VIDEO = "video";
    /**
     * These are question and task type values, matched against questionType and type as plain
     * strings; nothing in this class reads them.
     */
    public static String QUESTION_TYPE_TEXT = "text";
    public static String QUESTION_TYPE_PHOTO = "fototext";
    public static String QUESTION_TYPE_AUDIO = "audio";
    public static String QUESTION_TYPE_YOUTUBE_VIDEO = "youtube";
    public static String TYPE_QUIZ = "quiz";
    public static String TYPE_NAVIGATION = "route";
    public static String QUESTION_ID = "question_id";

    /**
     * radius is read and written through getRouteDestinationRadius and setRadius. The boxed types
     * let each value stay null until it is set.
     */
    private Integer taskID,gameID,orderNr, radius,correctOption,questionId;
    private String text, type, answerType,  questionType, youtubeUrl, correctQrValue, track;
    private Double lat,lng;
    /**
     * Every one of these Booleans starts null, meaning not set, so a caller that unboxes a getter
     * result in a condition throws NullPointerException until the matching setter has run.
     */
    private Boolean showFullPhoto, showFinishedTrack, showTaskTrack, showTaskMarker, showLeftTaskDistance = null;


    /**
     * photoOptions holds the parsed media ids and photoOptionsMedia the matching MediaModel
     * objects. setOptions fills both, and only for photo answers.
     */
    private ArrayList<Integer> photoOptions;
    private ArrayList<String> options;

    private GameHelpModel helpModel;

    /**
     * Cache for getRouteDestinationLatLng, built once from lat and lng.
     */
    private LatLng mapboxDestinationLatLng = null;

    /**
     * Starts as an empty list rather than null, so getBelongingMedia can call addAll on it for
     * questions that are not photo answers.
     */
    private ArrayList<MediaModel> photoOptionsMedia = new ArrayList<>();

    /**
     * Resource ids use -1 for none; the media getters look an id up only when it is above zero.
     */
    private Integer photoResID = -1;
    private Integer audioResID = -1;
    private Integer appendixAudioResID = -1;

    private String appendixText, appendixPhotoUrl, appendixAudioUrl;

    /**
     * Loaded on demand from photoResID and audioResID by their getters.
     */
    private MediaModel photoMedia;
    private MediaModel audioMedia;

    public GameQuestionModel() {

    }

    public ArrayList<Integer> getPhotoOptions() {
        return photoOptions;
    }

    private void setPhotoOptions(ArrayList<Integer> photoOptions) {
        this.photoOptions = photoOptions;
    }

    public ArrayList<MediaModel> getPhotoOptionsMedia() {
        return this.photoOptionsMedia;
    }

    private void setPhotoOptionsMedia(ArrayList<MediaModel> photoOptions) {
        this.photoOptionsMedia = photoOptions;
    }

    public Integer getTaskID() {
        return taskID;
    }

    public GameQuestionModel setTaskID(Integer taskID) {
        this.taskID = taskID;
        return this;
    }

    public Integer getGameID() {
        return gameID;
    }

    public GameQuestionModel setGameID(Integer gameID) {
        this.gameID = gameID;
        return this;
    }

    public Integer getOrderNr() {
        return orderNr;
    }

    public GameQuestionModel setOrderNr(Integer orderNr) {
        this.orderNr = orderNr;
        return this;
    }

    public String getType() {
        return type;
    }


    public GameQuestionModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    public Spanned getTextForUI() {
        return Utils.fromHtml(this.text);
    }

    public GameQuestionModel setText(String text) {
        this.text = text;
        return this;
    }

    public GameQuestionModel setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
        return this;
    }

    public String getYoutubeUrl() {
        return this.youtubeUrl;
    }

    public Double getLat() {
        return lat;
    }

    public GameQuestionModel setLat(Double lat) {
        this.lat = lat;
        return this;
    }

    public Double getLon() {
        return lng;
    }

    public GameQuestionModel setLon(Double lng) {
        this.lng = lng;
        return this;
    }

    public Boolean getShowFinishedTrack() {
        return showFinishedTrack;
    }

    public GameQuestionModel setShowFinishedTrack(Boolean showFinishedTrack) {
        this.showFinishedTrack = showFinishedTrack;
        return this;
    }

    public Boolean getShowTaskTrack() {
        return showTaskTrack;
    }

    public GameQuestionModel setShowTaskTrack(Boolean showTaskTrack) {
        this.showTaskTrack = showTaskTrack;
        return this;
    }

    public Boolean getShowTaskMarker() {
        return showTaskMarker;
    }

    public GameQuestionModel setShowTaskMarker(Boolean showTaskMarker) {
        this.showTaskMarker = showTaskMarker;
        return this;
    }

    public Boolean getShowLeftTaskDistance() {
        return showLeftTaskDistance;
    }

    public GameQuestionModel setShowLeftTaskDistance(Boolean showLeftTaskDistance) {
        this.showLeftTaskDistance = showLeftTaskDistance;
        return this;
    }

    public String getTrack() {
        return track;
    }

    public GameQuestionModel setTrack(String track) {
        this.track = track;
        return this;
    }

    public Integer getRouteDestinationRadius() {
        return radius;
    }

    public GameQuestionModel setRadius(Integer radius) {
        this.radius = radius;
        return this;
    }

    public String getQuestionType() {
        return questionType;
    }

    public GameQuestionModel setQuestionType(String questionType) {
        this.questionType = questionType;
        return this;
    }

    public Boolean getShowFullPhoto() {
        return showFullPhoto;
    }

    public GameQuestionModel setShowFullPhoto(Boolean showFullPhoto) {
        this.showFullPhoto = showFullPhoto;
        return this;
    }

    public String getAnswerType() {
        return answerType;
    }

    public GameQuestionModel setAnswerType(String answerType) {
        this.answerType = answerType;
        return this;
    }

    public ArrayList<String> getOptions() {
        return this.options;
    }

    /**
     * Stores the raw option strings. For photo answers, each option must be a decimal media id,
     * parsed in order: options ["12","40"] give photoOptions [12, 40] and two MediaModel.byId
     * lookups. A non-numeric option makes Integer.parseInt throw NumberFormatException before
     * either photo list is replaced.
     */
    public GameQuestionModel setOptions(ArrayList<String> options) {
        this.options = options;

        // answerType is read here, so setAnswerType must run first; if it is set afterwards, the
        // photo lists keep their earlier contents.
        if (getAnswerType() != null && getAnswerType().equals(ANSWER_TYPE_PHOTO)) {

            ArrayList<MediaModel> newPhotoOptions = new ArrayList<>();
            ArrayList<Integer> photoOptionIds = new ArrayList<>();

            // options must not be null for photo answers, because the loop iterates it directly.
            for (String option: options) {
                int id = Integer.parseInt(option);
                photoOptionIds.add(id);
                newPhotoOptions.add(MediaModel.byId(id));
            }

            // Both lists are replaced together, so index i in each one refers to the same option.
            setPhotoOptions(photoOptionIds);
            setPhotoOptionsMedia(newPhotoOptions);
        }

        return this;
    }


    public Integer getCorrectOption() {
        return correctOption;
    }


    public GameQuestionModel setCorrectOption(Integer correctOption) {
        this.correctOption = correctOption;
        return this;
    }

    public String getCorrectQrValue() {
        return correctQrValue;
    }

    public GameQuestionModel setCorrectQrValue(String correctQrValue) {
        this.correctQrValue = correctQrValue;
        return this;
    }

    public String getAppendixText() {
        return appendixText;
    }

    public GameQuestionModel setAppendixText(String appendixText) {
        this.appendixText = appendixText;
        return this;
    }

    public String getAppendixPhotoUrl() {
        return appendixPhotoUrl;
    }

    public GameQuestionModel setAppendixPhotoUrl(String appendixPhotoUrl) {

        this.appendixPhotoUrl = appendixPhotoUrl;
        return this;
    }

    public String getAppendixAudioUrl() {
        return appendixAudioUrl;
    }

    public GameQuestionModel setAppendixAudioUrl(String appendixAudioUrl) {
        this.appendixAudioUrl = appendixAudioUrl;
        return this;
    }


    public Integer getPhotoResID() {
        return photoResID;
    }

    public GameQuestionModel setPhotoResID(Integer photoResID) {
        this.photoResID = photoResID;
        return this;
    }

    public Integer getAudioResID() {
        return audioResID;
    }

    public GameQuestionModel setAudioResID(Integer audioResID) {
        this.audioResID = audioResID;
        return this;
    }

    public Integer getAppendixAudioResID() {
        return appendixAudioResID;
    }

    public GameQuestionModel setAppendixAudioResId(Integer id) {
        this.appendixAudioResID = id;
        return this;
    }

    public MediaModel getPhotoMedia() {

        // The result is kept once loaded, so a later setPhotoResID does not replace it; while the
        // id is -1 or 0 this returns null.
        if (photoMedia == null && photoResID > 0) {
            photoMedia = MediaModel.byId(photoResID);
        }

        return photoMedia;
    }

    public MediaModel getAudioMedia() {
        // Same lazy rule as getPhotoMedia: the lookup runs only for an id above zero, and a loaded
        // value is kept.
        if (audioMedia == null && audioResID > 0) {
            audioMedia = MediaModel.byId(audioResID);
        }

        return audioMedia;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        // Starts from the new list that getBelongingMedia builds, so appending to it does not
        // change this object's state.
        List<MediaModel> all = getBelongingMedia();

        // A POI id above zero means the help links a point of interest. Its media is read from the
        // database on every call, and a missing row adds nothing.
        if (getHelp().getPoiId() > 0) {
            PoiDao poiDao = new PoiDao();
            PoiModel2 poi = poiDao.get(getHelp().getPoiId());
            if (poi != null) {
                all.addAll(poi.getAllMedia());
            }
        }

        return all;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        // The order is audio, photo, each photo option, then the help photo. The first two are
        // null while their resource ids are not above zero, so entries may be null. getHelp must
        // not be null here.
        List<MediaModel> mediaModels = new ArrayList<>();

        mediaModels.add(getAudioMedia());
        mediaModels.add(getPhotoMedia());

        mediaModels.addAll(getPhotoOptionsMedia());

        mediaModels.add(getHelp().getPhotoMedia());

        return mediaModels;
    }

    @Override
    public int getId() {
        return 0;
    }

    public GameHelpModel getHelp() {
        return helpModel;
    }

    public GameQuestionModel setHelpModel(GameHelpModel helpModel) {
        this.helpModel = helpModel;
        return this;
    }

    /**
     * Built on the first call and then reused, so later setLat or setLon calls do not move it. lat
     * and lng must both be set before that first call, because they are unboxed into the LatLng
     * constructor.
     */
    public LatLng getRouteDestinationLatLng() {
        if (mapboxDestinationLatLng == null) {
            mapboxDestinationLatLng = new LatLng(getLat(), getLon());
        }

        return mapboxDestinationLatLng;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public GameQuestionModel setQuestionId(Integer questionId) {
        this.questionId = questionId;
        return this;
    }




}
