/*
 * Wraps the Play Billing library as one shared client that answers price lookups, starts purchases
 * and reports whether items are owned, all asynchronously through listener callbacks. Every public
 * request becomes a task passed to connectToGooglePay, which runs it at once if the billing
 * connection is ready, or after setup succeeds. Tasks then query SKU details or purchases and
 * reply through the given listener. Completed purchases come back through
 * purchasesUpdatedListener, which acknowledges them, reports their numeric item ids and clears the
 * cached list of owned SKUs so the next ownership check queries again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GooglePayClient {

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static GooglePayClient instance;

    private final Context context;
    private BillingClient billingClient;
    /**
     * Tasks requested while a connection is being set up. After a successful setup they run in
     * insertion order and the list is cleared.
     */
    private List<Runnable> toBeFiredConnectionListeners;
    /**
     * Cached SKUs of purchased in-app items. Null means not loaded yet, or cleared after a
     * purchase update, which forces a fresh query.
     */
    private List<String> purchasedItemsSkus;
    private OnItemPurchasedListener onItemPurchasedListener;

    public static GooglePayClient getInstance(Context context) {
        if (instance == null) {
            instance = new GooglePayClient(context);
        }
        return instance;
    }

    public void setOnItemPurchasedListener(OnItemPurchasedListener onItemPurchasedListener) {
        this.onItemPurchasedListener = onItemPurchasedListener;
    }

    /**
     * Receives results of purchase flows. On an OK response each purchase is first passed to
     * acknowledgePurchase, which filters by state itself. Only purchases in the PURCHASED state
     * notify the listener, once per SKU they contain.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    acknowledgePurchase(purchase);
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    List<String> skus = purchase.getSkus();
                    for (String sku : skus) {
                        // The item id is the numeric part of the SKU
                        String stringItemId = sku.replaceAll("[^0-9]", "");
                        if (onItemPurchasedListener != null) {
                            // For example, SKU "pack_7" is stripped to "7" and reported as item id
                            // 7.
                            int intItemId = Integer.valueOf(stringItemId);
                            onItemPurchasedListener.onItemPurchased(intItemId);
                        }
                    }
                }
                // Clearing the cache makes the next isPurchased call query again, so the new
                // purchase is seen.
                purchasedItemsSkus = null;
            }
        }
    };

    public boolean checkPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * The answer arrives asynchronously, after a connection is made if needed.
     */
    public void isPurchased(LockableItem item, final OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        isPurchased(item.getGooglePlayItemId(), onItemPurchaseStateAvailableListener);
    }

    public void purchase(LockableItem item, final Activity activity) {
        purchase(item.getGooglePlayItemId(), activity);
    }

    public void getPrice(LockableItem item, final OnItemPriceAvailableListener onItemPriceAvailableListener) {
        getPrice(item.getGooglePlayItemId(), onItemPriceAvailableListener);
    }

    /**
     * The price is the formatted price string of the first SKU details entry. The listener
     * receives null when the query fails or the SKU is unknown.
     */
    private void getPrice(final String sku, final OnItemPriceAvailableListener onItemPriceAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener callback = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        String price = null;
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (!skuDetailsList.isEmpty()) {
                                price = skuDetailsList.get(0).getPrice();
                            }
                        }
                        onItemPriceAvailableListener.onItemPriceAvailable(price);
                    }
                };

                fetchGooglePlayProductDetails(sku, callback);
            }
        });
    }

    private GooglePayClient(Context context) {
        this.toBeFiredConnectionListeners = new ArrayList<>();
        // The application context is stored, so the static instance does not hold on to a passed
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only an OK details response leads anywhere: it opens the billing flow or shows a toast.
     * Other codes end with no feedback.
     */
    private void purchase(final String sku, final Activity activity) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                SkuDetailsResponseListener callback = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList.isEmpty()) {
                                Toast.makeText(activity, "Product with sku " + sku + " not added in google play console...", Toast.LENGTH_SHORT).show();
                            } else {
                                launchPurchaseFlow(skuDetailsList.get(0), activity);
                            }
                        }
                    }
                };

                fetchGooglePlayProductDetails(sku, callback);
            }
        });
    }

    private void isPurchased(final String itemId, final OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        connectToGooglePay(new Runnable() {
            @Override
            public void run() {
                hasActiveSubscription(itemId, onItemPurchaseStateAvailableListener);
            }
        });
    }

    /**
     * Handles three cases. With no client, it builds one and starts connecting with this task as
     * the first to run. With a ready client, it runs the task now. Otherwise it queues the task
     * until setup finishes.
     */
    private void connectToGooglePay(final Runnable onConnectedListener) {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this.context)
                    .setListener(this.purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            this.billingClient.startConnection(createStateListener(onConnectedListener));
        } else if (this.billingClient.isReady()) {
            onConnectedListener.run();
        } else {
            this.toBeFiredConnectionListeners.add(onConnectedListener);
        }
    }

    private BillingClientStateListener createStateListener(final Runnable onConnectedListener) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The task that started the connection runs before any tasks queued while setup
                // was pending.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    onConnectedListener.run();

                    for (Runnable runnable : toBeFiredConnectionListeners) {
                        runnable.run();
                    }
                    toBeFiredConnectionListeners.clear();
                } else {
                    // Dropping the client makes the next request build a new one. Queued tasks are
                    // kept and run after a later successful setup.
                    billingClient = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect the next request reconnects from scratch instead of using a
                // dead client.
                billingClient = null;
            }
        };
    }

    /**
     * Queries one SKU as an in-app product. billingClient is dereferenced directly, so this is
     * only called from tasks that run once connected.
     */
    private void fetchGooglePlayProductDetails(final String sku, final SkuDetailsResponseListener callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = Collections.singletonList(sku);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        this.billingClient.querySkuDetailsAsync(params.build(), callback);
    }

    /**
     * Answers from the cached SKU list when present. Otherwise it queries in-app purchases once,
     * fills the cache, then answers.
     */
    private void hasActiveSubscription(final String sku, final OnItemPurchaseStateAvailableListener onItemPurchaseStateAvailableListener) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the purchase query failed, the cache is still null and the item is reported
                // as not purchased.
                if (purchasedItemsSkus == null) {
                    onItemPurchaseStateAvailableListener.onItemPurchaseStateAvailable(false);
                } else {
                    onItemPurchaseStateAvailableListener.onItemPurchaseStateAvailable(
                            purchasedItemsSkus.contains(sku));
                }
            }
        };
        if (this.purchasedItemsSkus == null) {
            this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The list is built fresh, and only PURCHASED entries are added, so pending
                    // purchases do not count as owned.
                    purchasedItemsSkus = new ArrayList<>();
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            purchasedItemsSkus.addAll(purchase.getSkus());
                        }
                    }
                }
                runnable.run();
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Opens the billing screen over the given activity. The purchase result arrives later through
     * purchasesUpdatedListener.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails, Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        BillingResult result = this.billingClient.launchBillingFlow(activity, billingFlowParams);

        int responseCode = result.getResponseCode();
    }

    /**
     * Sends an acknowledgement only for purchases in state 1 that are not yet acknowledged, so
     * repeated updates do not acknowledge twice.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        }
    }
}
