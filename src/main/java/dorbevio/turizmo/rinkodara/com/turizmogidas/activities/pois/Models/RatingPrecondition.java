package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

/**
 * Decides whether the user may rate an item now, and why not when refused.
 */
public interface RatingPrecondition {

    boolean isAllowedToRate();

    /**
     * The text to show when isAllowedToRate returns false.
     */
    String reasonMessage();
}
