package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.io.Serializable;

/**
 * Help for one game task: a text, an optional photo and an optional POI (ids of 0 or less mean none).
 */
public class GameHelpModel implements Serializable {

    private final String text;
    private final int photoResId;
    private final int poiId;
    /**
     * Transient, so it is not serialized. After deserialization it is null and getPhotoMedia()
     * reloads it from photoResId.
     */
    private transient MediaModel photoMedia;

    public GameHelpModel(String text, int photoResId, int poiId) {
        this.text = text;
        this.photoResId = photoResId;
        this.poiId = poiId;
    }

    public String getText() { return text; }

    public int getPhotoResId() { return photoResId; }

    public int getPoiId() { return poiId; }

    public MediaModel getPhotoMedia() {
        if (photoMedia == null && photoResId > 0) {
            photoMedia = MediaModel.byId(photoResId);
        }
        return photoMedia;
    }
}
