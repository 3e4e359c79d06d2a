/*
 * Static, stateless helpers used across the app. They cover blank-string checks, comma-separated
 * id lists, number and distance formatting, HTML-to-text, camera and sensor checks, travel-type
 * icons, a maps intent, timestamps, screen metrics and date display. Methods that need a Context
 * take one as a parameter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    public static Context getContext() {
        return App.getAppContext();
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty: "  " gives true.
        return s == null || s.trim().isEmpty();
    }

    public static int yesOrGone(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /** "1,2,3" -> [1, 2, 3]; the inverse of intArrayToString and integerListToString. */
    public static List<Integer> stringToIntgerList(String s) {
        List<Integer> list = new ArrayList<>();
        if (s == null) return list;
        for (String part : s.split(",")) {
            // Blank parts are skipped: "1,,2 " gives [1, 2]. A non-numeric part throws
            // NumberFormatException.
            if (!part.trim().isEmpty()) list.add(Integer.valueOf(part.trim()));
        }
        return list;
    }

    public static String intArrayToString(int[] ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            // A comma goes before every id but the first: [4, 5] gives "4,5". A null or empty
            // array gives "".
            for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    public static String integerListToString(List<Integer> ids) {
        return intArrayToString(IntegerToInt(ids));
    }

    public static int[] IntegerToInt(List<Integer> list) {
        // A null list gives an empty array, so integerListToString returns "".
        if (list == null) return new int[0];
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i);
        return result;
    }

    /** Metres as "850 m" or "1.5 km"; empty for 0 or less. */
    public static String formatDistance(Number meters) {
        // A null value throws here, before any formatting.
        return PrettyDistance.getString(meters.doubleValue(), 1, false);
    }

    /** Rounds to the given number of decimals, or to the nearest half when roundToHalf is set. */
    public static double toPrecision(double value, int precision, boolean roundToHalf) {
        // Half rounding ignores precision: 2.3 doubles to 4.6, rounds to 5 and halves to 2.5.
        if (roundToHalf) return Math.round(value * 2) / 2.0;
        double scale = Math.pow(10, precision);
        // With precision 2, 3.14159 scales to 314.159, rounds to 314 and gives 3.14.
        return Math.round(value * scale) / scale;
    }

    /** 2.0 -> "2", 2.5 -> "2.5". */
    public static String getCleanNumber(double value) {
        // Whole values go through long to drop the ".0": 2.0 gives "2".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public static String extras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Gives "{}" without an intent or extras; otherwise output looks like "{a=1; b=x; }", with
        // a trailing separator.
        if (extras == null) return "{}";
        StringBuilder sb = new StringBuilder("{");
        for (String key : extras.keySet()) sb.append(key).append('=').append(extras.get(key)).append("; ");
        return sb.append('}').toString();
    }

    public static boolean checkCameraSensor(Context context, boolean showMsg) {
        // FEATURE_CAMERA_ANY is true for any front, back or external camera.
        boolean has = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!has && showMsg) Toast.makeText(context, R.string.error_no_camera, Toast.LENGTH_LONG).show();
        return has;
    }

    public static boolean checkMagneticfieldSensor(Context context, boolean showMsg) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager counts as having no magnetic sensor.
        boolean has = sm != null && sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        if (!has && showMsg) Toast.makeText(context, R.string.error_no_magnetic_sensor, Toast.LENGTH_LONG).show();
        return has;
    }

    public static Spanned fromHtml(String html) {
        // Null becomes "", so callers always get a Spanned. Legacy mode separates block elements
        // with blank lines.
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static String stripHtml(String html) {
        // trim drops the line breaks that paragraph tags leave at the ends.
        return fromHtml(html).toString().trim();
    }

    /** Text without markup and with whitespace runs made single spaces. */
    public static String cleanHtmlString(String html) {
        // For example, "<p>a</p>\n<p>b</p>" becomes "a b".
        return stripHtml(html).replaceAll("\\s+", " ");
    }

    /** Cuts longer text to maxLength characters, the last being an ellipsis. */
    public static String restrictStringLength(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) return s;
        // Keeps maxLength - 1 characters plus the ellipsis, so the result is exactly maxLength
        // long: "abcdef" with 4 gives "abc…". A maxLength of 0 on non-empty text throws in
        // substring.
        return s.substring(0, maxLength - 1) + "\u2026";
    }

    public static boolean isTimePassed(Date date) {
        // Strictly before the current time; a date equal to now has not passed.
        return date.before(new Date());
    }

    public static boolean isTimePassed(Calendar calendar) {
        return isTimePassed(calendar.getTime());
    }

    public static int getTravelTypeDrawableId(String travelType) {
        // Null maps to "", so the switch does not throw. Null and unknown types both get the
        // walking icon.
        switch (travelType == null ? "" : travelType) {
            case "bike": return R.drawable.ic_directions_bike_black_24dp;
            case "car": return R.drawable.ic_directions_car_black_24dp;
            case "ski": return R.drawable.ic_nordic;
            case "motorcycle": return R.drawable.ic_motorcycle;
            case "canoe": return R.drawable.ic_canoe;
            default: return R.drawable.ic_walking_man;
        }
    }

    /** Opens a maps app at the location. */
    public static Intent getNavigationIntent(Location location) {
        String ll = location.getLatitude() + "," + location.getLongitude();
        // The point is both the map centre and the q query, which asks the maps app to mark it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + ll + "?q=" + ll));
    }

    /** Seconds since the epoch: the time the data was last updated, sent back as last_update_timestamp. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds: 1,700,000,000,999 ms gives 1,700,000,000.
        return System.currentTimeMillis() / 1000;
    }

    /** which: 1 = screen width, otherwise screen height, in pixels. */
    public static int getScreenParam(Activity activity, int which) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return which == 1 ? metrics.widthPixels : metrics.heightPixels;
    }

    /** Time elapsed since startNanos (from System.nanoTime()), e.g. "153 ms". */
    public static String duration(long startNanos) {
        // Truncates toward zero: 1,999,999 ns gives "1 ms".
        return (System.nanoTime() - startNanos) / 1000000 + " ms";
    }

    public static String calendarToNiceDate(Context context, Calendar calendar) {
        // Long date style in the locale of the context's current configuration.
        return DateFormat.getDateInstance(DateFormat.LONG, context.getResources().getConfiguration().locale).format(calendar.getTime());
    }
}
