/*
 * Callback receiving whether an item is among the purchased items.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchaseStateAvailableListener {

    void onItemPurchaseStateAvailable(boolean purchased);
}
