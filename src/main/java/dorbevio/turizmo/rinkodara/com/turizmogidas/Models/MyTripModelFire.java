/*
 * Represents one of a user's trips as a single row in the trips table. The trip's POIs are kept as
 * an ordered list of ids, which is stored as one serialized string column. The Integer constructor
 * reads the row by its app id through loadData. save() writes every field back inside a
 * transaction: it inserts while isNewRecord is set and updates by app id afterwards, then resets
 * the user's cached trip list. Full POI objects are built lazily from the id list by getPoiList
 * and cached in poiList. setPoiListIds, addPoi, removePoi and removePoiByPosition clear that cache
 * so the next read rebuilds it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyTripModelFire {
    private static String TAG = "MyTripModel";
    private int tripIdApp, userId;
    private String tripHash = null, name;
    private long lastUpdate;
    private int version = 0;
    /**
     * Added to version when saving, so by default each save stores version + 1. createExistingTrip
     * sets it to 0 so the version set from outside is stored unchanged. The in-memory version
     * field itself is not changed by save.
     */
    private int versionIncrease = 1;
    private int gpx_res_id;
    private ArrayList<PoiModel2> poiList;
    public MediaModel thumbMedia;
    private boolean isDataLoaded;
    private int tripIdServer;

    /**
     * The order of these columns fixes the cursor indices 0 to 8 that loadData reads. Adding or
     * reordering a column means changing those indices too.
     */
    private static String[] selectColumns = {
                    DbHelper.trip_id_app,
                    DbHelper.trip_hash,
                    DbHelper.trip_version,
                    DbHelper.trip_name,
                    DbHelper.trip_pois,
                    DbHelper.trip_gpx_res_id,
                    DbHelper.trip_user_id,
                    DbHelper.trip_last_update,
                    DbHelper.trip_id_server
            };
    /**
     * Decides between insert and update in save. The Integer constructor sets it to false, and so
     * does a successful insert.
     */
    private boolean isNewRecord = true;

    //getters/setters
    public String getTripHash(){return tripHash;}
    public int getVersion(){return this.version;}
    public String getName(){return this.name;}
    public long getLastUpdate(){return this.lastUpdate;}
    /**
     * Counts ids only, so it does not load any POI objects.
     */
    public int getPoiCount(){return getPoiListIds().size();}


    /**
     * Returns the thumbnail of the first POI, in list order, that has one. It returns null for an
     * empty trip or when no POI has a thumbnail. Calling it loads every POI through getPoiList.
     */
    public MediaModel getThumbMedia(){
        MediaModel img = null;
        if(getPoiCount()>0) {
            for (PoiModel2 poi : getPoiList()) {
                if (poi.getThumbMedia() != null) {
                    img = poi.getThumbMedia();
                    break;
                }
            }
        }
        return img;
    }

    /**
     * Loads each id through PoiDao in list order and numbers the results from 1. For example, ids
     * [7, 3] give POI 7 sequence 1 and POI 3 sequence 2. The list is reused until one of the
     * clearing methods sets poiList back to null.
     */
    public ArrayList<PoiModel2> getPoiList(){
        if(poiList==null){
            poiList = new ArrayList<>();

            int currentSequence = 1;
            for(Integer id: getPoiListIds()){
                PoiModel2 poi = new PoiDao().get(id);
                poi.setSequenceInList(currentSequence);
                poiList.add(poi);
                currentSequence++;
            }
        }
        return poiList;
    }

    /**
     * This is the serialized form written to the trip_pois column; loadData parses it back with
     * Utils.stringToIntgerList.
     */
    private String getPoiListString(){
        return Utils.integerListToString(getPoiListIds());
    }

    /**
     * Used as the selection argument in loadData, save and delete. It is "0" until the first
     * insert assigns the row id.
     */
    public String getId() {
        return String.valueOf(this.tripIdApp);
    }


    private List<Integer> poiListIds = new ArrayList<>();
    /**
     * Returns the live list, not a copy. Changes made directly through it do not clear poiList.
     */
    public List<Integer> getPoiListIds(){
        Log.d(TAG, "getPoiListIds: "+poiListIds.toString());
        return poiListIds;
    }
    /**
     * Keeps the given list object as-is and drops the cached POIs.
     */
    public void setPoiListIds(List<Integer> poiListIds){
        Log.d(TAG, "setPoiListIds: "+poiListIds.toString());
        this.poiListIds = poiListIds;
        this.poiList = null;
    }
    public int getUserId(){return this.userId;}

    /**
     * Skips an id that is already present, so an id appears once when added through here. Unlike
     * addPoi, it does not clear poiList.
     */
    public void addPoiToTrip(int poiId) {
        Log.d(TAG, "addPoiToTrip: "+poiId);
        if(!getPoiListIds().contains(poiId)) {
            getPoiListIds().add(poiId);
        }
        Log.d(TAG, "Pois after adding this one: "+getPoiListIds().toString());
    }

    public Collection<Integer> getPois() {
        return getPoiListIds();
    }

    public boolean isPoiInTrip(int poiId) {
        return getPoiListIds().contains(poiId);
    }

    public void addPoi(int poiId) {
        addPoiToTrip(poiId);
        this.poiList = null;
    }

    public void removePoi(int poiId) {
        // Boxing with Integer.valueOf selects List.remove(Object), so the first matching id is
        // removed rather than the element at index poiId.
        getPoiListIds().remove(Integer.valueOf(poiId));
        this.poiList = null;
    }

    public void removePoiByPosition(int position) {
        // List.remove(int) removes by 0-based index and throws IndexOutOfBoundsException outside 0
        // to size-1.
        getPoiListIds().remove(position);
        this.poiList = null;
    }

    /** The POI at that position of the (possibly reordered) id list, numbered from 1. */
    public PoiModel2 getPoiBySequence(int position) {
        // position is a 0-based index into the id list, and the returned POI gets sequence
        // position + 1. For example, position 2 gives sequence 3. Returns null when no loaded POI
        // has that id.
        int poiId = getPoiListIds().get(position);
        for (PoiModel2 poi : getPoiList()) {
            if (poi.getId() == poiId) {
                poi.setSequenceInList(position + 1);
                return poi;
            }
        }
        return null;
    }

    public MyTripModelFire(){
        this.isDataLoaded = false;
        this.isNewRecord= true;
    }
    /**
     * Marks the trip as existing and loads it at once. The boolean returned by loadData is
     * ignored, so a missing row leaves the fields at their defaults.
     */
    public MyTripModelFire(Integer trip_id_app){
        this.isNewRecord = true;

        this.isDataLoaded = false;

        this.tripIdApp = trip_id_app;
        this.isNewRecord = false;
        loadData();
    }

    /*load data from db*/
    public boolean loadData(){
        //load all columns from db and save in variables
        Cursor dbCursor = App.getDb().query(
                                DbHelper.T_MYTRIPS,
                                selectColumns,
                                DbHelper.trip_id_app + "=?",
                                new String[]{String.valueOf(getId())},
                                null, null, null);

        // Returns true only when a row matches the app id. An empty result or a SQLiteException is
        // logged and gives false. The finally block closes the cursor on every path.
        try {
            if(dbCursor.moveToFirst()) {
                tripIdApp = dbCursor.getInt(0);
                tripHash = dbCursor.getString(1);
                version = dbCursor.getInt(2);
                name = dbCursor.getString(3);
                poiListIds = Utils.stringToIntgerList(dbCursor.getString(4));
                gpx_res_id = dbCursor.getInt(5);
                userId = dbCursor.getInt(6);
                lastUpdate = dbCursor.getLong(7);
                tripIdServer = dbCursor.getInt(8);

                return true;
            }else{
                Log.d(TAG, "ERROR. TRIP DOES NOT EXIST");
            }
        }catch (SQLiteException e){
            Log.d(TAG, "Query ERROR loadData(): " + e.getMessage());
        }finally {
            dbCursor.close();
        }

        return false;
    }

    public void setName(String tripname){
        this.name = tripname;
    }
    public void setVersion(Integer version){
        this.version = version;
    }

    /* constructor for new trip created by user*/
    public static MyTripModelFire createTrip(int uid){
        // Builds an unsaved trip with a hash made of a fixed prefix and a random number from 0 to
        // 123456. tripIdApp stays 0 until save inserts the row.
        Log.d(TAG, "createTrip() uid:"+uid);

        MyTripModelFire trip = new MyTripModelFire();
        trip.userId = uid;
        trip.tripHash = "blab"+String.valueOf(Math.round(Math.random()*123456));
        return trip;
    }
    /* constructor for trip loaded from server
    */
    public static MyTripModelFire createExistingTrip(int uid, int trip_id_server){
        // tripHash stays null here. Because versionIncrease is 0, the first save keeps whatever
        // version was given through setVersion.
        Log.d(TAG, "createTrip() from server uid:"+uid+", tripIdServer:"+trip_id_server);
        MyTripModelFire trip = new MyTripModelFire();
        trip.userId = uid;
        trip.tripIdServer = trip_id_server;
        trip.versionIncrease = 0;
        return trip;
    }


    /*get list of the user's trips*/
    public static ArrayList<MyTripModelFire> getTripListByUser(int uid){
        // Any exception while iterating is logged, and the trips collected so far are still
        // returned.
        Log.d(TAG, "getTripListByUser()");
        ArrayList<MyTripModelFire> tripList = new ArrayList<>();
        Cursor dbCursor = DbHelper.getDb().query(
                                DbHelper.T_MYTRIPS,
                                new String[]{DbHelper.trip_id_app},
                                DbHelper.trip_user_id + "=? ",
                                new String[]{String.valueOf(uid)},
                                null, null, null);
        try {
            // Each id triggers its own query through the MyTripModelFire(Integer) constructor.
            while ( dbCursor.moveToNext()) {
                tripList.add(new MyTripModelFire(dbCursor.getInt(0)));
            }
        }catch (Exception e){
            Log.d(TAG, "Query ERROR loadData(): " + e.getMessage());

        }finally {
            dbCursor.close();
        }
        return tripList;
    }
    public void save(){
        // lastUpdate is stored in whole seconds since the epoch. The written version is version +
        // versionIncrease: a loaded version 4 is saved as 5, or as 4 for a trip made by
        // createExistingTrip.
        Log.d(TAG, "save(). isNewRecord: "+isNewRecord);
        Log.d(TAG, "pois: "+getPoiListIds().toString());
        this.lastUpdate = System.currentTimeMillis()/1000;
        ContentValues values = new ContentValues();
        values.put(DbHelper.trip_hash, getTripHash());
        values.put(DbHelper.trip_id_server, getIdServer());
        values.put(DbHelper.trip_version, getVersion() + versionIncrease);
        values.put(DbHelper.trip_name, getName());
        values.put(DbHelper.trip_pois, getPoiListString());
        values.put(DbHelper.trip_gpx_res_id, gpx_res_id);
        values.put(DbHelper.trip_user_id, userId);
        values.put(DbHelper.trip_last_update, lastUpdate);

        // The transaction is marked successful only when the insert or update did not throw.
        // endTransaction in finally then commits or rolls back. The user's trip list is reset only
        // on the successful path.
        DbHelper.getDb().beginTransaction();
        try {
            if (isNewRecord) {
                // The new row id is cast to int and becomes the trip's app id, so later saves
                // update this row.
                this.tripIdApp = (int) App.getDb().insertOrThrow(
                        DbHelper.T_MYTRIPS,
                        null,
                        values
                );
                isNewRecord = false;
                Log.d(TAG, "sukurta kelione: " + this.tripIdApp);
            } else {
                App.getDb().update(
                        DbHelper.T_MYTRIPS,
                        values,
                        DbHelper.trip_id_app + "=?",
                        new String[]{String.valueOf(getId())});
                Log.d(TAG, "updatinta kelione  "+getId());
            }

            DbHelper.getDb().setTransactionSuccessful();
            App.user.resetTripList();
        } catch (SQLiteException se) {
            se.printStackTrace();
        } finally {
            DbHelper.getDb().endTransaction();
        }
    }
    public boolean delete(){
        Log.d(TAG, "delete() trip: "+this.getId());
        // The id is concatenated into the where clause rather than bound. The method returns true
        // when at least one row was removed, and the user's trip list is reset whether or not
        // anything was deleted.
        boolean deleted = App.getDb().delete(
                DbHelper.T_MYTRIPS,
                DbHelper.trip_id_app + "=" + getId(), null
        ) > 0;
        App.user.resetTripList();
        return deleted;
    }


    public int getIdServer() {
        return tripIdServer;
    }
}
