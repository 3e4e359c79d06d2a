/*
 * Callback receiving an item's price text, or null when unavailable.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPriceAvailableListener {

    void onItemPriceAvailable(String price);
}
