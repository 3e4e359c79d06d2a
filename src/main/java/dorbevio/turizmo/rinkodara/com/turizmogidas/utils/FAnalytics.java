package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

import timber.log.Timber;

/**
 * Usage events. No analytics service is linked into this build, so the events go to the log.
 */
public class FAnalytics {

    /**
     * The context is not used here. Events go to the log under the tag FAnalytics.
     */
    public static void logSelectLanguage(Context context, String langTag) {
        Timber.tag("FAnalytics").i("select_language: %s", langTag);
    }

    public static void logOpenList(Context context, String listName) {
        Timber.tag("FAnalytics").i("open_list: %s", listName);
    }

    public static void logOpenListItem(Context context, String itemName, String listName) {
        Timber.tag("FAnalytics").i("open_list_item: %s / %s", listName, itemName);
    }
}
