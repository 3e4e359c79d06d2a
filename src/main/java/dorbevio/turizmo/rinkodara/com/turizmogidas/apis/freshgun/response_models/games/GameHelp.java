package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Help for a game task: a text, a photo and a POI to look at.
 */
public class GameHelp {
    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    /**
     * Null when the help names no POI.
     */
    @Expose
    @SerializedName("poi_id")
    public Integer poiId;
}
