/*
 * Makes media files available on disk. cache() picks the media whose files are not all present,
 * checks the network and storage, downloads the missing files on a shared worker pool and marks
 * each media cached in the database; removeCache() deletes the files and clears the flag. A
 * Builder collects the media and optional callbacks, which the controller reads when it runs.
 * Callbacks are posted to the main thread in this order: started, progress per media, then success
 * and finish(0), or a dialog, error and finish(code).
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.StringRes;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads media files to their local paths (MediaFileModel.getLocalPath) and marks the media as
 * cached in the database, or deletes them again. Downloads run on a worker thread; every callback
 * runs on the main thread: started, progress per media, then success (all media cached) and
 * finish (0 or a MediaModel.ERROR_* code), or error and finish.
 */
public class CacheController {

    private static final String TAG = "CacheController";
    /**
     * Cached pool shared by all controllers, so several cache runs can download at once, each on
     * its own thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Every listener call goes through this handler, so callbacks may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SuccessListener {
        void onSuccess(List<MediaModel> cached);
    }

    public interface ProgressListener {
        void onProgress(int current, float progress);
    }

    public interface FinishListener {
        void onFinish(int errorCode);
    }

    private final Builder b;

    private CacheController(Builder builder) {
        this.b = builder;
    }

    /** 0 when files can be downloaded, otherwise MediaModel.ERROR_NO_INTERNET or ERROR_NO_PERMISSIONS. */
    public static int isCachingPossible() {
        // The network is checked first, so with no network and an unwritable folder the result is
        // ERROR_NO_INTERNET.
        if (!InternetState.isNetworkAvailable(App.getAppContext())) return MediaModel.ERROR_NO_INTERNET;
        File dir = new File(App.getExternalFilesDir());
        // By operator precedence this reads (not a directory and cannot be created) or not
        // writable.
        if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) return MediaModel.ERROR_NO_PERMISSIONS;
        return 0;
    }

    public void cache() {
        // Only media that are not fully stored are downloaded, but the success listener still
        // receives the whole builder list.
        List<MediaModel> missing = new ArrayList<>();
        for (MediaModel media : b.media) {
            if (!isStored(media)) missing.add(media);
        }
        // Nothing to fetch: success and finish(0) are sent without the started callback and
        // without needing a network.
        if (missing.isEmpty()) {
            // Posting, even here, makes callbacks arrive after cache() returns, as on the download
            // path.
            mainHandler.post(() -> succeed());
            return;
        }
        // Network and storage are checked only once something must actually be downloaded.
        int possible = isCachingPossible();
        if (possible != 0) {
            mainHandler.post(() -> fail(possible));
            return;
        }
        mainHandler.post(() -> {
            if (b.started != null) b.started.run();
        });
        executor.execute(() -> {
            // Created inside the worker task, so the database updates below run off the main
            // thread.
            MediaDao dao = new MediaDao();
            int done = 0;
            for (MediaModel media : missing) {
                try {
                    for (MediaFileModel file : media.getFiles()) {
                        // Files without an external URL are skipped, and each downloaded file
                        // replaces whatever is at its local path.
                        if (file.getExternalUrl() != null) download(file.getExternalUrl(), new File(file.getLocalPath()));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Download of media " + media.getId() + " failed", e);
                    // The first failing media stops the run: media finished before it stay marked
                    // cached, while it and all later media are left unmarked.
                    mainHandler.post(() -> fail(MediaModel.ERROR_OTHER));
                    return;
                }
                media.setCached(MediaModel.CACHE_NOW);
                // Media without a positive id are flagged only in memory, not written to the
                // database.
                if (media.getId() > 0) dao.update(media);
                // Progress is a percentage of the missing media: with 4 missing, the second one
                // finished gives onProgress(2, 50.0).
                final int current = ++done;
                mainHandler.post(() -> {
                    if (b.progress != null) b.progress.onProgress(current, current * 100f / missing.size());
                });
            }
            mainHandler.post(() -> succeed());
        });
    }

    /** Deletes the local files of the media and marks them as not cached. */
    public void removeCache() {
        // Runs entirely on the calling thread, file deletion and database updates included.
        MediaDao dao = new MediaDao();
        for (MediaModel media : b.media) {
            for (MediaFileModel file : media.getFiles()) {
                // Only files with an external URL are deleted, matching the files cache()
                // downloads; a failed delete is ignored.
                if (file.getExternalUrl() != null) new File(file.getLocalPath()).delete();
            }
            // The flag and the database row change only for media currently marked cached.
            if (media.isCached()) {
                media.setCached(MediaModel.CACHE_REMOVE);
                if (media.getId() > 0) dao.update(media);
            }
        }
    }

    private static boolean isStored(MediaModel media) {
        // A media counts as stored only if it is flagged cached and every downloadable file
        // exists, so a flagged media with a deleted file is downloaded again.
        if (!media.isCached()) return false;
        for (MediaFileModel file : media.getFiles()) {
            if (file.getExternalUrl() != null && !new File(file.getLocalPath()).isFile()) return false;
        }
        return true;
    }

    private static void download(String url, File target) throws IOException {
        // Data is streamed into a sibling .part file and renamed at the end, so an interrupted
        // download leaves no partial file under the name isStored checks.
        File part = new File(target.getPath() + ".part");
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply or a missing body becomes an IOException, which fails the whole
            // cache run.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
        }
        // A failed rename is reported as an IOException as well.
        if (!part.renameTo(target)) throw new IOException("Cannot write " + target);
    }

    private void succeed() {
        // The listener gets the full builder list, including media that were already stored.
        if (b.success != null) b.success.onSuccess(b.media);
        if (b.finish != null) b.finish.onFinish(0);
    }

    private void fail(int errorCode) {
        // Picks the builder message for the code; a message never set is 0, and no dialog is then
        // shown.
        int message = errorCode == MediaModel.ERROR_NO_INTERNET ? b.noInternetMsg
                : errorCode == MediaModel.ERROR_NO_PERMISSIONS ? b.noReadPermissionMsg : b.errorMsg;
        // The dialog is skipped when no activity was given or the activity is finishing or
        // destroyed.
        if (b.activity != null && message != 0 && !b.activity.isFinishing() && !b.activity.isDestroyed()) {
            new AlertDialog.Builder(b.activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
        // Order of the failure callbacks: refusePermission (only for ERROR_NO_PERMISSIONS), then
        // error, then finish.
        if (errorCode == MediaModel.ERROR_NO_PERMISSIONS && b.refusePermission != null) b.refusePermission.run();
        if (b.error != null) b.error.run();
        if (b.finish != null) b.finish.onFinish(errorCode);
    }

    public static class Builder {
        /**
         * The builder's own list, filled from the caller's list and shared with the built
         * controller.
         */
        private final List<MediaModel> media = new ArrayList<>();
        private Runnable started, error, refusePermission;
        private ProgressListener progress;
        private SuccessListener success;
        private FinishListener finish;
        /**
         * 0 means unset for each of these messages.
         */
        @StringRes
        private int noInternetMsg, noReadPermissionMsg, errorMsg;
        private Activity activity;

        /** Null lists and null entries are skipped. */
        public Builder(List<MediaModel> mediaList) {
            if (mediaList != null) media.addAll(mediaList);
            // Removing a singleton of null drops every null entry, so Builder((MediaModel) null)
            // gives an empty list, and cache() then succeeds at once.
            media.removeAll(Collections.singleton(null));
        }

        public Builder(MediaModel media) {
            this(Collections.singletonList(media));
        }

        public Builder setStartedCallback(Runnable started) {
            this.started = started;
            return this;
        }

        public Builder setProgressCallback(ProgressListener progress) {
            this.progress = progress;
            return this;
        }

        public Builder setSuccessCallback(SuccessListener success) {
            this.success = success;
            return this;
        }

        public Builder setFinishCallback(FinishListener finish) {
            this.finish = finish;
            return this;
        }

        public Builder setErrorCallback(Runnable error) {
            this.error = error;
            return this;
        }

        public Builder setRefusePermissionCallback(Runnable refusePermission) {
            this.refusePermission = refusePermission;
            return this;
        }

        public Builder setNoInternetMsg(@StringRes int noInternetMsg) {
            this.noInternetMsg = noInternetMsg;
            return this;
        }

        public Builder setNoReadPermissionMsg(@StringRes int noReadPermissionMsg) {
            this.noReadPermissionMsg = noReadPermissionMsg;
            return this;
        }

        public Builder setErrorMsg(@StringRes int errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        /** Failures are then also shown in a dialog over this activity. */
        public Builder displayErrorDialogs(Activity activity) {
            this.activity = activity;
            return this;
        }

        public CacheController build() {
            return new CacheController(this);
        }
    }
}
