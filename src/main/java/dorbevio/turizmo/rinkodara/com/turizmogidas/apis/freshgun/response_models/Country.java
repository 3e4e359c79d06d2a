/*
 * Maps server country entries to CountryModel objects and stores them with a single
 * CountryDao.create call; BaseResponse.save calls it after clearing the country table.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CountryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CountryDao;

import java.util.ArrayList;
import java.util.List;

public class Country {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("country_alpha_code")
    @Expose
    public String code;
    @SerializedName("photo_url")
    @Expose
    public String photoUrl;

    /**
     * Writes no media, only the name, code and photo URL strings.
     */
    static void saveCountriesList(List<Country> apiCountries) {
        List<CountryModel> countryModels = new ArrayList<>();
        // Fields are copied as they come, so a missing name, code or URL is left null on the
        // model.
        for (Country entry : apiCountries) {
            CountryModel model = new CountryModel();
            model.code = entry.code;
            model.name = entry.name;
            model.photoUrl = entry.photoUrl;
            countryModels.add(model);
        }
        new CountryDao().create(countryModels);
    }
}
