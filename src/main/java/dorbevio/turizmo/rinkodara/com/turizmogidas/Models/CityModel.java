/*
 * Holds one city row: its name, its country code and the id of its photo media row. The photo is
 * the city's only media, so the full media list and the owned media list are the same.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A city row; its photo is a media row.
 */
public class CityModel extends MyObject {
    private int id;
    private String name;
    private String countryCode;
    private int photoResId;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getPhotoResId() {
        return photoResId;
    }

    public void setPhotosResId(int photoResId) {
        this.photoResId = photoResId;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return getBelongingMedia();
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        // A photo id of 0 or less means no photo, and a media row missing for the id also leaves
        // the list empty.
        MediaModel photo = photoResId > 0 ? MediaModel.byId(photoResId) : null;
        if (photo != null) media.add(photo);
        return media;
    }
}
