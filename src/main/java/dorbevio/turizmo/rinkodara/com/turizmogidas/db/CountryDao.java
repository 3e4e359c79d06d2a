/*
 * Country table access on top of the generic Dao, mapping each row's code, name and photo URL to a
 * CountryModel and back. Its deleteAll clears the table directly instead of working from loaded
 * entities.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CountryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.CountrySchema;

public class CountryDao extends Dao<CountryModel> implements CountrySchema {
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

  /**
   * Rows are keyed by code, not by a numeric id, so the base delete-by-ids cannot remove them.
   */
  @Override
  public void deleteAll() {
    // A null where clause deletes every row. The base class's removal of each entity's media is
    // skipped here.
    db().delete(getTable(), null, null);
  }

  @Override
  protected CountryModel cursorToEntity(Cursor cursor) {
    CountryModel model = new CountryModel();
    model.code = cursor.getString(cursor.getColumnIndex(DbHelper.COUNTRY_CODE));
    model.name = cursor.getString(cursor.getColumnIndex(DbHelper.COUNTRY_NAME));
    model.photoUrl = cursor.getString(cursor.getColumnIndex(DbHelper.COUNTRY_PHOTO_URL));
    return model;
  }

  @Override
  protected ContentValues entityToContentValues(CountryModel model) {
    // All three fields are written as they are, including the code that keys the row.
    ContentValues values = new ContentValues();
    values.put(DbHelper.COUNTRY_CODE, model.code);
    values.put(DbHelper.COUNTRY_NAME, model.name);
    values.put(DbHelper.COUNTRY_PHOTO_URL, model.photoUrl);
    return values;
  }
}
