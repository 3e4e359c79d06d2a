/*
 * Names the points of interest table, keys it by poi id and lists the twenty-four columns read for
 * a point of interest, taken from DbHelper constants.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

public interface PoiSchema {
    String TABLE = DbHelper.T_POIS;
    String COLUMN_ID = DbHelper.pois_poi_id;

    /**
     * The id column is not first here: it sits at index 20, after contact fields such as address,
     * phone, email and url. Code that reads by position must not assume that index 0 is the key.
     */
    String[] COLUMNS = new String[]{
            DbHelper.pois_share_url,
            DbHelper.pois_category_ids,
            DbHelper.pois_city_id,
            DbHelper.pois_thumb_rate,
            DbHelper.pois_tripadvisor_rate,
            DbHelper.pois_visit_time,
            DbHelper.pois_audio_res_id,
            DbHelper.pois_name,
            DbHelper.pois_description,
            DbHelper.pois_worktime,
            DbHelper.pois_lat,
            DbHelper.pois_lng,
            DbHelper.pois_thumb_res_id,
            DbHelper.pois_photos_res_id,
            DbHelper.pois_video_res_ids,
            DbHelper.pois_ar_content_ids,
            DbHelper.pois_address,
            DbHelper.pois_phone,
            DbHelper.pois_email,
            DbHelper.pois_url,
            DbHelper.pois_poi_id,
            DbHelper.pois_user_thumb_vote,
            DbHelper.pois_download_data_size,
            DbHelper.pois_alt
    };
}
