package dorbevio.turizmo.rinkodara.com.turizmogidas;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;

/**
 * An item (route, game) that can be priced and therefore locked until unlocked or purchased.
 */
public interface LockableItem {
    int getId();

    CurrencyAmount getPrice();

    /**
     * Product id the item is sold under in Google Play.
     */
    String getGooglePlayItemId();
}
