package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import java.util.Locale;

/**
 * Formats a duration given in minutes: format 1 (default) as "2 h 30 min", format 2 as "2:30 h".
 */
public class PrettyTime {
    public static final int FORMAT_LONG = 1;
    public static final int FORMAT_SHORT = 2;

    private int format = FORMAT_LONG;

    public void setFormat(int format) {
        this.format = format;
    }

    public String getDurationString(Integer minutes) {
        // handle non-meaningful values
        if (minutes == null || minutes <= 0) return "";

        int hours = minutes / 60;
        int rest = minutes % 60;
        // Short format: 150 minutes gives "2:30 h", with the minutes always two digits. Under an
        // hour both formats give "45 min".
        if (format == FORMAT_SHORT) {
            return hours > 0 ? String.format(Locale.US, "%d:%02d h", hours, rest) : rest + " min";
        }
        // The long format drops a zero part: 120 gives "2 h", and 150 gives "2 h 30 min".
        if (hours == 0) return rest + " min";
        return rest == 0 ? hours + " h" : hours + " h " + rest + " min";
    }
}
