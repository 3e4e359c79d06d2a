/*
 * Names the countries table, uses the country code as its key column, and lists the three columns
 * read for a country.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

public interface CountrySchema {
    String TABLE = DbHelper.TABLE_COUNTRIES;

    String COLUMN_ID = DbHelper.COUNTRY_CODE;

    String[] COLUMNS = new String[]{
            DbHelper.COUNTRY_CODE,
            DbHelper.COUNTRY_NAME,
            DbHelper.COUNTRY_PHOTO_URL
    };
}
