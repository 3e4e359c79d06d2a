package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

/**
 * Table and column list for media rows; MediaDao reads the columns by position.
 */
public interface MediaSchema {
    String MEDIA_TABLE = DbHelper.T_MEDIA_CACHE;
    String COLUMN_ID = DbHelper.field_media_id;

    /**
     * The order is read by position. Moving or adding a column here means updating MediaDao's
     * indices.
     */
    String[] MEDIA_COLUMNS = new String[]{
            DbHelper.field_media_id,
            DbHelper.field_media_cache_timestamp,
            DbHelper.field_media_is_360,
            DbHelper.field_media_urls,
            DbHelper.field_media_type
    };
}
