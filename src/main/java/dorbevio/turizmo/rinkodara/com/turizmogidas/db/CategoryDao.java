/*
 * Category table access built on the generic Dao. Schema constants come from CategorySchema, rows
 * map to CategoryModel by column position, and lookups by type and by category id are added.
 * Lookups by id go through a class-wide list that is loaded once on first use and dropped only by
 * deleteAll, so every instance shares it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces.CategorySchema;

import java.util.List;

public class CategoryDao extends Dao<CategoryModel> implements CategorySchema {
  private final static String TAG = CategoryDao.class.getSimpleName();
  /**
   * Shared by all instances; null means the list is not loaded yet.
   */
  private static List<CategoryModel> cachedCategories;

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
  public boolean update(CategoryModel category) {
    return false;
  }

  @Override
  public void deleteAll(){
    super.deleteAll();
    // The cache is cleared after the rows are deleted, so the next getCached reloads from the
    // now-empty table.
    cachedCategories = null;
  }

  /**
   * Reads cat_type from the row whose cat_id equals cat, taking the lowest row id if several rows
   * match. Returns null when no row matches or the read throws.
   */
  public String getTypeByCategory(int cat){
    Log.d(TAG, "getTypeByCategory(): " + cat);
    Cursor cursor = App.getDb().query(DbHelper.T_POI_CATS,
        new String[] {DbHelper.cat_type},
        DbHelper.cat_id + " = '" + cat + "'",
        null, null, null,
        DbHelper.cat_row_id + " ASC", null);

    String type = null;

    try {
      while (cursor.moveToNext()) {
        type = cursor.getString(0);
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }
    return type;
  }

  public List<CategoryModel> getByType(String type) {
    // sqlEscapeString quotes the value, so museum becomes cat_type = 'museum'. A null type becomes
    // the text 'null' through String.valueOf, so it matches only that literal.
    return getWhere(DbHelper.cat_type + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(type)),
        DbHelper.cat_row_id + " ASC");
  }

  @Override
  protected CategoryModel cursorToEntity(Cursor cursor) {
    CategoryModel model = new CategoryModel();
    model.setId(cursor.getInt(0));
    model.setType(cursor.getString(1));
    model.setName(cursor.getString(2));
    model.setThumbResId(cursor.getInt(3));
    model.setIconName(cursor.getString(4));
    return model;
  }

  @Override
  protected ContentValues entityToContentValues(CategoryModel category) {
    ContentValues values = new ContentValues();
    // An id of zero or less is left out of the values, so this method does not set the row id in
    // that case.
    if(category.getId() > 0) {
      values.put(DbHelper.cat_id, category.getId());
    }
    values.put(DbHelper.cat_type, category.getType());
    values.put(DbHelper.pois_name, category.getName());
    values.put(DbHelper.pois_thumb_res_id, category.getThumbResId());
    values.put(DbHelper.cat_icon_name, category.getIconName());
    return values;
  }

  @Override
  public CategoryModel getCached(int withId) {
    if(cachedCategories == null){
      cachedCategories = getAll();
    }
    CategoryModel searched = null;
    for(CategoryModel cat : cachedCategories){
      if(cat.getId() == withId){
        searched = cat;
        break;
      }
    }
    return searched;
  }
}
