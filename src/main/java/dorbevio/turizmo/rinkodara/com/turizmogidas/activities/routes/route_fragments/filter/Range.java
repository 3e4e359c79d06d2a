/*
 * Holds a mutable selected interval (low, high) inside fixed outer bounds (minLow, maxHigh); the
 * distance seek bar reads and writes it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

public class Range {
    public int low;
    public int high;
    public final int minLow;
    public final int maxHigh;

    public Range(int low, int high, int minLow, int maxHigh) {
        this.low = low;
        this.high = high;
        this.minLow = minLow;
        this.maxHigh = maxHigh;
    }
}
