/*
 * Reads and writes the rows that link routes to POIs, all in one table. Its overrides give the Dao
 * base the table name, the id column and the column list. getByRouteId reads a route's rows sorted
 * by order number, and getPoiSequence keeps that order when it takes the POI ids. cursorToEntity
 * and entityToContentValues convert between a row and a RoutesPoiModel.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The route-to-POI link rows: which POIs a route has, in which order, with which geofence radius.
 */
public class RoutesPoiDao extends Dao<RoutesPoiModel> {

    /**
     * cursorToEntity reads columns by index, so this order fixes the mapping: 0 id, 1 POI id, 2
     * route id, 3 order number, 4 geofence radius. Reordering the array without changing those
     * indexes would put values into the wrong fields.
     */
    private static final String[] COLUMNS = new String[]{
            DbHelper.rp_id,
            DbHelper.rp_poi_id,
            DbHelper.rp_route_id,
            DbHelper.rp_order_nr,
            DbHelper.rp_geofence_radius
    };

    public RoutesPoiDao() {
    }

    @Override
    public String getTable() {
        return DbHelper.T_ROUTE_POIS;
    }

    @Override
    public String getIdField() {
        return DbHelper.rp_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Deletes every link row whose route id matches, in one statement. A route with no rows
     * deletes nothing. Rows in other tables are left alone.
     */
    public void deleteByRouteId(int routeId) {
        db().delete(getTable(), DbHelper.rp_route_id + "=?", new String[]{String.valueOf(routeId)});
    }

    /** The route's rows in route order. */
    public List<RoutesPoiModel> getByRouteId(int routeId) {
        List<RoutesPoiModel> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if mapping a row throws. Sorting by order
        // number ascending means rows stored with order numbers 3, 1, 2 come back as 1, 2, 3.
        try (Cursor cursor = db().query(getTable(), COLUMNS, DbHelper.rp_route_id + "=?",
                new String[]{String.valueOf(routeId)}, null, null, DbHelper.rp_order_nr + " ASC")) {
            while (cursor.moveToNext()) {
                list.add(cursorToEntity(cursor));
            }
        }
        return list;
    }

    /** The route's POI ids in route order. */
    public List<Integer> getPoiSequence(int routeId) {
        List<Integer> ids = new ArrayList<>();
        // A route with no rows gives an empty list, not null.
        for (RoutesPoiModel rp : getByRouteId(routeId)) {
            ids.add(rp.poiId);
        }
        return ids;
    }

    @Override
    protected RoutesPoiModel cursorToEntity(Cursor cursor) {
        RoutesPoiModel rp = new RoutesPoiModel();
        rp.id = cursor.getInt(0);
        rp.poiId = cursor.getInt(1);
        rp.routeId = cursor.getInt(2);
        rp.orderNr = cursor.getInt(3);
        rp.geofenceRadius = cursor.getInt(4);
        return rp;
    }

    @Override
    protected ContentValues entityToContentValues(RoutesPoiModel rp) {
        ContentValues values = new ContentValues();
        // Without an id the database assigns one.
        if (rp.getId() > 0) values.put(DbHelper.rp_id, rp.id);
        values.put(DbHelper.rp_poi_id, rp.poiId);
        values.put(DbHelper.rp_route_id, rp.routeId);
        values.put(DbHelper.rp_order_nr, rp.orderNr);
        values.put(DbHelper.rp_geofence_radius, rp.geofenceRadius);
        return values;
    }
}
