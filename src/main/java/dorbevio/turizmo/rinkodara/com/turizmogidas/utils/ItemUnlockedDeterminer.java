/*
 * Decides whether a lockable item is open to the user and reports the answer through a listener
 * rather than a return value. Free items and items recorded in UnlockedItemsRepo answer true at
 * once; any other item is checked with the Google Play client, which answers the same listener
 * later. The POI overload finds the first enabled route that contains the POI and lets that route
 * decide.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

import java.util.List;

public class ItemUnlockedDeterminer {
    private Context context;
    private UnlockedItemsRepo unlockedItemsRepo;

    public ItemUnlockedDeterminer(Context context, UnlockedItemsRepo unlockedItemsRepo) {
        this.context = context;
        this.unlockedItemsRepo = unlockedItemsRepo;
    }

    public void determine(LockableItem item, OnItemPurchaseStateAvailableListener listener) {
        if (CurrencyAmount.isZero(item.getPrice()) || unlockedItemsRepo.isUnlocked(item)) {
            listener.onItemPurchaseStateAvailable(true);
        } else {
            // Check Google Play
            GooglePayClient.getInstance(context).isPurchased(item, listener);
        }
    }

    public void determine(int poiId, List<RouteModel> enabledRoutes, OnItemPurchaseStateAvailableListener listener) {
        for(RouteModel route : enabledRoutes) {
            List<PoiModel2> routePois = route.getPoiList();
            for(PoiModel2 poi : routePois) {
                if(poi.getId() == poiId) {
                    determine(route, listener);
                    return;
                }
            }
        }

        // A POI that is in no enabled route, or an empty route list, counts as unlocked.
        listener.onItemPurchaseStateAvailable(true);
    }
}
