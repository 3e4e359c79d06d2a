/*
 * Maps media rows to MediaModel and back for the base Dao, storing each model's file list as one
 * encoded JSON string alongside its cache timestamp, 360 flag and type. The adders build
 * single-file models from URLs and create one row per URL. Deletion first clears the cached files
 * through CacheController and then removes the rows.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.MediaSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MediaDao extends Dao<MediaModel> implements MediaSchema {
    private String TAG = "MediaDao";

    public MediaDao() {
    }
    /**
     * -----------------------------------------------------------------------------
     * Set required data For DAO
     * -----------------------------------------------------------------------------
     */
    @Override
    public String getTable() {
        return MEDIA_TABLE;
    }

    @Override
    public String getIdField() {
        return COLUMN_ID;
    }

    @Override
    protected String[] getColumns() {
        return MEDIA_COLUMNS;
    }

    @Override
    public void delete(List<MediaModel> list) {
        // Cache removal runs first, from the same list, and only then does the base Dao delete the
        // rows.
        new CacheController.Builder(list).build().removeCache();
        super.delete(list);
    }

    public int add(String imageUrl) {
        // A null or empty URL creates nothing and returns 0 instead of the result of create.
        if (Utils.isEmpty(imageUrl)) return 0;
        return create(
            new MediaModel.Builder().addFile(imageUrl).build()
        );
    }

    public List<MediaModel> getByType(int type) {
        // Only media already cached (timestamp above zero) are returned; for type 2 the clause
        // reads "<type column> = 2 AND <timestamp column> > 0".
        String where = DbHelper.field_media_type + " = " + type + " AND " + DbHelper.field_media_cache_timestamp + " > 0";

        return getWhere(where, null);
    }

    @Override
    protected MediaModel cursorToEntity(Cursor cursor) {
        // Columns are read by position, so the query must return them in this order: id, cache
        // timestamp, 360 flag, encoded file list, type.
        int id = cursor.getInt(0);
        long cacheTimestamp = cursor.getLong(1);
        boolean is360 = cursor.getInt(2) > 0;                   // 0|1
        String encodedList = cursor.getString(3);
        // The row's cache timestamp is passed into decoding, alongside the encoded list.
        List<MediaFileModel> files = MediaFileModel.decodeJsonList(encodedList, cacheTimestamp);
        int type = cursor.getInt(4);
        return new MediaModel.Builder()
                .setId(id)
                .setCachedTimestamp(cacheTimestamp)
                .setIs360(is360)
                .addFiles(files)
                .setType(type)
                .build();
    }

    @Override
    protected ContentValues entityToContentValues(MediaModel entity) {
        ContentValues values = new ContentValues();
        // The id is written only when positive, so a model with id 0 is saved without an id value.
        if (entity.getId() > 0)
            values.put(DbHelper.field_media_id, entity.getId());

        values.put(DbHelper.field_media_cache_timestamp, entity.getCacheTimestamp());
        values.put(DbHelper.field_media_is_360, entity.is360());
        // Files are stored as one encoded JSON string, which cursorToEntity reads back with
        // decodeJsonList.
        values.put(DbHelper.field_media_urls, MediaFileModel.encodeJsonList(entity.getFiles()));
        values.put(DbHelper.field_media_type, entity.getType());

        return values;
    }

    /* IMAGES */

    public List<Integer> addListFromUrls(List<String> imageUrlList) {
        List<Integer> mediaIds = new ArrayList<>();
        // A null list yields an empty result; otherwise each URL adds one created value in input
        // order, so index k of the result belongs to URL k. Unlike add, empty URLs are not
        // skipped.
        if (imageUrlList == null) return mediaIds;
        for (String imageUrl : imageUrlList) {
            int imageId = create(
                new MediaModel.Builder().addFile(imageUrl).build()
            );
            mediaIds.add(imageId);
        }

        return mediaIds;
    }


    public List<Integer> add360ListFromUrls(List<String> imageUrlList) {
        // Works like addListFromUrls, except that every model is flagged as 360.
        List<Integer> mediaIds = new ArrayList<>();
        for (String imageUrl : imageUrlList) {
            int imageId = create(
                new MediaModel.Builder()
                    .setIs360(true)
                    .addFile(imageUrl)
                    .build()
            );
            mediaIds.add(imageId);
        }

        return mediaIds;
    }
}
