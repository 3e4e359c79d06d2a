package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

/**
 * Table and column list for POI categories, keyed by the server's category id; CategoryDao reads
 * the columns by position.
 */
public interface CategorySchema {
    String TABLE = DbHelper.T_POI_CATS;
    String COLUMN_ID = DbHelper.cat_id;

    /**
     * The order is read by position. Moving or adding a column here means updating CategoryDao's
     * indices.
     */
    String[] COLUMNS = new String[]{
            DbHelper.cat_id,
            DbHelper.cat_type,
            DbHelper.cat_name,
            DbHelper.cat_thumb_res_id,
            DbHelper.cat_icon_name
    };
}
