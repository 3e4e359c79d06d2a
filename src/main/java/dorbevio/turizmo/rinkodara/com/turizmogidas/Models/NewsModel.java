/*
 * Holds one news item. Name and text arrive as maps keyed by language tag, and each setter keeps
 * only the entry for the user's language. The photo is stored as a path and joined to a fixed host
 * when read, and the publish date is formatted on demand.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NewsModel extends BaseFirebaseModel {

    /**
     * Read once when the class is first initialised, so a later change of the user's language is
     * not seen by this class.
     */
    private static final String lang = App.user.getUserLangTag();
    private String name = "", photo = "", text="";
    private Date publishDate;
    private static final String TAG = NewsModel.class.getSimpleName();

    public NewsModel(){
    }

    public void setName(Map<String, String> name) {
        // If the map has no entry for the language, the name becomes null.
        this.name = name.get(lang);
    }

    public void setText(Map<String, String> text) {
        this.text = text.get(lang);
    }

    public void setPhoto(String photo){
        Log.d(TAG, "setImage: "+photo);
        this.photo = photo;
    }

    public void setDateStart(Date date){
        Log.d(TAG, "setDateStart()");
        this.publishDate = date;
    }

    public String getUrlSharable(){
        return "";
    }
    public String getUrlWeb(){
        return "http://www.delfi.lt";
    }
    public String getName(){
        return name;
    }
    public String getText(){
        return text;
    }
    public String getPhoto(){
        Log.d(TAG, "getImageUrl: https://news.example" + photo);
        return "https://news.example" + photo;
    }

    public String getPublishDate() {
        // Both date getters return an empty string when no date was set, and format with the
        // device's default locale.
        if(publishDate==null){
            return "";
        }else {
            SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return dateFormatDate.format(publishDate);
        }
    }
    public String getPublishDateTime() {
        if(publishDate==null){
            return "";
        }else {
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            return dateFormatTime.format(publishDate);
        }
    };
}
