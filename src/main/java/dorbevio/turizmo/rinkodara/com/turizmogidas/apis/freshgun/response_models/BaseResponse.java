/*
 * Holds one parsed server response and writes its contents into the local database. Gson fills the
 * public lists and links. save replaces each table whose list is present: it deletes the old rows,
 * then hands the list to the matching response class's static save method. It also stores the
 * about link in preferences. The error object and raw response text are set through setters, and
 * BaseResponseCallback and MultiRequest read the error object to decide success.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.GameResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CountryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;

import java.util.Date;
import java.util.List;

public class BaseResponse {

    private final static String TAG = "BaseResponse";

    @SerializedName("poi_categories")
    public List<CategoryResponse> poiCategories;
    public String user_id;
    public List<Country> countries;
    public List<City> cities;
    public List<GameResponse> games;
    public List<RouteResponse> routes;
    @SerializedName("order_form_link")
    public String routesOrderFormLink;
    public List<PoiResponse> pois;
    @SerializedName("thumb_rate")
    public Integer thumb_rate;
    // SESSION
    public String session_id;

    @SerializedName("web_about_link")
    public String aboutLink;

    // TRIPS
    public List<MyTrip> trips;
    private ErrorModel errorObject;
    private String rawResponse;

    /**
     * A null list leaves its table untouched, while an empty list clears the table and adds
     * nothing; tables are handled in the order routes, POIs, games, categories, cities, countries.
     */
    public void save() {
        long timeStartMilis = new Date().getTime();

        if (routes != null) {
            new RouteDao().deleteAll();
            // The order form link is stored together with the routes, so it is saved only when the
            // routes list is present.
            RouteResponse.saveRouteList(routesOrderFormLink, routes);
        }
        if (pois != null) {
            Log.d(TAG, "Start saving POIs");
            new PoiDao().deleteAll();
            PoiResponse.savePoiList(pois);
        }

        if (games != null) {
            new GameDao().delete(new GameDao().getWhere(null, null, null)); // GameDao.getAll() is always empty
            GameResponse.saveGamesList(games);
        }

        if (poiCategories != null) {
            new CategoryDao().deleteAll();
            CategoryResponse.saveCatList(poiCategories);
        }

        if (cities != null) {
            new CityDao().deleteAll();
            City.saveCitiesList(cities);
        }

        if (countries != null) {
            new CountryDao().deleteAll();
            Country.saveCountriesList(countries);
        }
        // The link is written only when it is non-empty, so an absent or empty value keeps the
        // previously stored one.
        if (aboutLink != null && aboutLink != "" && !aboutLink.isEmpty()) {
            saveAboutLink();
        }

        long timeEndMilis = new Date().getTime();
        Log.d(TAG, "================\nRESPONSE SAVING TOOK: " + (timeEndMilis - timeStartMilis) + " milis");
    }

    private void saveAboutLink() {
        // Stored under the ABOUT_LINK key in the app's preferences.
        PreferencesManager
                .getInstance(App.getAppContext())
                .writeToPreferences("ABOUT_LINK", aboutLink);
    }

    private void removeAllCachedContent() {
        Log.d(TAG, "removeAllCachedContent()");
        // Remove all old Route content
        for (RouteModel routeModel : new RouteDao().getAll()) {
            routeModel.deleteCache();
        }

        // Remove all old Game content
        for (GameModel gameModel : new GameDao().getAll()) {
            gameModel.deleteCache();
        }
    }

    public void setErrorObject(ErrorModel errorObject) {
        this.errorObject = errorObject;
    }

    /**
     * A non-null value marks a server-reported error; the callbacks still treat code 500 as
     * success.
     */
    public ErrorModel getErrorObject() {
        return errorObject;
    }


    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
