/*
 * Maps POI rows to PoiModel2 and back for the base Dao. Integer lists for categories, photos,
 * videos and AR content are stored as strings through Utils and turned back into lists or an int
 * array on read. Work time is stored as Gson JSON. While each row is read, the category name is
 * looked up in CategoryDao's cache, and an uncached category leaves the name unset. getAll only
 * adds a size log around the base query.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.PoiSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class PoiDao extends Dao<PoiModel2> implements PoiSchema {
    private String TAG = "PoiDao";
    /**
     * One Gson instance serializes work time on write and parses it on read.
     */
    private Gson gson = new Gson();
    /**
     * Used once per read row to resolve the POI's category name.
     */
    private CategoryDao cDao = new CategoryDao();

    @Override
    public List<PoiModel2> getAll () {
        List<PoiModel2> pois = super.getAll();
        Log.d(TAG, "getAll size: "+ pois.size());
        return pois;
    }

    @Override
    public String getTable() {
        return TABLE;
    }


    @Override
    public String getIdField() {
        return COLUMN_ID;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected PoiModel2 cursorToEntity(Cursor cursor) {
        // Columns are read by fixed position 0 to 23, so the query must return them in exactly
        // this order. Adding or reordering a schema column means updating every index here.
        PoiModel2 poi = new PoiModel2();
        poi.shareUrl = cursor.getString(0);
        // Category ids sit at column 1 and are converted to the int[] the model keeps.
        extractCategoriesIds(poi, cursor, 1);
        poi.cityId = cursor.getInt(2);
        poi.thumbRate = cursor.getInt(3);
        poi.tripadvisorRate = cursor.getFloat(4);
        poi.visitTime = cursor.getInt(5);
        poi.audioResId = cursor.getInt(6);
        poi.name = cursor.getString(7);
        poi.description = cursor.getString(8);

        // Column 9 holds the JSON written by entityToContentValues, and it is parsed back into a
        // WorkTime.
        poi.worktime = gson.fromJson(cursor.getString(9), WorkTime.class);

        poi.lat = cursor.getDouble(10);
        poi.lon = cursor.getDouble(11);

        poi.thumbResId = cursor.getInt(12);
        poi.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(13)));
        poi.setVideoResIds(Utils.stringToIntgerList(cursor.getString(14)));

        poi.setArContentIds(Utils.stringToIntgerList(cursor.getString(15)));
        poi.address = cursor.getString(16);
        poi.phone = cursor.getString(17);
        poi.email = cursor.getString(18);
        poi.url = cursor.getString(19);
        poi.setId(cursor.getInt(20));
        poi.setUserThumbVote(cursor.getInt(21));
        poi.downloadDataSize = cursor.getLong(22);
        poi.altitude = cursor.getDouble(23);
        // This runs after the category ids are set. If the cache has no entry for the id, the
        // category name is left untouched.
        CategoryModel cat = cDao.getCached(poi.getCatId());
        if (cat != null) {
            poi.setCatName(cat.getName());
        }

        return poi;
    }

    @Override
    protected ContentValues entityToContentValues(PoiModel2 entity) {
        ContentValues values = new ContentValues();

        // Every field is written, including the POI's own id, so the stored row keeps the id it
        // came with.
        values.put(DbHelper.pois_poi_id, entity.getId());
        values.put(DbHelper.pois_share_url, entity.getShareUrl());
        values.put(DbHelper.pois_city_id, entity.getCityId());
        values.put(DbHelper.pois_thumb_rate, entity.getThumbRate());
        values.put(DbHelper.pois_user_thumb_vote, entity.getUserThumbVote());
        values.put(DbHelper.pois_tripadvisor_rate, entity.getTripadvisorRate());
        values.put(DbHelper.pois_visit_time, entity.getVisitTime());
        values.put(DbHelper.pois_name, entity.getName());
        values.put(DbHelper.pois_description, entity.getDescription());
        // Work time is serialized with the same Gson instance that reads it back.
        values.put(DbHelper.pois_worktime, gson.toJson(entity.getWorktime()));
        values.put(DbHelper.pois_lat, entity.getLat());
        values.put(DbHelper.pois_lng, entity.getLon());
        values.put(DbHelper.pois_alt, entity.getAltitude());
        values.put(DbHelper.pois_address, entity.getAddress());
        values.put(DbHelper.pois_phone, entity.getPhone());
        values.put(DbHelper.pois_email, entity.getEmail());
        values.put(DbHelper.pois_url, entity.getUrl());
        values.put(DbHelper.pois_download_data_size, entity.getDownloadDataSize());
        values.put(DbHelper.pois_audio_res_id, entity.getAudioResId());
        values.put(DbHelper.pois_thumb_res_id, entity.getThumbResId());
        // Id lists become strings here, and Utils.stringToIntgerList turns them back in
        // cursorToEntity.
        values.put(DbHelper.pois_photos_res_id, Utils.intArrayToString(entity.getPhotoResIds()));
        values.put(DbHelper.pois_video_res_ids, Utils.intArrayToString(entity.getVideoResIds()));
        values.put(DbHelper.pois_ar_content_ids, Utils.intArrayToString(entity.getArContentIds()));
        values.put(DbHelper.pois_category_ids, Utils.intArrayToString(entity.categoryIds));

        return values;
    }

    private void extractCategoriesIds(PoiModel2 poi, Cursor cursor, int index) {
        String categoryIdsStr = cursor.getString(index);
        // The parsed Integer list is copied into a primitive array of the same size; for example,
        // a list holding 3 and 7 becomes int[]{3, 7}.
        List<Integer> categoryIdsList = Utils.stringToIntgerList(categoryIdsStr);

        int[] categoryIds = new int[categoryIdsList.size()];

        int i = 0;
        for (Integer categoryId : categoryIdsList) {
            categoryIds[i] = categoryId;
            i++;
        }
        poi.categoryIds = categoryIds;
    }
}
