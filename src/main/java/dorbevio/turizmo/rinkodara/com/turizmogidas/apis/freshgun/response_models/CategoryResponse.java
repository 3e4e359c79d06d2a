/*
 * Gson model of a POI category from the API, with a helper that turns a list of them into
 * CategoryModel rows and stores the rows together with their thumbnail media.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

/**
 * API POI category; its type is one of BuildConfig.POI_TYPES and its icon is drawable "mp_<icon_name>".
 */
public class CategoryResponse {
    @SerializedName("category_id")
    @Expose
    public Integer categoryId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("icon_name")
    @Expose
    public String iconName;
    @SerializedName("thumb_url")
    @Expose
    public String thumbUrl;

    /**
     * The thumbs are stored as media in one transaction, then the categories are written.
     */
    static void saveCatList(List<CategoryResponse> apiCategories) {
        List<CategoryModel> categories = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // Thumbnail media are added in one batch, and the categories are written only after that
        // batch has been executed.
        mediaDao.startSingleTransaction();
        for (CategoryResponse entry : apiCategories) {
            CategoryModel model = new CategoryModel();
            model.setId(entry.categoryId);
            model.setName(entry.name);
            model.setType(entry.type);
            model.setIconName(entry.iconName);
            // The id returned by add links the category to its thumbnail media, and it is used
            // before the transaction is executed.
            model.setThumbResId(mediaDao.add(entry.thumbUrl));
            categories.add(model);
        }
        mediaDao.executeTransaction();
        // Categories are stored in one create call, after the media transaction.
        new CategoryDao().create(categories);
    }
}
