/*
 * Callback receiving the numeric item id after a completed purchase.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

public interface OnItemPurchasedListener {
    void onItemPurchased(int itemId);
}
