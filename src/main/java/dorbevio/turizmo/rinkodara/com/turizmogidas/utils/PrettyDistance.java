/*
 * Formats a distance in meters as short text with an "m" or "km" unit. It rounds through
 * Utils.toPrecision, with a settable precision and optional rounding to halves. getString builds a
 * new instance for each call, while a reused instance keeps its settings and the fields from its
 * last result between calls.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

public class PrettyDistance {
    private static final String TAG = "PrettyDistance";

    private String strShortMeters = "m";
    private String strShortKm = "km";

    private String resStr;
    private Double resNumber;

    private boolean roundToHalf = false;
    private int precission = 2;

    public void setNumberTag(String numberTag, String value) {
    }

    public String get(long val) {
        // handle non-meaningful values
        if (val <= 0) return "";

        if (val < 1000) {
            resNumber = (double)val; resStr = strShortMeters;
        } else {
            // From 1000 up the value is switched to kilometers; for example, 1530 becomes 1.53
            // before rounding.
            resNumber = val / (double)1000;
            resStr = strShortKm;
        }

        resNumber = Utils.toPrecision(resNumber, getPrecission(), isRoundToHalf());

        return Utils.getCleanNumber(resNumber) + " " + resStr;

    }

    public String get(double v) {
        // The cast truncates, so 999.9 is formatted as 999 meters, and 0.4 becomes 0, which
        // returns an empty string.
        return get((long)v);
    }

    public void setRoundToHalf(boolean rth) {
        roundToHalf = rth;
    }
    public boolean isRoundToHalf() { return roundToHalf; }

    public void setPrecission(int p) {
        precission = p;
    }
    public int getPrecission() { return precission; }


    // returns a string, showing the distance in a pretty meter or km way
    public static String getString(double m, int decimalPlaces, boolean isRoundToHalf) {
        PrettyDistance prettyDistance = new PrettyDistance();
        prettyDistance.setRoundToHalf(isRoundToHalf);
        prettyDistance.setPrecission(decimalPlaces);

        return prettyDistance.get(m);
    }
}
