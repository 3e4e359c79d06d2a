/*
 * City table access on top of the generic Dao. It turns rows into CityModel objects and back,
 * using the table, id field and column list from CitySchema.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.CitySchema;

public class CityDao extends Dao<CityModel> implements CitySchema {

  private String TAG = CityDao.class.getSimpleName();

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

  @Override
  protected CityModel cursorToEntity(Cursor cursor) {
    CityModel model = new CityModel();
    model.setId(cursor.getInt(0));
    model.setName(cursor.getString(1));
    model.setPhotosResId(cursor.getInt(2));
    model.setCountryCode(cursor.getString(cursor.getColumnIndex(DbHelper.CITIES_COUNTRY_CODE)));
    return model;
  }

  @Override
  protected ContentValues entityToContentValues(CityModel city) {
    ContentValues values = new ContentValues();
    // Ids of zero or less are not written, which leaves the id column out of the values used for
    // inserts and updates.
    if (city.getId() > 0) {
      values.put(DbHelper.cities_id, city.getId());
    }
    values.put(DbHelper.cities_name, city.getName());
    values.put(DbHelper.cities_photo_res_id, city.getPhotoResId());
    values.put(DbHelper.CITIES_COUNTRY_CODE, city.getCountryCode());
    return values;
  }
}
