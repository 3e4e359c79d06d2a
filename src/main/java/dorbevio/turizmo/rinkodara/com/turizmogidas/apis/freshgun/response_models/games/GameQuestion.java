/*
 * Gson mapping of a quiz task's question: its text, optional photo, audio and YouTube URLs, a
 * type, and a show-full-photo flag.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameQuestion {
    private static String TAG = "GameQuestion";

    @Expose
    @SerializedName("question_id")
    public Integer question_id;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    @Expose
    @SerializedName("audio_url")
    public String audioUrl;

    @Expose
    @SerializedName("youtube_url")
    public String youtubeUrl;

    @Expose
    @SerializedName("type")
    public String type;

    /**
     * May be null when the key is absent; GameTaskResponse counts null as false.
     */
    @Expose
    @SerializedName("show_full_photo")
    public Boolean showFullPhoto;

    @Expose
    @SerializedName("text")
    public String text;
}
