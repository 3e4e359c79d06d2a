/*
 * Turns drawables found by name at run time into Mapbox marker icons, each in a normal and an
 * active state. MyIcon resolves both names and renders each drawable through an off-screen
 * TextView into a bitmap with the static generateIcon. For route POIs it prints the sequence
 * number on top. The manager caches MyIcon objects per category id and per sequence number, and
 * lazily builds single route, default and event icons. Category lookups fall back to the default
 * icon when either state's drawable is missing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Use getInstance() to get an instance.
 * Icons are drawn on-the-fly from drawables named "mp_<name>" and "mp_<name>_active".
 */

public class IconManager {

    private static final String TAG = "IconManager";
    private static IconManager instance;

    /**
     * State values for getIcon and icon generation; any value other than STATE_ACTIVE is treated
     * as normal.
     */
    public static final int  STATE_NORMAL = 0;
    public static final int  STATE_ACTIVE = 1;

    private Context mContext;
    private IconFactory mIconFactory;
    /**
     * Icons by category id; an id whose drawables are missing maps to the shared default icon.
     */
    private Map<Integer, MyIcon> categoryIcons = new HashMap<>();
    /**
     * Icons by route sequence number, stored even when their drawables were not found.
     */
    private Map<Integer, MyIcon> routePoiIcons = new HashMap<>();
    private MyIcon defaultIcon = null;
    private MyIcon routeIcon = null;
    private MyIcon eventIcon;
    private CategoryDao cDao = new CategoryDao();

    /**
     * Each call builds a new manager with empty caches and replaces the static instance, so icons
     * are reused only through the returned object.
     */
    public static IconManager getInstance(Context context) {
        instance = new IconManager();
        instance.mContext = context;
        instance.mIconFactory = IconFactory.getInstance(context);
        return instance;
    }

    /**
     * Pair of icons for one marker; type decides whether a number is drawn, and number stays -1
     * for category icons.
     */
    public class MyIcon {
        private Icon iconNormal = null;
        private Icon iconActive = null;
        final private static int TYPE_ROUTE_POI = 1;
        final private static int TYPE_POI_CAT = 2;
        private int type;
        private String iconName;
        private int number = -1;

        MyIcon(int number) {
            Log.d(TAG , "MyIcon(" + number +") number");
            // Every route POI shares the route_poi drawables and only the printed number differs,
            // so sequence 3 renders "3" over mp_route_poi and mp_route_poi_active.
            type = TYPE_ROUTE_POI;
            this.iconName = "route_poi";
            this.number = number;
            generateIcon(STATE_ACTIVE);
            generateIcon(STATE_NORMAL);
        }

        MyIcon(String iconName) {
            Log.d(TAG , "MyIcon(" + iconName + ") string");
            type = TYPE_POI_CAT;
            this.iconName = iconName;

            generateIcon(STATE_ACTIVE);
            generateIcon(STATE_NORMAL);
        }

        /**
         * True only when both state drawables were found; getIcon returns null for a state whose
         * drawable was missing.
         */
        public boolean exists() {
            return (iconNormal != null) && (iconActive != null);
        }

        private String getFileName(int state) {
            // For iconName "event" this gives "mp_event_active" in the active state and "mp_event"
            // otherwise.
            return  "mp_" + iconName + getStateSuffix(state);
        }

        private void generateIcon(int state) {
            // getIdentifier returns 0 when no drawable has that name, hence the positive check
            // below.
            int drawableId = mContext.getResources().getIdentifier(
                    getFileName(state), "drawable", mContext.getPackageName());

            if (drawableId > 0) {
                TextView viewMarker = new TextView(mContext);

                if (type == TYPE_ROUTE_POI) {
                    // Only route POI icons carry a number; category icons are the bare drawable.
                    addTextToView(viewMarker, number, state);
                }

                // The drawable becomes the TextView background, so the measured bitmap size takes
                // the drawable into account as well as any text.
                viewMarker.setBackgroundResource(drawableId);
                Bitmap bitmapMarker = IconManager.generateIcon(viewMarker);
                Icon icon = mIconFactory.fromBitmap(bitmapMarker);

                if (state == STATE_ACTIVE) {
                   iconActive = icon;
                } else {
                   iconNormal = icon;
                }
            } else {
                // On a miss, the icon for this state stays null, which makes exists() false.
                Log.e(TAG, "MyIcon.generateIcon(): drawable " + "for [" + getFileName(state) + "] not found");
            }
        }

