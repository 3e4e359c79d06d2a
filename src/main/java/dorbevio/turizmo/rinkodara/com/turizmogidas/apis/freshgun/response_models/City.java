/*
 * Maps server city entries to CityModel rows and stores them in one batch. saveCitiesList
 * registers each photo URL with a MediaDao inside a single transaction and keeps the returned
 * media id on the model. It then creates all city rows and executes the media transaction.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class City {
    private final static String TAG = "City";

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("city_id")
    @Expose
    private Integer cityId;
    @SerializedName("country_alpha_code")
    @Expose
    public String countryCode;
    @SerializedName("photo_url")
    @Expose
    public String photoUrl;

    static void saveCitiesList(List<City> apiCities) {
        List<CityModel> cityModels = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        // The transaction opened here stays open for the whole loop and is executed only after the
        // city rows are created.
        mediaDao.startSingleTransaction();
        for (City entry : apiCities) {
            CityModel model = new CityModel();
            model.setId(entry.cityId);
            model.setName(entry.name);
            model.setCountryCode(entry.countryCode);
            // The city keeps the media id returned by add instead of the URL itself.
            model.setPhotosResId(mediaDao.add(entry.photoUrl));
            cityModels.add(model);
        }
        new CityDao().create(cityModels);
        mediaDao.executeTransaction();
    }
}
