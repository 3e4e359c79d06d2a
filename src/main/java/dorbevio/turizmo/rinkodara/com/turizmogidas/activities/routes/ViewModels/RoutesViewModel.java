/*
 * Backs the routes screens. It loads routes from a DAO, narrows them through a chain of filter
 * appliers, and tells observers which screen to show through an UpdateAction LiveData named
 * "routeList", "routeClick" or "poiClick". Selecting a route rebuilds a fresh set of LiveData for
 * lock, unlock and purchase state, wires mediators to isRouteLocked, and then sets the first
 * locked value asynchronously. Unlock attempts run in a dialog view model whose result is observed
 * until onCleared. Filters are built from routeList, so routes must be loaded before
 * createRouteFilters runs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.NotRelatedToUserRoutesRemover;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RoutesFiltersCreator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.CityFiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.CountryFiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.DifficultyFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.DistanceFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.FiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PriceTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.SurfaceTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.TravelTypeFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.RewriteObserverLiveData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;

public class RoutesViewModel extends AndroidViewModel {

    private static final String TAG = "RoutesViewModel";

    /**
     * Current navigation step; observers switch screens on its action name, and moveStackUp
     * changes and re-emits the same instance.
     */
    private MutableLiveData<UpdateAction> action = new MutableLiveData<UpdateAction>();
    /**
     * Selected route, null until setActiveRouteId or setRouteDetail runs; the locking and purchase
     * methods read it without a null check.
     */
    private RouteModel routeDetail = null;
    /**
     * Unfiltered routes, loaded once by getRouteList; the filter appliers and the travel-type
     * check both read this list.
     */
    private List<RouteModel> routeList = null;
    /**
     * Origin for getSortedByDistanceRouteList; it must be set before sorting.
     */
    public Location location;
    private RouteDao rDao = new RouteDao();
    /**
     * Zero means no POI is selected; it is reset whenever a new route is selected.
     */
    private int activePoiId = 0;

    /**
     * Read from the "routes_ids" extra; null when that extra is absent, and in that case no
     * country filter is enabled automatically.
     */
    private List<Integer> routeIdsInSingleCountry;
    /**
     * Read only when routeList is first loaded, so changing it afterwards does not change the
     * cached list.
     */
    private boolean showIndividualRoutes;

    private Set<Integer> routesIdsWithoutGooglePrices = new TreeSet<>();

    /**
     * Null until getRouteFilters or createRouteFilters first runs.
     */
    private List<Filter> filters;
    /************************* LOCKING, PURCHASING **********************************/
    public MutableLiveData<Boolean> isRouteLocked;
    public MediatorLiveData<Boolean> goToPurchaseButtonVisibility;
    public MutableLiveData<String> goToPurchaseButtonPriceValue;
    public MutableLiveData<Uri> goToPurchaseCartEvent;
    public MediatorLiveData<Boolean> unlockButtonVisibility;
    public MutableLiveData<UnlockCodeInputDialogVM> unlockCodeInputDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockErrorDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockSuccessDialogState;
    public MediatorLiveData<TextLocalizableState> unlockExpirationInfo;
    /**
     * Dialog model from the latest unlock click; onCleared detaches the observer from it.
     */
    private UnlockCodeInputDialogVM unlockDialogViewModel;
    /**
     * Rebuilt for every selected route so that it writes to that route's current LiveData objects.
     */
    private Observer<UnlockRouteOrPoiResultForUI> unlockAttemptObserver;
    /**
     * Created once in the constructor and shared with the unlock dialog and the lock checks.
     */
    private final UnlockedItemsRepo unlockedRoutesRepo;
    private GooglePayClient googlePayClient;

    public RoutesViewModel(Application application) {
        super(application);
        unlockedRoutesRepo = new UnlockedRoutesRepo(application);
    }

    public void setShowIndividualRoutes(boolean showIndividualRoutes) {
        this.showIndividualRoutes = showIndividualRoutes;
    }

    public void setArguments(Intent intent) {
        Log.d(TAG, "setArguments(intent)");
        routeIdsInSingleCountry = intent.getIntegerArrayListExtra("routes_ids");
        // A missing intent, missing extras or the "routeList" action shows the list; any other
        // intent is read for route and POI ids.
        if (intent == null || intent.getExtras() == null || "routeList".equals(intent.getAction())) {
            setRouteList();
        } else {
            // Missing extras default to -1, so each id is used only when it is positive; for
            // example routeId=5 with no poiId selects route 5 and no POI.
            int rId = intent.getExtras().getInt("routeId", -1);
            int pId = intent.getExtras().getInt("poiId", -1);

            Log.d(TAG, "routeId=" + rId + ", poiId=" + pId);

            // The route must be set first, because setActiveRoutePoiId returns early without a
            // route and setActiveRouteId resets activePoiId to 0.
            if (rId > 0) {
                setActiveRouteId(rId);
            }
            if (pId > 0) {
                setActiveRoutePoiId(pId);
            }
        }
    }

    public void setActiveRouteId(int id) {
        Log.d(TAG, "setActiveRouteId(" + id + ")");

        // The lock state is rebuilt right after loading, because it reads the new routeDetail.
        routeDetail = rDao.get(id);
        initLockingAndPurchaseViewsState();

        // Cleared before the action is emitted, so observers reacting to "routeClick" read no
        // stale POI.
        activePoiId = 0;
        // setValue delivers to observers synchronously and must run on the main thread.
        action.setValue(new UpdateAction("routeClick"));
    }

    /*
     Returns the filters, creating them on first use
    */
    public List<Filter> getRouteFilters() {
        if (filters == null) {
            createRouteFilters();
        }
        return filters;
    }

    /*
     Creates list of filters, use only getRouteFilters() if already initialized filters are needed
    */
    public void createRouteFilters() {
        // Built from the current routeList, so routes must already be loaded.
        List<Filter> createdFilters = new RoutesFiltersCreator(getApplication(), routeList).create();
        removeTravelTypeUnusedFilters(createdFilters);
        filters = createdFilters;
        // Runs after the field is assigned, because it iterates the filters field.
        enableCountryFilter();
    }

    private void initLockingAndPurchaseViewsState() {
        // Creates fresh LiveData before anything is wired to it.
        resetLockingAndPurchaseViewsState();

        initUnlockAttemptObserver();

        // Only posts a price; visibility comes from the lock state below.
        setPriceLiveDataValue();
        // The button is visible exactly when the route is locked: true shows it and false hides
        // it.
        goToPurchaseButtonVisibility.addSource(
                isRouteLocked,
                goToPurchaseButtonVisibility::setValue);

        setupUnlockButtonVisibilityLiveData();

        // Sources are attached before the first lock value is posted, so the mediators receive it.
        addSourceToUnlockExpirationInfo(routeDetail.getId());

        setIsRouteLockedInitialValue();
    }

    private void setPriceLiveDataValue() {
        // A zero price leaves the price LiveData without a value.
        if (!CurrencyAmount.isZero(routeDetail.price)) {
            postSitePrice();
        }
    }

    private void postSitePrice() {
        if (routeDetail.price != null) {
            String priceFormatted = routeDetail.price.amountWithCurrencySymbol();
            goToPurchaseButtonPriceValue.postValue(priceFormatted);
        }
    }

    private void setupUnlockButtonVisibilityLiveData() {
        unlockButtonVisibility.addSource(
                isRouteLocked,
                unlockButtonVisibility::setValue);
    }

    private void addSourceToUnlockExpirationInfo(int routeId) {
        // Updated whenever the route's lock state changes
        unlockExpirationInfo.addSource(isRouteLocked, (Boolean isRouteLocked) -> {
            // Routes without locking support, or routes still locked, get a hidden empty text;
            // only unlocked lockable routes show an expiry.
            if (!unlockedRoutesRepo.isSupportLocking(routeDetail) || isRouteLocked) {
                unlockExpirationInfo.postValue(TextLocalizableState.emptyNotVisible());
                return;
            }
            // The expiry is formatted as a year-month-day string with four-digit year and
            // two-digit month and day, then placed into the route_unlocked_information string.
            Calendar expirationDate = unlockedRoutesRepo.expirationDateOfUnlockedItem(routeId);
            String expirationDateText = new SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
            ).format(expirationDate.getTime());

            TextLocalizableState unlockExpireInfoState = new TextLocalizableState(
                    new StringLocalizable(
                            R.string.route_unlocked_information,
                            new String[]{expirationDateText}),
                    true
            );
            unlockExpirationInfo.setValue(unlockExpireInfoState);
        });

    }

    private void setIsRouteLockedInitialValue() {
        // The result arrives in a callback, and postValue lets that callback run on any thread.
        new ItemUnlockedDeterminer(getApplication(), unlockedRoutesRepo)
                .determine(routeDetail, isUnlocked -> {
                    boolean lockedValue = !isUnlocked;
                    isRouteLocked.postValue(lockedValue);
                });
    }

    private void resetLockingAndPurchaseViewsState() {
        isRouteLocked = new MutableLiveData<>();
        goToPurchaseButtonVisibility = new RewriteObserverLiveData<>();
        goToPurchaseButtonPriceValue = new MutableLiveData<>();
        goToPurchaseCartEvent = new MutableLiveData<>();
        unlockButtonVisibility = new RewriteObserverLiveData<>();
        unlockCodeInputDialogState = new MutableLiveData<>();
        routeUnlockErrorDialogState = new MutableLiveData<>();
        routeUnlockSuccessDialogState = new MutableLiveData<>();
        unlockExpirationInfo = new RewriteObserverLiveData<>();
    }

    public void onGoToPurchaseCartClicked(Activity activity) {
        // Emits the route's purchase cart link as a URI event for the view to open.
        goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink);
    }

    public void onUnlockClicked() {
        // A new dialog model is built on each click; its purchase callback emits the same cart
        // event as the purchase button.
        unlockDialogViewModel = new UnlockCodeInputDialogVM(
                routeDetail,
                () -> goToPurchaseCartEvent.setValue(routeDetail.purchaseCartLink),
                unlockedRoutesRepo,
                App.getInstance().getLockablePoisRepo());
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        unlockDialogViewModel.unlockAttemptCompleted.observeForever(unlockAttemptObserver);
        unlockCodeInputDialogState.setValue(unlockDialogViewModel);
    }

    private void initUnlockAttemptObserver() {
        // handle receives one lambda for success and one for failure; each returns Unit.INSTANCE
        // because they implement Kotlin function types.
        unlockAttemptObserver = result -> result.handle(
                expirationDate -> {
                    // Success unlocks the route, which through the mediators hides the purchase
                    // and unlock buttons and shows the expiry text.
                    isRouteLocked.setValue(false);
                    // Sets success dialog state
                    String expirationDateText = new SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.getDefault()
                    ).format(expirationDate);
                    StringLocalizable successMsgLcz = new StringLocalizable(
                            R.string.route_unlocked_success_dialog_msg,
                            new String[]{expirationDateText});
                    TextLocalizableState successMsg = new TextLocalizableState(successMsgLcz, true);

                    routeUnlockSuccessDialogState.setValue(successMsg);
                    return Unit.INSTANCE;
                },
                poiUnlockErrorForUI -> {
                    // Failure keeps the route locked and shows the error message in a dialog.
                    isRouteLocked.setValue(true);
                    // Sets error dialog state
                    routeUnlockErrorDialogState.setValue(
                            new TextLocalizableState(
                                    poiUnlockErrorForUI.getMessage(),
                                    true));
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    protected void onCleared() {
        if (unlockDialogViewModel != null) {
            // Stop observing the dialog's unlock attempts
            unlockDialogViewModel.unlockAttemptCompleted.removeObserver(unlockAttemptObserver);
        }
        super.onCleared();
    }

    /************************ END LOCKING, PURCHASING ******************************/

    public void setActiveRoutePoiId(int id) {
        Log.d(TAG, "setActiveRoutePoiId(" + id + ")");

        // A POI can only be selected inside a selected route; without one it logs and emits
        // nothing.
        RouteModel rDetail = getRouteDetail();
        if (rDetail == null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }
        this.activePoiId = id;
        // postValue lets this be called from a background thread; delivery happens later on the
        // main thread.
        action.postValue(new UpdateAction("poiClick"));
    }

    public void setActiveRoutePoiPosition(int position) {

        RouteModel rDetail = getRouteDetail();
        if (rDetail == null) {
            Log.e(TAG, "setActiveRoutePoiId() initiated when route is null");
            return;
        }

        try {
            // The position indexes the route's POI list; an out-of-range position is caught and
            // logged, and no action is emitted.
            PoiModel2 poi = getRouteDetail().getPoiList().get(position);
            this.activePoiId = poi.getId();
            action.postValue(new UpdateAction("poiClick"));
        } catch (Exception ignore) {
            Log.e(TAG, "setActiveRoutePoiPosition() POI not found by position: " + position);
        }
    }

    public void setRouteList() {
        Log.d(TAG, "setRouteList()");
        action.setValue(new UpdateAction("routeList"));
    }

    public LiveData<UpdateAction> getAction() {
        return action;
    }

    public List<RouteModel> getRouteList() {
        // Loads once, removing routes not related to the user according to showIndividualRoutes;
        // later calls reuse the cache.
        if (routeList == null) {
            List<RouteModel> orderedByServer = rDao.getOrderedByServer(-1);
            new NotRelatedToUserRoutesRemover().remove(orderedByServer, showIndividualRoutes);
            routeList = orderedByServer;
        }
        // Every call reapplies the current filter state, so toggled filters take effect on the
        // next call.
        return applyFilters();
    }

    public List<RouteModel> getSortedByDistanceRouteList() {
        List<RouteModel> rlist = getRouteList();
        // Sorts the returned list in place, in ascending straight-line distance from location to
        // each route's start point; a route 2 km away comes before one 5 km away.
        Collections.sort(rlist, (r1, r2) -> {
            Location r1St = new Location("");
            r1St.setLatitude(r1.startLat);
            r1St.setLongitude(r1.startLng);

            Location r2St = new Location("");
            r2St.setLatitude(r2.startLat);
            r2St.setLongitude(r2.startLng);

            return Float.compare(location.distanceTo(r1St), location.distanceTo(r2St));
        });
        return rlist;
    }

    public RouteModel getRouteDetail() {
        Log.d(TAG, "getRouteDetail()");
        return routeDetail;
    }

    public void setRouteDetail(RouteModel rDetail) {
        Log.d(TAG, "setRouteDetail()");
        routeDetail = rDetail;
    }

    public int getActivePoiId() {
        return activePoiId;
    }

    public void moveStackUp() {

        // No action has been emitted yet, so there is nothing to step back from.
        UpdateAction ua = action.getValue();
        if (ua == null) {
            Log.e(TAG, "action can't be null");
            return;
        }

        Log.d(TAG, "moveStackUp() starting from: " + ua.getAction());
        // Marks the step as a back press before moving it up, so observers can tell it apart from
        // a forward click.
        ua.setOnBackPressed(true);
        ua.moveActionUp();

        // Re-emits the same changed object so observers receive the new step.
        action.setValue(ua);
    }

    private List<RouteModel> applyFilters() {

        // Seven appliers are applied in this fixed order; each gets the whole filter list plus the
        // one filter type it handles.
        List<FiltersApplier> appliers = Arrays.asList(
                new CityFiltersApplier(
                        getRouteFilters(),
                        RouteFilterType.CITY),
                new CountryFiltersApplier(
                        getRouteFilters(),
                        RouteFilterType.COUNTRY),
                new TravelTypeFilterApplier(
                        getRouteFilters(),
                        RouteFilterType.TRAVEL_TYPE),
                new PriceTypeFilterApplier(
                        getRouteFilters(),
                        RouteFilterType.PRICE_TYPE),
                new SurfaceTypeFilterApplier(
                        getRouteFilters(),
                        RouteFilterType.SURFACE_TYPE),
                new DifficultyFilterApplier(
                        getRouteFilters(),
                        RouteFilterType.DIFFICULTY),
                new DistanceFilterApplier(
                        getRouteFilters(),
                        RouteFilterType.DISTANCE)
        );

        // Starts from the unfiltered cache, and each applier consumes the previous one's output.
        List<RouteModel> newRouteList = routeList;

        for (FiltersApplier applier : appliers) {
            newRouteList = applier.apply(newRouteList);
        }
        return newRouteList;
    }

    /*
     Removes travel type filters for which no route in the list has that travel type,
     so they are not shown to the user
    */
    private void removeTravelTypeUnusedFilters(List<Filter> filterList) {
        // The iterator's remove deletes entries during the loop without a
        // ConcurrentModificationException.
        Iterator<Filter> it = filterList.iterator();
        while (it.hasNext()) {
            Filter filter = it.next();
            // Travel type filters carry their travel type string as data.
            if (filter.getType() == RouteFilterType.TRAVEL_TYPE && !routeExists((String) filter.getData())) {
                it.remove();
            }
        }
    }

    /**
     * Linear scan that stops at the first route with an equal travel type; equals is called on the
     * route's value, so each route's travel type must be non-null.
     */
    private boolean routeExists(String travelType) {
        for (RouteModel rm : routeList) {
            if (rm.getTravelType().equals(travelType)) {
                return true;
            }
        }
        return false;
    }

    /*
     Enables the country filter that contains the city of the first route passed in routes_ids
    */
    private void enableCountryFilter() {
        // Collects the city ids of routes named in routes_ids, then enables each country filter
        // whose city id list contains the first collected id; for example, if route 7 is in city
        // 3, a country filter with cities [3, 4] is enabled.
        if (routeIdsInSingleCountry != null) {
            List<Integer> cityIdsOfRoutesInSingleCountry = new ArrayList<>();
            for (RouteModel rm : routeList) {
                if (routeIdsInSingleCountry.contains(rm.routeId)) {
                    cityIdsOfRoutesInSingleCountry.add(rm.cityId);
                }
            }
            for (Filter f : filters) {
                if (f.getType() == RouteFilterType.COUNTRY && ((List<Integer>) f.getData()).contains(cityIdsOfRoutesInSingleCountry.get(0))) {
                    f.setEnabled(true);
                }
            }
        }
    }

    /**
     * Creates this view model with the given Application, whatever class is requested, through an
     * unchecked cast.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;

        public Factory(@NonNull Application application) {
            mApplication = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RoutesViewModel(mApplication);
        }
    }
}
