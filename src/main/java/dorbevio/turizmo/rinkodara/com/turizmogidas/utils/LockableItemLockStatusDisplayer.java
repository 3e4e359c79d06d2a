/*
 * Shows whether a lockable item is locked by toggling a text view and the parent of a status icon,
 * and fills the text with the unlock price while the item is locked. display reads locking support
 * and unlocked state from UnlockedItemsRepo and sets the price text only for a locked item, using
 * the item's own price. A Google Play price path posts its result back to the view and falls back
 * to the item's price when Play returns no price. The text is built from the string resource in
 * priceTemplateStringId, which callers may replace.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPriceAvailableListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

public class LockableItemLockStatusDisplayer {
    public int priceTemplateStringId = R.string.route_unlock_status_price;
    private Context context;
    private TextView unlockedStatusText;
    private ImageView unlockedStatusIcon;
    private UnlockedItemsRepo unlockedItemsRepo;

    public LockableItemLockStatusDisplayer(TextView unlockedStatusText, ImageView unlockedStatusIcon, UnlockedItemsRepo unlockedItemsRepo) {
        this.unlockedStatusText = unlockedStatusText;
        this.unlockedStatusIcon = unlockedStatusIcon;
        this.unlockedItemsRepo = unlockedItemsRepo;
        // The context comes from the text view, so that view must be non-null, and string
        // resources are resolved through it.
        context = unlockedStatusText.getContext();
    }

    /**
     * While the item is locked shows the lock icon and its price; otherwise hides both.
     */
    public void display(LockableItem game) {
        // For example, an item that supports locking but is already unlocked hides both views.
        boolean locked = unlockedItemsRepo.isSupportLocking(game) && !unlockedItemsRepo.isUnlocked(game);
        ((View) unlockedStatusIcon.getParent()).setVisibility(locked ? View.VISIBLE : View.GONE);
        unlockedStatusText.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (locked) displaySiteOrGooglePrice(game);
    }

    private void displaySiteOrGooglePrice(LockableItem game) {
        displaySitePrice(game);
    }

    private void isGooglePlayItemPurchased(LockableItem game, OnItemPurchaseStateAvailableListener purchaseStateAvailableListener) {
    }

    private void displayGooglePrice(LockableItem game) {
        GooglePayClient.getInstance(context).getPrice(game, new OnItemPriceAvailableListener() {
            @Override
            public void onItemPriceAvailable(String formattedPrice) {
                // The update goes through view.post so the text change runs on the view's UI
                // thread. A null price falls back to displaySitePrice.
                unlockedStatusIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (formattedPrice == null) {
                            displaySitePrice(game);
                        } else {
                            String unlockTemplate = context.getString(priceTemplateStringId, formattedPrice);
                            unlockedStatusText.setText(unlockTemplate);
                        }
                    }
                });
            }
        });
    }

    private void displaySitePrice(LockableItem game) {
        String unlockTemplate = context.getString(priceTemplateStringId, game.getPrice().amountWithCurrencySymbol());
        unlockedStatusText.setText(unlockTemplate);
    }
}
