package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.PreferencesKeys;

/** Opens in the browser the page where individual routes are ordered (a link the routes data brings). */
public class IndividualRoutesLinkOpener {

    public void open(Context context) {
        String link = PreferenceManager.getDefaultSharedPreferences(context).getString(PreferencesKeys.INDIVIDUAL_ROUTES_ORDER_LINK, null);
        // An empty link opens nothing.
        if (Utils.isEmpty(link)) return;
        // NEW_TASK is needed because the context may not be an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