        private void addTextToView(TextView txt, int number, int state) {

            int colorId = (state == STATE_ACTIVE) ? R.color.map_marker_text_active : R.color.map_marker_text_normal;

            int textColor = mContext.getResources().getColor(colorId);

            // Padding values are pixels; the top offset nudges the number down, and disabling font
            // padding removes the font's extra space above and below the text.
            txt.setPadding(0, 10, 0, 0); // to fit text in the middle of icon
            txt.setIncludeFontPadding(false);

            //text settings
            txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txt.setTextColor(textColor);
            txt.setText(String.valueOf(number));
        }

        // for Mapbox
        public Icon getIcon(int state) {
            return (state == STATE_ACTIVE) ? iconActive : iconNormal;
        }

        private String getStateSuffix(int state) {
            return (state == STATE_ACTIVE) ? "_active" : "";
        }
    } // class MyIcon

    public MyIcon getPoiCategoryMyIcon(int catId) {

        // On a miss, the category is fetched through cDao by id and its icon name is used; both
        // branches store an entry, so the get below returns a non-null MyIcon and later calls for
        // the same id skip the lookup and the error log.
        if (!categoryIcons.containsKey(catId)) {
            // miss

            MyIcon myIcon = new MyIcon(cDao.get(catId).getIconName());

            // if category icon exists, add to categoryIcons
            if (myIcon.exists()) {
                categoryIcons.put(catId, myIcon);
            } else {
                categoryIcons.put(catId, getDefaultIcon());
                Log.e(TAG, "Not found icon for (" + catId + "). Applying default icon" );
            }
        }

        return categoryIcons.get(catId);
    }

    public MyIcon getRoutePoiMyIcon(int routeSequenceNumber) {

        Log.d(TAG, "getRoutePoiMyIcon() sequenceNumber: " + routeSequenceNumber);
        // Built once per sequence number and stored without checking exists(), so a missing
        // route_poi drawable is logged only on the first request, and that icon's getIcon returns
        // null afterwards.
        if (!routePoiIcons.containsKey(routeSequenceNumber)) {
            MyIcon myIcon = new MyIcon(routeSequenceNumber);
            routePoiIcons.put(routeSequenceNumber, myIcon);
        }
        return routePoiIcons.get(routeSequenceNumber);
    }

    public Icon getRouteIcon(int state) {
        Log.d(TAG, "getRouteIcon()");
        // Built on first use; returns null for a state whose route drawable was not found.
        if (routeIcon == null) {
            routeIcon = new MyIcon("route");
        }
        return routeIcon.getIcon(state);
    }

    public MyIcon getDefaultIcon() {

        // Built on first use and shared by every category that lacks its own drawables.
        if (defaultIcon == null) {
            Log.d(TAG, "getDefaultIcon(): requesting to generate");
            defaultIcon = new MyIcon("default");
        }

        return defaultIcon;
    }

    public MyIcon getEventIcon() {
        if (eventIcon == null) {
            eventIcon = new MyIcon("event");
        }

        return eventIcon;
    }
    /**
     * Renders a view that is not attached to any window, so measure and layout must be called by
     * hand before drawing.
     */
    public static Bitmap generateIcon(final View v) {

        //View.MeasureSpec.UNSPECIFIED - any size value is allowed with this mode. here we set it to 0
        {
            // UNSPECIFIED lets the view pick its own size; the 0 passed as size is ignored in this
            // mode.
            int spec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
            v.measure(spec, spec);
        }

        final int width =  v.getMeasuredWidth();
        final int height = v.getMeasuredHeight();

        // sets the bounds of the view to its measured size
        v.layout(0, 0, width, height);
        // createBitmap throws if either measured dimension is 0; erasing to transparent keeps the
        // area outside the drawn drawable see-through.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        return bitmap;
    }
}
