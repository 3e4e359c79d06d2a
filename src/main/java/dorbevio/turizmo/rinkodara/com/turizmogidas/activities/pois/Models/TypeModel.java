package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A POI main type (trade, poi, leisure, ...) and its categories. A null key stands for all types.
 */
public class TypeModel {

    private final String key;

    public TypeModel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Queries the categories again on every call; nothing is cached. A null key returns every
     * category.
     */
    public List<CategoryModel> getPoiCats() {
        CategoryDao dao = new CategoryDao();
        return key == null ? dao.getAll() : dao.getByType(key);
    }

    /**
     * Each call reloads the categories through getPoiCats.
     */
    public ArrayList<Integer> getPoiCatIDs() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (CategoryModel category : getPoiCats()) {
            ids.add(category.getId());
        }
        return ids;
    }

    /** The type's title from string "poi_type_<key>", or the key itself when there is none. */
    public static String getTypeTitle(Context context, String key) {
        // getIdentifier returns 0 when there is no such string; for example key "trade" looks up
        // "poi_type_trade".
        int id = context.getResources().getIdentifier("poi_type_" + key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    /** One model per key; with skipEmpty, types that have no categories are left out. */
    public static List<TypeModel> fromStringArray(String[] keys, boolean skipEmpty) {
        List<TypeModel> types = new ArrayList<>();
        for (String key : keys) {
            TypeModel type = new TypeModel(key);
            // With skipEmpty, the categories of each key are loaded once here and loaded again
            // whenever getPoiCats is called later.
            if (!skipEmpty || !type.getPoiCats().isEmpty()) {
                types.add(type);
            }
        }
        return types;
    }
}
