/*
 * Names the routes table, keys it by route id and lists the twenty-nine columns read for a route,
 * from its name and share link through its surface breakdown and media resources to pricing, city
 * and store item id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

public interface RouteSchema {

    String TABLE = DbHelper.T_ROUTES;
    String COLUMN_ID = DbHelper.routes_id;

    /**
     * The id column comes first here, unlike the poi list. The four surface columns (asphalt,
     * gravel, forest, singletrack) sit together at indices 9 to 12, between travel type and
     * description.
     */
    String[] COLUMNS =     new String[]{
            DbHelper.routes_id,
            DbHelper.routes_name,
            DbHelper.routes_share_url,
            DbHelper.routes_thumb_rate,
            DbHelper.routes_distance,
            DbHelper.routes_start_lat,
            DbHelper.routes_start_lng,
            DbHelper.routes_duration,
            DbHelper.routes_travel_type,
            DbHelper.routes_surface_asphalt,
            DbHelper.routes_surface_gravel,
            DbHelper.routes_surface_forest,
            DbHelper.routes_surface_singletrack,
            DbHelper.routes_description,
            DbHelper.routes_download_data_size,
            DbHelper.routes_gpx_res_id,
            DbHelper.routes_audio_res_id,
            DbHelper.routes_thumb_res_id,
            DbHelper.routes_photos_res_ids,
            DbHelper.routes_is_cached,
            DbHelper.routes_user_thumb_vote,
            DbHelper.routes_difficulty,
            DbHelper.routes_order,
            DbHelper.routes_price,
            DbHelper.routes_currency_code,
            DbHelper.routes_purchase_cart_link,
            DbHelper.routes_city_id,
            DbHelper.routes_user_ids_ids,
            DbHelper.routes_google_play_item_id
    };
}
