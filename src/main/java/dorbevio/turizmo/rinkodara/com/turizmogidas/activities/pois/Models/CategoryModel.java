/*
 * Holds one POI category: its id and name, the two fields annotated for Gson (as category_id and
 * name), plus local display state such as a thumbnail media id, a checked flag, a type key and an
 * icon name. Thumbnail data comes through MediaDao from thumbResId: getThumbAnyUrl resolves and
 * caches the media URL, while getBelongingMedia and getAllMedia return the media record itself.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel extends MyObject {
    private static String TAG = "CategoryModel";
    @SerializedName("category_id")
    @Expose
    private Integer catId;
    @Expose
    private String name;
    private String thumbUrl = "http://demo.example/data/tourism_objects/list-widget/kar0.JPG";
    private int thumbResId;
    private String thumbAnyUrl;
    /**
     * Starts true for objects made with the no-argument constructor; the id constructor clears it.
     */
    private boolean isNewRecord = true;
    private boolean isChecked = false;
    private String catKey;
    private String iconName;

    public CategoryModel(int id) {
        this.setId(id);
        isNewRecord = false;
    }

    public CategoryModel() {
    }

    /**
     * The id is kept in catId, which setId and Gson's category_id both fill; it is unboxed here,
     * so catId needs a value before this is called.
     */
    @Override
    public int getId() {
        return catId;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    /**
     * The list always has exactly one element: whatever MediaDao returns for thumbResId, looked up
     * anew on every call.
     */
    @Override
    public List<MediaModel> getBelongingMedia() {
        MediaDao dao = new MediaDao();
        List<MediaModel> mediaModels = new ArrayList();
        mediaModels.add(dao.get(this.getThumbResId()));
        return mediaModels;
    }

    public void setId(int id) {
        this.catId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbResId(int id) {
        thumbResId = id;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }


    public int getThumbResId() {
        return thumbResId;
    }

    public String getThumbAnyUrl() {
        MediaDao dao = new MediaDao();
        Log.d(TAG, "getThumbAnyUrl of catId=" + this.getId() + ", resId=" + this.getThumbResId());
        // The lookup runs only while nothing is cached and thumbResId is positive, so an id of 0
        // or below returns null without a lookup. A found URL is kept for later calls, while a
        // missing record leaves the cache null and the next call looks again.
        if (this.thumbAnyUrl == null && getThumbResId() > 0) {
            MediaModel imageModel = dao.get(this.getThumbResId());
            if (imageModel != null) {
                thumbAnyUrl = imageModel.getAnyUrl();
            } else {
                Log.e(TAG, "thumb resId=" + this.getThumbResId() + " not found");
            }
        }
        Log.d(TAG, "getThumbAnyUrl return: " + thumbAnyUrl);
        return thumbAnyUrl;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String name) {
        iconName = name;
    }

    public void setType(String type) {
        catKey = type;
    }

    public String getType() {
        return catKey;
    }
}
