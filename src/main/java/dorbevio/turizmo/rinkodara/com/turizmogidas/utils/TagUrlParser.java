package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagUrlParser {
    private static String TAG = "TagUrlParser";
    private static final String TYPE_POI = "p";
    private static final String TYPE_ROUTE = "r";

    // table of objects
    public static final int GTYPE_TOURISM_PAGE = 1;
    public static final int GTYPE_GAME_TAG = 2;
    public static final int GTYPE_EXTERNAL_URL = 3;

    /**
     * 0 means not recognised; the constructor changes it only to GTYPE_TOURISM_PAGE or
     * GTYPE_EXTERNAL_URL.
     */
    private Integer generalType = 0;

    private String url;
    private String type;
    private Integer itemId;

    private String externalUrl;

    public TagUrlParser(String rawStr) {
        Log.d(TAG, "parse(): "+rawStr);

        // QR link of this app's website: <host>/qr/<type><id>
        Pattern pDetail = Pattern.compile( "(https://tourguide-api.example)\\/qr\\/(.)([0-9]+)");

        Matcher matcher = pDetail.matcher(rawStr);
        // find is not anchored, so the link may appear anywhere in the string. A run of digits too
        // large for an int makes Integer.valueOf throw NumberFormatException out of the
        // constructor.
        if (matcher.find()) {
            Log.d(TAG, "RASTAS bendras: " + matcher.group());
            Log.d(TAG, "RASTAS url: " + matcher.group(1));
            Log.d(TAG, "RASTAS type: " + matcher.group(2));
            Log.d(TAG, "RASTAS itemId: " + matcher.group(3));

            url = matcher.group(1);
            type = matcher.group(2);
            itemId = Integer.valueOf(matcher.group(3));

            // A /qr/ link whose type is neither p nor r leaves the type at 0, so the check below
            // treats it as an external URL and it opens in a browser.
            if (type.equals("p") || type.equals("r")) {
                generalType = GTYPE_TOURISM_PAGE;
                Log.d(TAG, "VALID TOURISM PAGE: "+type);
            }
        }

        // if it is not a network page url, maybe a link?
        if (generalType == 0) {
            String externLink = String.valueOf(rawStr);
            Pattern pWww = Pattern.compile("^www[.]");

            Matcher m = pWww.matcher(rawStr);
            if (m.find()) {
                externLink = "http://"+externLink;
            }

            // URLUtil.isNetworkUrl accepts only http and https links, so plain text such as a
            // place name leaves generalType at 0.
            boolean isNetworkResource = URLUtil.isNetworkUrl(externLink);
            if (isNetworkResource) {
                Log.d(TAG, "VALID URL");
                externalUrl = externLink;
                generalType = GTYPE_EXTERNAL_URL;
            }
        }
    }

    public Intent getIntent(Context context) {
        Log.d(TAG, "getIntent() for "+generalType);

        Intent intent = null;

        switch(generalType) {
            case GTYPE_TOURISM_PAGE:
                // QR CODE LINK FROM THIS APP'S WEBSITE - OPEN ACTIVITY
                Log.d(TAG, "Scanned URL is from this app, opening activity");

                if (type.equals(TYPE_POI)) {
                    intent = PoisnewDetailActivity.newInstance(context, itemId);

                } else if (type.equals(TYPE_ROUTE)) {
                    intent = RoutesnewActivity.newInstance(context, "routeClick", itemId, -1);
                }

                break;

            case GTYPE_EXTERNAL_URL:
                // SCANNED A LINK OF SOME EXTERNAL WEBPAGE
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(externalUrl));
                intent = browserIntent;
                break;

        }

        return intent;
    }

    public int getGeneralType() {
        return generalType;
    }
}
