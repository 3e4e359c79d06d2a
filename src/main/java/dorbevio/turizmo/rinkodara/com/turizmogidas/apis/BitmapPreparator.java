package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;

/**
 * Gets a photo (e.g. a 360 panorama) as a Bitmap: downloads it to the cache if needed, then decodes
 * it off the main thread. The listener is called on the main thread; onError gets a
 * MediaModel.ERROR_* code (1 = no internet).
 */
public class BitmapPreparator {

    public interface OnBitmapPreparedListener {
        void onPrepared(Bitmap bitmap);

        void onError(int errorCode);
    }

    private final MediaModel media;
    private final OnBitmapPreparedListener listener;

    public BitmapPreparator(MediaModel media, OnBitmapPreparedListener listener) {
        this.media = media;
        this.listener = listener;
    }

    public void prepare() {
        // Checked here because the single-media builder drops a null media and reports success
        // with an empty list, where cached.get(0) would throw. This error arrives on the caller's
        // thread.
        if (media == null) {
            listener.onError(MediaModel.ERROR_NULL);
            return;
        }
        new CacheController.Builder(media)
                .setSuccessCallback(cached -> decode(cached.get(0).getLocalPath()))
                .setFinishCallback(errorCode -> {
                    // Finish also arrives with 0 after success; only positive codes are errors,
                    // and decode failures are reported from decode().
                    if (errorCode > 0) listener.onError(errorCode);
                })
                .build()
                .cache();
    }

    private void decode(String path) {
        Handler main = new Handler(Looper.getMainLooper());
        // Decoding runs on its own thread so a large photo does not block the main thread; a null
        // path or an undecodable file ends in ERROR_OTHER.
        new Thread(() -> {
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            main.post(() -> {
                if (bitmap != null) listener.onPrepared(bitmap);
                else listener.onError(MediaModel.ERROR_OTHER);
            });
        }).start();
    }
}
