/*
 * Runs the dialog where the user types an unlock code for a game, route or POI, and exposes its
 * state to the view as LiveData fields. The constructor picks an UnlockDialogStrategy, which
 * supplies the title and turns a successful server response into a UI result. Clicking unlock
 * checks the code and sends one RouteUnlockCodeRequest. On success, every unlocked item is written
 * to the unlocked-items repo before the strategy result is published. On failure, the server error
 * code decides between an inline message and an error result.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.RouteUnlockCodeRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UnlockedRoute;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Collections;
import java.util.List;

public class UnlockCodeInputDialogVM {
    private static final String TAG = "RouteUnlockCodeDialog";
    /**
     * The three codes are compared with the server error code in onFailure. 272 is the low end of
     * the invalid-code range, which runs to 274, and the other two both mean "code already used".
     */
    public static int INVALID_CODE_ERROR = 272;
    public static int USED_CODE_ERROR = 422;
    public static int USED_CODE_ERROR_2 = 276;

    private final Runnable purchaseLinkClickListener;
    private final UnlockedItemsRepo unlockedItemsRepo;
    /**
     * Set once by the chosen constructor. Besides the title and the success result, its type
     * decides whether the request is sent as a route unlock.
     */
    private UnlockDialogStrategy routeOrPoiStrategy;
    /**
     * Set only by the route and POI constructors; needed when a response contains an
     * UnlockedRoute.
     */
    private LockablePoisRepo lockablePoisRepo;


    /**
     * Does not chain to the shared constructor, so for a game lockablePoisRepo stays null and
     * routeUnlockErrorInline starts with no value.
     */
    public UnlockCodeInputDialogVM(GameModel gameModel, Runnable purchaseLinkClickListener, UnlockedItemsRepo unlockedItemsRepo) {
        this.purchaseLinkClickListener = purchaseLinkClickListener;
        this.unlockedItemsRepo = unlockedItemsRepo;
        this.routeOrPoiStrategy = new GameUnlockDialogStrategy(gameModel.getId());
    }

    private UnlockCodeInputDialogVM(Runnable purchaseLinkClickListener, UnlockedItemsRepo unlockedItemsRepo, LockablePoisRepo lockablePoisRepo) {
        this.purchaseLinkClickListener = purchaseLinkClickListener;
        this.unlockedItemsRepo = unlockedItemsRepo;
        this.lockablePoisRepo = lockablePoisRepo;
        // Field initializers run before this body, so the LiveData already exists here.
        routeUnlockErrorInline.setValue(TextLocalizableState.emptyNotVisible());
    }

    public UnlockCodeInputDialogVM(RouteModel routeModel, Runnable purchaseLinkClickListener, UnlockedItemsRepo unlockedItemsRepo, LockablePoisRepo lockablePoisRepo) {
        this(purchaseLinkClickListener, unlockedItemsRepo, lockablePoisRepo);
        // Assigned after the shared constructor has run, which cannot set the strategy itself.
        this.routeOrPoiStrategy = new RouteUnlockDialogStrategy(routeModel.routeId);

    }

    public UnlockCodeInputDialogVM(PoiModel2 poiModel, Runnable purchaseLinkClickListener, UnlockedItemsRepo unlockedItemsRepo, LockablePoisRepo lockablePoisRepo) {
        this(purchaseLinkClickListener, unlockedItemsRepo, lockablePoisRepo);
        // The POI strategy also gets the repo.
        this.routeOrPoiStrategy = new PoiUnlockDialogStrategy(poiModel.getId(), lockablePoisRepo);
    }

    public void onResumed() {
        // Clears any loader left over from before the pause and asks the view to show the
        // keyboard.
        loadingIndicatorVisibility.setValue(false);
        keyboardVisibility.setValue(true); // it may be that keyboard visibility is already true, so setting it again will trigger the observer
    }

    public void onCodeChanged(String code) {
        // Only a non-empty code clears the inline error, so an error stays visible while the field
        // is empty.
        if (isCodeValid(code))
            routeUnlockErrorInline.setValue(TextLocalizableState.emptyNotVisible());
    }

    public void onCancelClicked() {
        // false marks a cancel, while true is posted only after a successful unlock, so an
        // observer can tell the two apart.
        dismissEvent.setValue(false);
    }

    public void onUnlockClicked(String code) {
        Log.d(TAG, "onUnlockClicked: " + code);
        if (isCodeValid(code)) {
            sendUnlockRequest(code);
        } else {
            routeUnlockErrorInline.setValue(
                    TextLocalizableState.visibleNoArgs(R.string.route_unlock_code_invalid)
            );
        }
    }

    private void sendUnlockRequest(String code) {
        // true for the route and POI strategies, false only for the game strategy.
        boolean isRouteUnlock = !(routeOrPoiStrategy instanceof GameUnlockDialogStrategy);
        new RouteUnlockCodeRequest(
                isRouteUnlock,
                new BaseRequest.onAPICallCallback<UnlockResponse>() {

                    @Override
                    public void onSuccess(UnlockResponse response) {
                        Log.d(TAG, response.toString());
                        loadingIndicatorVisibility.setValue(false);
                        // Repos are updated before the strategy result reaches observers.
                        writeToUnlockedRoutesAndPoisRepos(response.unlockedItems(), code);
                        UnlockRouteOrPoiResultForUI result = routeOrPoiStrategy.onUnlockRequestSuccess(response);
                        unlockAttemptCompleted.setValue(result);
                        // A non-success result is still published, but the dialog stays open.
                        if (result.isSuccess()) {
                            dismissEvent.setValue(true);
                        }
                    }

                    @Override
                    public void onFailure(ErrorModel error) {
                        Log.d(TAG, error.toString());
                        loadingIndicatorVisibility.setValue(false);
                        // Example: 273 shows the invalid-code text, 276 or 422 shows the used-code
                        // text, and 500 falls through to a network-issue result.
                        if (error.getErrorCode() >= INVALID_CODE_ERROR && error.getErrorCode() <= 274) {
                            routeUnlockErrorInline.setValue(
                                    TextLocalizableState.visibleNoArgs(R.string.route_unlock_code_invalid)
                            );
                        } else if (error.getErrorCode() == USED_CODE_ERROR || error.getErrorCode() == USED_CODE_ERROR_2) {
                            routeUnlockErrorInline.setValue(
                                    TextLocalizableState.visibleNoArgs(R.string.unlock_code_used)
                            );
                        } else {
                            // assume some kind of network error
                            unlockAttemptCompleted.setValue(UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.NETWORK_ISSUE));
                        }
                    }
                }).execute(code);
        // Raised once the request has been started; both callbacks lower it again.
        loadingIndicatorVisibility.setValue(true);
    }

    private void writeToUnlockedRoutesAndPoisRepos(List<UnlockedItem> unlockedItemsFromResponse, String code) {
        RouteDao dao = new RouteDao();
        for (UnlockedItem unlockedItem : unlockedItemsFromResponse) {
            // Each item is stored under its id, with its own expiration string and the code that
            // unlocked it.
            UnlockedItemInfo unlockedItemInfo = new UnlockedItemInfo(unlockedItem.getExpirationDateString(), code);
            unlockedItemsRepo.addUnlockedItem(unlockedItem.getId(), unlockedItemInfo);
            if(unlockedItem instanceof UnlockedRoute){
                RouteModel routeModel = dao.get(unlockedItem.getId());
                // A route id that is not in the local DAO is stored as unlocked, but its POIs are
                // not refreshed.
                if(routeModel != null){
                    lockablePoisRepo.updatePoisReferencedByRoutes(Collections.singletonList(routeModel));
                }
            }
        }
    }

    private boolean isCodeValid(String code) {
        return !Utils.isEmpty(code);
    }

    public void onPurchaseLinkClicked() {
        purchaseLinkClickListener.run();
    }

    /**
     * Observed by the dialog: inline error text, dismiss with a success flag, keyboard requests,
     * final unlock result and loader visibility.
     */
    public final MutableLiveData<TextLocalizableState> routeUnlockErrorInline = new MutableLiveData<>();
    public final MutableLiveData<Boolean> dismissEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> keyboardVisibility = new MutableLiveData<>();
    public final MutableLiveData<UnlockRouteOrPoiResultForUI> unlockAttemptCompleted = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingIndicatorVisibility = new MutableLiveData<>();

    public StringLocalizable title() {
        // Delegates to the strategy, so the title depends on which constructor was used.
        return routeOrPoiStrategy.title();
    }


}
