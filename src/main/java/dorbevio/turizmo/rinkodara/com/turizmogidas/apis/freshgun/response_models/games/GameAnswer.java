/*
 * Gson model of the answer part of a quiz task: its type, the options with the index of the
 * correct one or the expected QR value, and optional appendix text, photo and audio.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer part of a quiz task. For "foto" answers the options are photo URLs.
 */
public class GameAnswer {
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("options")
    public ArrayList<String> options;

    /**
     * An index into options; it is boxed, so it is null when the reply omits it.
     */
    @Expose
    @SerializedName("correct_option")
    public Integer correctOption;

    @Expose
    @SerializedName("correct_qr_value")
    public String correctQRValue;

    @Expose
    @SerializedName("appendix_text")
    public String appendixText;

    @Expose
    @SerializedName("appendix_photo_url")
    public String appendixPhotoUrl;

    @Expose
    @SerializedName("appendix_audio_url")
    public String appendixAudioUrl;
}
