/*
 * Shows and hides a loading overlay on a BaseActivity by inflating fragment_loading_api into the
 * activity's content view. display can run at once or after a delay through a Handler created on
 * first use, and remove cancels any pending delayed display before taking the overlay off. One
 * LoaderListener registered through onDisplay is called when the loader is shown, or straight away
 * if it is already showing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;

public class Loader {
    private static final String TAG = "Loader";

    private static final int STATUS_NONE = 1;
    private static final int STATUS_DISPLAYING = 2;

    private int status;

    private View spinner;
    private final BaseActivity mActivity;

    private LoaderListener delayListener = null;
    private Handler delayHandler = null;

    public Loader(BaseActivity activity) {
        mActivity = activity;
        status = STATUS_NONE;
    }

    public void display() {
        Log.d(TAG, "Loader->display()");

        status = STATUS_DISPLAYING;
        // The listener is notified before the overlay view is inflated and added.
        if (delayListener != null) { Log.d(TAG, "delayListener != null"); delayListener.onDisplay(); } else Log.d(TAG, "delayListener == null");

        try {
            ViewGroup rootView = mActivity.findViewById(android.R.id.content);
            View loaderView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_loading_api, rootView, false);
            rootView.addView(loaderView);
            spinner = loaderView;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void displayDelayed(int _delay) {
        Log.d(TAG, "displayDelayed()");

        // Created on first use without a Looper argument, so delayed displays run on the thread
        // that first called displayDelayed.
        if (delayHandler == null) delayHandler = new Handler();
        delayHandler.postDelayed(Loader.this::display, _delay);
    }

    public void remove() {
        Log.d(TAG, "Loader->remove()");
        // A display still waiting for its delay is dropped too.
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);

        // get activity root view
        try {
            ViewGroup rootView = mActivity.findViewById(android.R.id.content);

            // Walks backwards so that removing a child does not shift the indices still to be
            // visited. Any child that contains a progressBar view is removed, including overlays
            // added by other Loader instances.
            for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
                View viewsChild = rootView.getChildAt(i);
                boolean theSpinnerView = (viewsChild.findViewById(R.id.progressBar) != null);
                if (theSpinnerView) {
                    rootView.removeView(viewsChild);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // if calling Loader.display() too early, the child views may not be inflated yet
    // in that case, we set an event listener so we can call stuff when loader shown
    public interface LoaderListener {
        public void onDisplay();
    }

    public void onDisplay(LoaderListener lListener) {
        delayListener = lListener;

        // remove never sets status back to STATUS_NONE, so a listener registered after a display
        // and a removal still fires at once.
        if (status ==  STATUS_DISPLAYING) {
            delayListener.onDisplay();
        }
    }


}
