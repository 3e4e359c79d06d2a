/*
 * Generic SQLite table access. Subclasses specialise it by naming a table, its id column and its
 * columns, and by converting between entities and ContentValues. All reads go through getWhere,
 * which maps each cursor row with cursorToEntity, while writes by id cast entities to MyObject to
 * get their ids. Deletion first removes each entity's belonging media through MediaDao. A batch
 * mode begins with startSingleTransaction, which seeds an id counter from the table's highest id
 * and opens a transaction that executeTransaction must commit on the same thread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class Dao<T> {

  protected abstract T cursorToEntity(final Cursor cursor);

  protected abstract ContentValues entityToContentValues(T entity);

  protected abstract String[] getColumns();

  public abstract String getIdField();

  public abstract String getTable();

  private List<ContentValues> singleTransactionValues;
  private String TAG = Dao.class.getSimpleName();
  /**
   * Holds the last id handed out during a single transaction. It is null outside one, which makes
   * getNextSequenceId throw.
   */
  private Integer currentId = null;
  /**
   * Set by startSingleTransaction and used only for the timing log in executeTransaction.
   */
  private long startTime;

  Dao() {
    // getTable is called while the subclass is still being constructed, so it must return a
    // constant rather than instance state. The tag becomes Dao:: followed by the table name.
    TAG += "::" + getTable();
  }

  public SQLiteDatabase db() {
    return DbHelper.getDb();
  }

  /**
   * Inserts every entity in one transaction. Any SQLiteException rolls back all the inserts and
   * returns false, while an empty list commits nothing and returns true.
   */
  public boolean create(final List<T> insertValues) {
    long startTime = new Date().getTime();

    boolean execOK = false;

    db().beginTransaction();

    try {
      for (T entity : insertValues) {
        db().insertOrThrow(getTable(), null, entityToContentValues(entity));
      }
      db().setTransactionSuccessful();
      execOK = true;
    } catch (SQLiteException e) {
      Log.e(TAG, "DB ERROR on insert for TABLE=" + getTable() + ": " + e.getMessage(), e);
    } finally {
      db().endTransaction();
    }

    long endTime = new Date().getTime();
    Log.d(TAG, "Create() from list. Executed in " + (endTime - startTime) + " milis");

    return execOK;
  }

  public int create(final T insertValues) {
    // A null entity inserts nothing and yields 0.
    if(insertValues == null){
      return 0;
    }
    int insertResult;

    try {
      // The new row id returned by insertOrThrow is narrowed to int.
      insertResult = (int) db().insertOrThrow(getTable(), null, entityToContentValues(insertValues));
    } catch (SQLiteException e) {
      // The entity must be a MyObject here, because the log needs its id.
      final MyObject obj = (MyObject) insertValues;
      Log.e(TAG, "DB ERROR on insert for TABLE=" + getTable() + ", entryId=" + obj.getId() + ": " + e.getMessage(), e);
      insertResult = 0;
    }
    return insertResult;
  }

  public final T get(final int id) {
    // Returns null when no row has the id.
    List<T> results = getByIds(new int[]{id});
    return results.size() > 0 ? results.get(0) : null;
  }

  public List<T> getByIds(final int[] ids) {
    // For ids {3, 7}, the selection becomes the id column followed by IN (3, 7).
    return this.getWhere(getIdField() + " IN " + intsToQueryArg(ids), null);
  }

  public List<T> getAll() {
    return this.getWhere(null, null, null);
  }

  public List<T> getWhere(final String whereCondition, final String orderBy, final Integer limit) {
    // An empty selection makes the query return every row.
    final String where = (whereCondition == null) ? "" : whereCondition;
    // A null limit leaves the query without a LIMIT.
    final String limitCondition = (limit == null) ? null : String.valueOf(limit);

    Cursor cursor = null;
    List<T> resultList = new ArrayList<>();

    try {
      cursor = db().query(getTable(), getColumns(), where, null, null, null, orderBy, limitCondition);
      while (cursor.moveToNext()) {
        T entity = cursorToEntity(cursor);
        resultList.add(entity);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "getWhere() ERROR: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return resultList;
  }

  protected List<T> getWhere(final String whereCondition, final String orderBy) {
    return getWhere(whereCondition, orderBy, null);
  }

  /**
   * Searches getColumns in order. The result equals the position that a cursor from getWhere uses
   * for that column, or -1 if the column is absent.
   */
  protected int getColumnIndex(String column){
    String[] columns = getColumns();
    int i = -1;
    while (++i < columns.length){
      String c = columns[i];
      if(c.equals(column)){
        return i;
      }
    }
    return -1;
  }

  /**
   * Matches the row by the entity's MyObject id. Returns true only if at least one row changed,
   * and false when none matched or the update threw.
   */
  public boolean update(final T updateValues) {
    Log.d(TAG, "Update()");
    ContentValues values = entityToContentValues(updateValues);
    long result = -1;
    int entryId = ((MyObject) updateValues).getId();

    db().beginTransaction();
    try {
      result = db().update(getTable(), values,
          getIdField() + "=?",
          new String[]{String.valueOf(entryId)});
      DbHelper.getDb().setTransactionSuccessful();
    } catch (SQLiteException e) {
      Log.e(TAG, "DB ERROR update() to " + getTable() + ": " + e.getMessage());
      e.printStackTrace();
    } finally {
      db().endTransaction();
    }
    return result > 0;
  }

  public final void delete(final T entity){
    List<T> entities = new ArrayList<>();
    entities.add(entity);
    delete(entities);
  }

  /**
   * Loads every row first, so that delete(List) can also remove each row's media.
   */
  public void deleteAll(){
    delete(getAll());
  }

  /**
   * Media of every entity is deleted before the rows. A failure there is printed and ignored, and
   * the rows are still deleted.
   */
  public void delete(final List<T> entities) {
    if (entities == null) {
      return;
    }
    try {
      MediaDao mediaDao = new MediaDao();
      for (Object entity : entities) {
        mediaDao.delete(((MyObject) entity).getBelongingMedia());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Rows are matched by id. When the ids cannot be read, entriesToIds gives an empty array and
    // the clause becomes IN ().
    db().delete(getTable(), getIdField() + " IN " + intsToQueryArg(entriesToIds(entities)), null);
  }

  /**
   * Logs each entry's id with its index under the given tag. A non-list argument or a non-MyObject
   * entry is caught, and an empty array is returned.
   */
  public static int[] printEntryIds(final String tag, final Object entries) {
    Log.d(tag, "printEntryIds()");
    int[] ids = {};
    try {
      @SuppressWarnings("unchecked")
      List<Object> entryArray = (List<Object>) entries;
      ids = new int[entryArray.size()];
      for (int i = 0; i < entryArray.size(); i++) {
        Log.d(tag, "[" + i + "]:" + ((MyObject) entryArray.get(i)).getId());
      }
    } catch (Exception e) {
      e.printStackTrace();
      ids = new int[]{};
    }
    return ids;
  }

  /**
   * Collects MyObject ids in list order, so entries with ids 4 and 9 give {4, 9}. Any cast failure
   * or null entry yields an empty array.
   */
  public static int[] entriesToIds(final Object entries) {
    try {
      @SuppressWarnings("unchecked")
      List<Object> entryArray = (List<Object>) entries;
      int[] ids = new int[entryArray.size()];
      for (int i = 0; i < entryArray.size(); i++) {
        ids[i] = ((MyObject) entryArray.get(i)).getId();
      }
      return ids;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new int[]{};
  }

  /**
   * Reads MAX of the id column. If the query or the read throws, null is returned.
   */
  protected Integer getMaxId(){
    Cursor cursor = App.getDb().query(getTable(),
        new String[] {"MAX(" + getIdField() + ") as " + "lastId"},
        null, null, null, null, null);

    Integer id = null;

    try {
      cursor.moveToFirst();
      id = cursor.getInt(0);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }
    return id;
  }

  public void startSingleTransaction(){
    // Ids handed out by getNextSequenceId continue from the current maximum, so a maximum of 41
    // gives 42, then 43.
    currentId = getMaxId();
    singleTransactionValues = new ArrayList<>();
    startTime = new Date().getTime();
    // The transaction stays open until executeTransaction commits it on the same thread.
    db().beginTransaction();
  }

  public void executeTransaction(){
    // Marks the transaction opened by startSingleTransaction as successful and ends it. Without an
    // open transaction, SQLiteDatabase throws here.
    db().setTransactionSuccessful();
    db().endTransaction();
    long endTime = new Date().getTime();
    long diff = endTime - startTime;
    Log.d(TAG, "executeTransaction() in " + diff + " miliseconds");
  }

  private long getNextSequenceId() throws DaoException {
    if(currentId == null){
      throw new DaoException("Trying ti get Next sequence ID without starting a single transaction");
    }
    currentId++;
    return currentId;
  }

  /**
   * Inserts in a transaction of its own and returns the new row id. It returns -1 when insert
   * reports failure or an SQLiteException is caught.
   */
  protected long dbInsert(String table, ContentValues values) {
    SQLiteDatabase database = db();
    database.beginTransaction();
    long newEntryId = -1;
    try {
      newEntryId = database.insert(table, null, values);
      Log.d(TAG, "add() success to table: " + table + ". New ID: " + newEntryId);
      DbHelper.getDb().setTransactionSuccessful();
    } catch (SQLiteException e) {
      Log.e(TAG, "DB ERROR saving to " + table + ": " + e.getMessage());
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }
    return newEntryId;
  }

  /**
   * Formats ids as a SQL list: {3, 7} gives (3, 7), and an empty array gives ().
   */
  public static String intsToQueryArg(final int[] array) {
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < array.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(array[i]);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Subclasses may keep a cache; this default reads the row from the database on every call.
   */
  public T getCached(int withId) {
    return get(withId);
  }
}
