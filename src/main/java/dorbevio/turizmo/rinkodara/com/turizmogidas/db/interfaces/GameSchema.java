/*
 * Names the games table, keys it by game id and lists the eighteen columns read for a game. These
 * run from the name, description and start coordinates through duration, distance and difficulty
 * to the cache flag, price, purchase link, type and store item id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

public interface GameSchema {

    String TABLE = DbHelper.T_GAMES;
    String COLUMN_ID = DbHelper.games_game_id;

    String[] COLUMNS = new String[]{
            DbHelper.games_game_id,
            DbHelper.games_name,
            DbHelper.games_description,
            DbHelper.games_order_nr,
            DbHelper.games_city_id,
            DbHelper.games_start_lat,
            DbHelper.games_start_lng,
            DbHelper.games_duration,
            DbHelper.games_distance,
            DbHelper.games_difficulty,
            DbHelper.games_photo_res_id,
            DbHelper.games_travel_type,
            DbHelper.games_data_size,
            DbHelper.games_is_cached,
            DbHelper.game_price,
            DbHelper.game_purchase_link,
            DbHelper.game_type,
            DbHelper.games_google_play_item_id
    };
}
