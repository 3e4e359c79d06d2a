/*
 * Maps route rows to RouteModel and back for the base Dao, and keeps each route's POI link rows in
 * step through RoutesPoiDao. Creating routes first replaces their link rows, and deleting routes
 * first removes them, before the base Dao touches the route rows. Reading a route runs one more
 * lookup through RoutesPoiDao to fill its POI sequence. Price and purchase link are optional and
 * are written only when present.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.SurfaceType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.RouteSchema;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteDao extends Dao<RouteModel> implements RouteSchema {
    private String TAG = "RouteDao";

    /**
     * Handles the route-to-POI link rows that are written, deleted and read together with routes.
     */
    private RoutesPoiDao rpDao = new RoutesPoiDao();

    public RouteDao() {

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

    public List<RouteModel> getOrderedByServer(int count) {
        // A count below 1 passes null instead of a limit: count 0 gives null, and count 5 gives 5.
        // Rows come back sorted ascending by the stored order column.
        Integer limitObject = count < 1 ? null : count;
        return getWhere(null, DbHelper.routes_order + " ASC", limitObject);
    }

    @Override
    public void delete(List<RouteModel> list) {
        Log.d(TAG, "Custom delete");
        // Link rows are removed for each route before the base Dao deletes the route rows.
        for (RouteModel model : list) {
            rpDao.deleteByRouteId(model.getId());
        }
        super.delete(list);
    }

    @Override
    public boolean create(List<RouteModel> list) {
        // Each route's old link rows are deleted by routeId and then its current list is created,
        // so creating a route again replaces its links rather than adding duplicates. The base Dao
        // creates the route rows last.
        for (RouteModel model : list) {
            rpDao.deleteByRouteId(model.routeId);

            List<RoutesPoiModel> rps = model.getRPList();
            rpDao.create(rps);
        }

        return super.create(list);
    }

    @Override
    protected RouteModel cursorToEntity(Cursor cursor) {
        RouteModel route = new RouteModel();

        // Columns are read in sequence through a running index, so their order must match the
        // query's column order exactly.
        int i = 0;
        route.routeId = cursor.getInt(i++);
        route.name = cursor.getString(i++);
        route.shareUrl = cursor.getString(i++);
        route.thumbRate = cursor.getInt(i++);
        route.distance = cursor.getInt(i++);
        route.startLat = cursor.getDouble(i++);
        route.startLng = cursor.getDouble(i++);
        route.duration = cursor.getInt(i++);
        route.travelType = cursor.getString(i++);

        // One column is read per SurfaceType value, in the enum's declaration order, so adding a
        // value shifts every later column.
        for (SurfaceType surface : SurfaceType.values()) {
            route.setSurface(surface.id, cursor.getDouble(i++));
        }
        route.description = cursor.getString(i++);
        route.downloadDataSize = cursor.getLong(i++);
        route.gpxResId = cursor.getInt(i++);
        route.audioResId = cursor.getInt(i++);
        route.thumbResId = cursor.getInt(i++);
        route.setPhotoResIds(Utils.stringToIntgerList(cursor.getString(i++)));
        // The flag is stored as 0 or 1, and any positive value reads as cached.
        route.isCached = cursor.getInt(i++) > 0;    // 0|1

        route.userThumbVote = cursor.getInt(i++);
        route.difficulty = cursor.getInt(i++);
        route.order = cursor.getInt(i++);
        String priceAmountStr = cursor.getString(i++);
        String currencyCode = cursor.getString(i++);
        // Amount and currency are kept in two string columns and combined here.
        route.price = CurrencyAmount.fromStrings(priceAmountStr, currencyCode);
        String purchaseCartLink = cursor.getString(i++);
        // A null stored link stays null instead of being parsed.
        route.purchaseCartLink = purchaseCartLink == null ? null : Uri.parse(purchaseCartLink);
        route.cityId = cursor.getInt(i++);
        String userIdsStr = cursor.getString(i++);
        List<Integer> userIds = Utils.stringToIntgerList(userIdsStr);
        // User ids are stored as a string, parsed to a list, then converted to the int[] the model
        // holds.
        route.userIds = Utils.IntegerToInt(userIds);
        String devItemId = cursor.getString(i++);
        route.setGooglePlayItemId(devItemId);
        // Each row read triggers a lookup of the route's POI sequence from the link rows.
        List<Integer> routePoiSequence = rpDao.getPoiSequence(route.getId());
        route.setPoiList(routePoiSequence);

        return route;
    }

    @Override
    protected ContentValues entityToContentValues(RouteModel entity) {
        ContentValues values = new ContentValues();

        values.put(DbHelper.routes_order, entity.getOrder());
        values.put(DbHelper.routes_id, entity.routeId);
        // The flag is written as 1 or 0 to match how cursorToEntity reads it.
        values.put(DbHelper.routes_is_cached, entity.isCached() ? 1 : 0);
        values.put(DbHelper.routes_name, entity.name);
        values.put(DbHelper.routes_share_url, entity.shareUrl);
        values.put(DbHelper.routes_thumb_rate, entity.thumbRate);
        values.put(DbHelper.routes_user_thumb_vote, entity.getUserThumbVote());
        values.put(DbHelper.routes_distance, entity.distance);

        values.put(DbHelper.routes_start_lat, entity.startLat);
        values.put(DbHelper.routes_start_lng, entity.startLng);

        values.put(DbHelper.routes_duration, entity.getDuration());
        values.put(DbHelper.routes_travel_type, entity.travelType);
        values.put(DbHelper.routes_difficulty, entity.difficulty);
        values.put(DbHelper.routes_description, entity.description);
        values.put(DbHelper.routes_download_data_size, entity.downloadDataSize);

        // Four surfaces are written by name here, while reading loops over every SurfaceType
        // value, so the two have to cover the same types in the same order.
        values.put(DbHelper.routes_surface_asphalt, entity.getSurface(SurfaceType.ASPHALT.id));
        values.put(DbHelper.routes_surface_gravel, entity.getSurface(SurfaceType.GRAVEL.id));
        values.put(DbHelper.routes_surface_forest, entity.getSurface(SurfaceType.FOREST.id));
        values.put(DbHelper.routes_surface_singletrack, entity.getSurface(SurfaceType.SINGLETRACK.id));

        values.put(DbHelper.routes_gpx_res_id, entity.getGpxResId());
        values.put(DbHelper.routes_audio_res_id, entity.getAudioResId());
        values.put(DbHelper.routes_thumb_res_id, entity.thumbResId);
        values.put(DbHelper.routes_photos_res_ids, Utils.intArrayToString(entity.photosResIds));

        // Price and purchase link are left out of the values when null.
        putPriceToContentValues(entity, values);
        putPurchaseLinkToContentValues(entity, values);

        values.put(DbHelper.routes_city_id, entity.cityId);
        values.put(DbHelper.routes_user_ids_ids, Utils.intArrayToString(entity.userIds));
        values.put(DbHelper.routes_google_play_item_id, entity.getGooglePlayItemId());

        return values;
    }

    private void putPurchaseLinkToContentValues(RouteModel entity, ContentValues values) {
        // Without a link, the column is not put into the values at all.
        if (entity.purchaseCartLink == null) return;
        String purchaseCartLink = entity.purchaseCartLink.toString();
        values.put(DbHelper.routes_purchase_cart_link, purchaseCartLink);
    }

    private void putPriceToContentValues(RouteModel entity, ContentValues values) {
        // Amount and currency are written together or not at all, matching the pair that
        // cursorToEntity reads.
        if (entity.price == null) return;

        String amount = entity.price.amountForSerialization();
        values.put(DbHelper.routes_price, amount);

        String currency = entity.price.currencyForSerialization();
        values.put(DbHelper.routes_currency_code, currency);
    }
}
