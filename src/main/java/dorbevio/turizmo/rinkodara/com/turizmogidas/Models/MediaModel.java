/*
 * Represents one media item, identified by a media id and made of one or more MediaFileModel
 * language variants. A cache timestamp above zero marks the item as stored locally. The
 * constructor is private, so instances come from Builder, getEmptyMedia or fromFreshgunApi, and
 * build stamps the media id onto every file so their local names resolve. Lookups by language pick
 * the first matching file, and the type is either given or inferred from file extensions. Stored
 * files can be packed as OkHttp multipart parts for upload.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.RecordResponseModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PoiResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MediaModel extends MyObject {

    private static final String TAG = "MediaModel";
    /**
     * Type codes returned by getType and MediaFileModel.getType; 0 means unknown.
     */
    public static final int TYPE_FOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GPX = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int ERROR_NO_INTERNET = 1;
    public static final int ERROR_NO_PERMISSIONS = 2;
    public static final int ERROR_NULL = 3;
    public static final int ERROR_OTHER = 4;
    /**
     * Arguments accepted by setCached.
     */
    public static final int CACHE_NOW = 1;
    public static final int CACHE_REMOVE = 2;
    public static final String EXTENSION_GPX = "gpx";
    public static final String EXTENSION_MP3 = "mp3";

    private List<MediaFileModel> files = new ArrayList<>();
    private int mediaId;
    private boolean is360;
    private int type;
    private long cacheTimestamp; // more than zero if cached
    private static boolean permissionsBuilt = false;

    /**
     * The file list is stored as passed, not copied.
     */
    private MediaModel(int mediaId, long cacheTimestamp, boolean is360, List<MediaFileModel> mediaFiles, int type) {
        this.mediaId = mediaId;
        this.cacheTimestamp = cacheTimestamp;
        this.is360 = is360;
        this.files = mediaFiles;
        this.type = type;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        return null;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        return null;
    }

    /**
     * Loads media from the database.
     * @param mediaId integer
     * @return MediaModel
     */
    @Deprecated
    public static MediaModel byId(int mediaId) {

        MediaDao mediaDao = new MediaDao();
        return mediaDao.get(mediaId);
    }

    public static MediaModel getEmptyMedia() {
        // Has id 0, no files and type 0, so getFile and getAnyUrl return null for it.
        return new MediaModel(0, 0, false, new ArrayList<MediaFileModel>(), 0);
    }

    public void debug(String TAG) {
        Log.d(TAG, "--------------------------");
        Log.d(TAG, "debug() mediaId: " + this.getId());
        Log.d(TAG, "total files: " + this.getFiles().size());
        for (MediaFileModel file : this.getFiles()) {
            Log.d(TAG, "* [" + file.getLang() + "]: " + file.getExternalUrl());
        }
        Log.d(TAG, "--------------------------");
    }

    @Override
    public int getId() {
        return mediaId;
    }

    public long getCacheTimestamp() {
        return cacheTimestamp;
    }

    public boolean isCached() {
        return cacheTimestamp > 0;
    }

    public boolean is360() {
        return is360;
    }

    public int getType() {

        // An explicit type above zero wins. Otherwise every file is checked and the last one with
        // a known type decides: files photo.png then talk.mp3 give TYPE_AUDIO (4). The result is
        // kept in the field, but while it stays 0 the files are scanned again on each call.
        if (type > 0) {
            return type;
        }

        for (MediaFileModel file : getFiles()) {
            if (file.getType() > 0) {
                type = file.getType();
            }
        }

        return this.type;
    }

    /**
     * Other action values are ignored. Only this timestamp changes; each file's own cached flag,
     * which getAnyUrl relies on, keeps the value it was constructed with.
     */
    public void setCached(int cacheAction) {
        if (cacheAction == CACHE_NOW) {
            this.cacheTimestamp = System.currentTimeMillis();
        } else if (cacheAction == CACHE_REMOVE) {
            this.cacheTimestamp = 0;
        }
    }

    public List<MediaFileModel> getFiles() {
        return files;
    }

    public MediaFileModel getFile() {
        return getFile(null);
    }

    public MediaFileModel getFile(String lang) {
        // A null lang returns the first file; otherwise the first exact match is returned, with no
        // fallback to files tagged "any", and null if none matches.
        for (MediaFileModel f: files) {
            if (f.getLang().equals(lang) || lang == null) {
                return f;
            }
        }
        return null;
    }

    public String getExternalUrl(String lang) {
        // Returns null when no file matches; the lookup runs a second time to read the URL.
        if (getFile(lang) == null) {
            return null;
        }
        return getFile(lang).getExternalUrl();
    }

    public String getExternalUrl() {
        return getExternalUrl(null);
    }

    public String getAnyUrl() {
        // Uses the first file, whatever its language.
        if (getFile() == null) {
            return null;
        }
        return getFile().getAnyUrl();
    }

    public String getLocalPath() {
        // Requires a cache timestamp above zero and at least one file; the path returned belongs
        // to the first file.
        if (! isCached()) {
            Log.e(TAG, "File not cached before accessing local path");
            return null;
        }
        return getFile().getLocalPath();
    }

    /**
     * Sukuria Retrofit tipo Part objektu saraša
     */
    public List<MultipartBody.Part> getFilesMultipartParts() {

        Log.d(TAG, "getAudioMultipartParts()");

        List<MultipartBody.Part> parts = new ArrayList<>();

        // Each file is read from its local path, so every file must have been stored and carry a
        // media id. The form field name is the file's language and the file name follows
        // getLocalFileName, such as field "en" with name "12_en.mp3". Every part is labelled
        // audio, whatever the file type.
        for (MediaFileModel file : getFiles()) {

            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("audio/*"), new File(file.getLocalPath()));

            String fileName = file.getLocalFileName();

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part part = MultipartBody.Part.createFormData(file.getLang(), fileName, requestFile);

            parts.add(part);
        }

        return parts;
    }

    /**
     * Collects the ids in list order.
     */
    public static ArrayList<Integer> toIntList(List<MediaModel> list) {
        ArrayList<Integer> arr = new ArrayList<>();
        for (MediaModel model : list) {
            arr.add(model.getId());
        }
        return arr;
    }

    public static class Builder {

        /**
         * Language tag for files added without one.
         */
        private static final String LANG_ANY = "any";

        private boolean is360 = false;
        private List<MediaFileModel> files = new ArrayList<>();
        private int type = 0;
        private int mediaId = 0;
        private long cachedTimestamp = 0;

        public Builder setId(int id) {
            this.mediaId = id;
            return this;
        }

        public Builder setIs360(boolean is360) {
            this.is360 = is360;
            return this;
        }

        public Builder setCachedTimestamp(long cached) {
            this.cachedTimestamp = cached;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Empty URLs are skipped. The extension is left null, so MediaFileModel takes it from the
         * URL.
         */
        public Builder addFile(String fileUrl) {
            if (Utils.isEmpty(fileUrl)) {
                return this;
            }
            files.add(new MediaFileModel(fileUrl, null, LANG_ANY, false));
            return this;
        }

        public Builder addFile(String fileUrl, String extension) {
            if (Utils.isEmpty(fileUrl)) {
                return this;
            }
            files.add(new MediaFileModel(fileUrl, extension, LANG_ANY, false));
            return this;
        }

        /**
         * Adds one file for each language in the response, each with no URL or extension.
         */
        public Builder addFile(RecordResponseModel response) {
            for (RecordResponseModel.Lang aFile: response.getFiles()) {
                files.add(new MediaFileModel(null, null, aFile.lang, false));
            }
            return this;
        }

        /**
         * Unlike addFile, this does not skip an empty URL.
         */
        public Builder addFileForLang(String fileUrl, String extension, String lang) {
            files.add(new MediaFileModel(fileUrl, extension, lang, false));
            return this;
        }

        public Builder addFiles(List<MediaFileModel> preparedFiles) {
            files.addAll(preparedFiles);
            return this;
        }

        /**
         * @return MediaModel
         */
        public MediaModel build() {

            // set media id
            for (MediaFileModel file : files) {
                // Stamps the final id onto every file, including files added through addFiles, so
                // their local file names resolve.
                file.setMediaId(mediaId);
            }

            // The builder's own list is handed over, so files added to this builder after build
            // also show up in the built model.
            return new MediaModel(mediaId, cachedTimestamp, is360, files, type);
        }
    }

    public static MediaModel fromFreshgunApi(List<PoiResponse.AudioEntry> freshgunAudioEntries) {


        // Null input gives null.
        if (freshgunAudioEntries == null) {
            return null;
        }

        Builder builder = new Builder();

        boolean hasFiles = false;
        // Every entry is added, even one with an empty URL. The model is returned only if at least
        // one URL is non-empty: entries lt with "" and en with a URL give a two-file model, while
        // all-empty entries or an empty list give null. The id stays 0.
        for (PoiResponse.AudioEntry entry: freshgunAudioEntries) {
            if (!Utils.isEmpty(entry.url)) {
                hasFiles = true;
            }
            builder.addFileForLang(entry.url, null, entry.lang);
        }

        if (hasFiles) {
            return builder.build();
        }

        return null;

    }

}
