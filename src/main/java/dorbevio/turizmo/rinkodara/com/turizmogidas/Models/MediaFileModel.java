/*
 * Describes one language variant of a media item: its remote URL, file extension, language code
 * and whether a local copy is expected. The extension is either given or taken from the end of the
 * URL, and it decides the media type through getType. Lists of these are stored as JSON strings
 * through decodeJsonList and encodeJsonList, using the keys url, lang and ext. The local file name
 * combines the owning media id, the language and the extension, so setMediaId must be called
 * before a local path, file name or cached URL is requested.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.net.Uri;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileModel {

    private static final String TAG = "MediaFileModel";

    private final String url;
    private String extension;
    private final String lang;
    private Integer mediaId = null;
    /**
     * Fixed at construction; getAnyUrl uses it to choose the local path over the external URL.
     */
    private boolean isCached = false;

    /**
     * A null url or lang is only logged, and the object is still built. isCached is unboxed, so it
     * must not be null.
     */
    MediaFileModel(String url, String extension, String lang, Boolean isCached) {
        if (url == null || lang == null) {
            Log.e(TAG, "url and lang should not be null");
        }
        this.url = url;
        this.extension = extension;
        this.lang = lang;
        this.isCached = isCached;
    }

    public String getLang() {
        return lang;
    }

    public String getExternalUrl() {
        return url;
    }

    public String getExtension() {
        // A given extension is returned as it is, even an empty string.
        if (this.extension != null) {
            return this.extension;
        }

        // Without a given extension, the URL must not be null, since equals is called on it.
        if (getExternalUrl().equals("")) {
            return "";
        }

        Pattern pattern = Pattern.compile("([^.]{1,5}+)$");
        Matcher matcher = pattern.matcher(getExternalUrl());
        if (matcher.find()) {
            this.extension = matcher.group();
        }

        // When nothing matches, for example with a URL ending in a dot, this logs and returns an
        // empty string without storing it, so the regex runs again on the next call.
        if (this.extension == null || this.extension.length() <= 0) {
            Log.e(TAG, "Cant find extension for URL: " + getExternalUrl());
            return "";
        }

        return this.extension;
    }

    public int getType() {
        String extension = getExtension();
        // Matching is case sensitive, so "JPG" falls to the default. 0 means unknown, which
        // MediaModel.getType skips when it picks a type.
        switch (extension) {
            case "png":
            case "jpg":
            case "jpeg":
                return MediaModel.TYPE_FOTO;
            case "mp3":
                return MediaModel.TYPE_AUDIO;
            case "mp4":
                return MediaModel.TYPE_VIDEO;
            case MediaModel.EXTENSION_GPX:
                return MediaModel.TYPE_GPX;
            default:
                return 0;
        }
    }

    /**
     * Returns an empty list for empty input. If the array is malformed or an entry lacks url, lang
     * or ext, the JSONException is logged and the entries parsed before it are returned.
     * cacheTimestamp is unboxed and must not be null; any value above zero marks every file as
     * cached. Media ids are not set here.
     */
    public static List<MediaFileModel> decodeJsonList(String json, Long cacheTimestamp) {

        List<MediaFileModel> mediaFiles = new ArrayList<>();

        if (Utils.isEmpty(json)) {
            return mediaFiles;
        }

        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mediaEntry = jsonArray.getJSONObject(i);

                String lang = mediaEntry.getString("lang");
                String url = mediaEntry.getString("url");
                String extension = mediaEntry.getString("ext");

                MediaFileModel file = new MediaFileModel(url, extension, lang, cacheTimestamp > 0);
                mediaFiles.add(file);
            }
        } catch (JSONException e) {
            Log.e(TAG, "decodeJsonList() converting JSON [" + json + "] to mediaFileList failed: " + e.getMessage());
            e.printStackTrace();
        }

        return mediaFiles;
    }


    /**
     * Writes the same three keys that decodeJsonList reads. ext comes from getExtension, so an
     * extension taken from the URL is stored explicitly. A JSON failure returns an empty string.
     */
    public static String encodeJsonList(List<MediaFileModel> mediaFiles) {
        try {
            JSONArray jsonFiles = new JSONArray();
            for (MediaFileModel file : mediaFiles) {
                JSONObject fileJson = new JSONObject();
                fileJson.put("url", file.getExternalUrl());
                fileJson.put("lang", file.getLang());
                fileJson.put("ext", file.getExtension());
                jsonFiles.put(fileJson);
            }

            return jsonFiles.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Error converting list to json: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    public String getLocalPath() {
        // The path is the external files directory, a slash, then getLocalFileName.
        String external = App.getExternalFilesDir();
        return external + "/" + getLocalFileName();
    }

    public String getLocalFileName() {
        // For media id 12, lang "en" and extension "mp3" this gives "12_en.mp3"; before setMediaId
        // is called, the id part reads "null".
        return getMediaId() + "_" + this.getLang() + "." + this.getExtension();
    }

    private Integer getMediaId() {
        if (this.mediaId == null) {
            Log.e(TAG, "Media ID not set");
            return null;
        }

        return this.mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public Uri getUri() {

        Uri uri;
        try {
            // Any exception while parsing is logged and turned into a null result.
            uri = Uri.parse(getAnyUrl());
        } catch (Exception e) {
            Log.e(TAG, "Error parsing " + getAnyUrl());
            uri = null;
            e.printStackTrace();
        }

        return uri;
    }

    public String getAnyUrl() {
        if (isCached) {
            return getLocalPath();
        } else {
            return getExternalUrl();
        }
    }
}
