/*
 * Holds the POI screen's state. It reads POIs from the local store and filters them through
 * PoisnewFilter, tracks the active POI and the POIs already in trips, and runs the unlock flow for
 * locked POIs. Most changes, such as filter updates, a new location, the trip list or a server
 * refresh, end in updateFilteredList, which reruns the filter and posts the result to
 * filteredPois. The full POI list is read once from PoiDao and cached until a successful refresh
 * drops it. Filter building and server refreshes run on one single-thread executor. Unlock results
 * arrive through an observer attached forever to the unlock dialog's view model and detached in
 * onCleared.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.CityFiltersCreator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockRouteOrPoiResultForUI;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;

public class PoisViewModel extends AndroidViewModel {
    private static final String TAG = PoisViewModel.class.getSimpleName();

    /**
     * These five unlock LiveData are created by resetPoiUnlockingViewsState from the constructor,
     * so they are set before any method can use them.
     */
    public MutableLiveData<Void> poisLockStatusUpdate;
    public MutableLiveData<TextLocalizableState> routeUnlockErrorDialogState;
    public MutableLiveData<TextLocalizableState> routeUnlockSuccessDialogState;
    public MutableLiveData<UnlockCodeInputDialogVM> unlockCodeInputDialogState;
    public MutableLiveData<Uri> goToPurchaseCartEvent;

    /**
     * Created lazily by getFilteredPoiList, which also fills it on first access.
     */
    private MutableLiveData<List<PoiModel2>> filteredPois = null;
    /**
     * Created on the first filter change, in updateFilteredCats.
     */
    private MutableLiveData<List<Integer>> filteredCats = null;
    private MutableLiveData<Void> poisRefreshedLiveData = new MutableLiveData<>();
    private MutableLiveData<PoiModel2> activePoi = new MutableLiveData<>();
    private MutableLiveData<String> filterType = new MutableLiveData<>();
    /**
     * One worker thread, so filter creation and server refreshes run one at a time in the order
     * submitted.
     */
    @NonNull
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Loaded from RouteDao on the first unlock check and reused afterwards.
     */
    private List<RouteModel> routeModels = new ArrayList<>();
    public PoiModel2 mostRecentlySelectedPoi;

    /**
     * Every filter change reruns both the POI list and the set of available categories.
     */
    private PoisnewFilter filter = new PoisnewFilter(filter -> {
        Log.d(TAG, "filter updated()");
        updateFilteredList();
        updateFilteredCats();
    });

    /**
     * Cache of all stored POIs; null means the next access reloads them from PoiDao.
     */
    private List<PoiModel2> basePoiList = null;
    private boolean isDetailOnlyWindow = false;
    /**
     * Ids of POIs in the user's trips, used to flag each filtered POI. setPoisWithTrips replaces
     * the whole list.
     */
    private List<Integer> addedPois = new ArrayList<>();
    private UnlockCodeInputDialogVM unlockDialogViewModel;
    public MutableLiveData<List<Filter>> filtersLiveData = new MutableLiveData<>();
    /**
     * Built once by createFiltersIfNeeded; clearFilters loops over it, so it must be built before
     * that call.
     */
    private List<Filter> filters;
    private final UnlockedItemsRepo unlockedRoutesRepo;
    private final LockablePoisRepo lockablePoisRepo;
    private Observer<UnlockRouteOrPoiResultForUI> unlockAttemptObserver;

    /**
     * The unlock LiveData and observer are set up here rather than lazily because
     * onPoiClickedInList uses them on the first click.
     */
    public PoisViewModel(@NonNull Application application) {
        super(application);
        lockablePoisRepo = ((App) application).getLockablePoisRepo();
        unlockedRoutesRepo = new UnlockedRoutesRepo(application);
        resetPoiUnlockingViewsState();
    }

    public LiveData<Void> getPoisRefreshed() {
        return poisRefreshedLiveData;
    }

    /**
     * Builds the filters off the main thread and posts them, so observers get the same list
     * instance that updateFilteredList filters with.
     */
    public void loadFilters() {
        executorService.submit(() -> filtersLiveData.postValue(createFiltersIfNeeded()));
    }

    /**
     * Disables every filter in place, then refilters. It needs the list to exist already, built by
     * loadFilters or updateFilteredList.
     */
    public void clearFilters() {
        for(Filter filter: filters) {
            filter.setEnabled(false);
        }
        updateFilteredList();
    }

    private void resetPoiUnlockingViewsState() {
        poisLockStatusUpdate = new MutableLiveData<>();
        goToPurchaseCartEvent = new MutableLiveData<>();
        unlockCodeInputDialogState = new MutableLiveData<>();
        routeUnlockErrorDialogState = new MutableLiveData<>();
        routeUnlockSuccessDialogState = new MutableLiveData<>();
        initUnlockAttemptObserver();
    }

    /**
     * The first call creates the LiveData and then runs updateFilteredList, which calls back here;
     * filteredPois is already set by then, so there is no loop.
     */
    public MutableLiveData<List<PoiModel2>> getFilteredPoiList() {
        if (filteredPois == null) {
            filteredPois = new MutableLiveData<>();
            updateFilteredList();
        }
        return filteredPois;
    }

    public void refreshPois() {
        executorService.submit(() -> {
            // The stored POIs are deleted only once the server has answered (in onSuccess), so a
            // failed request keeps them.
            fetchPoisFromServer();
        });
    }

    /**
     * Asks the server for POIs in the app's current language. If the reply has no error object,
     * the cached list is dropped, the stored POIs are deleted, the response is saved and the list
     * is refiltered. Whether the request succeeds or fails, poisRefreshedLiveData fires so
     * observers learn that the refresh has ended.
     */
    private void fetchPoisFromServer() {
        String lang = LanguageSetting.getLanguage(Utils.getContext()).getLanguage();
        BaseRequest request = new BaseRequest(RetrofitSingleton.getServiceInstance());
        request.setRequestLangCode(lang);
        request.execute("getPoiList", new BaseRequest.onAPICallCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                if (result.getErrorObject() == null) {
                    // invalidate the cached base list so that it gets fetched fresh from a new dao next time
                    basePoiList = null;
                    new PoiDao().deleteAll();
                    result.save();
                }
                poisRefreshedLiveData.postValue(null);
                updateFilteredList();
            }

            @Override
            public void onFailure(ErrorModel error) {
                poisRefreshedLiveData.postValue(null);
            }
        });
    }

    public MutableLiveData<PoiModel2> getActivePoi() {
        return activePoi;
    }

    public MutableLiveData<String> getType() {
        return filterType;
    }

    /**
     * A new PoiDao is made on each call, but it is queried only while the cache is null.
     */
    private List<PoiModel2> getBasePoiList() {
        PoiDao db = new PoiDao();
        if (basePoiList == null) basePoiList = db.getAll();
        return basePoiList;
    }

    public PoisnewFilter getFilter() {
        return filter;
    }

    /**
     * Passes the new location to every cached POI, then refilters.
     */
    public void setLocation(Location userLocation) {
        Log.d(TAG, "updateDistances()");
        for (PoiModel2 poi : getBasePoiList()) {
            poi.getDistanceToUser(userLocation);
        }
        updateFilteredList();
    }

    /**
     * Runs the filter over the cached list with the current filters, flags each result if its id
     * is in addedPois, and posts the result. postValue may be called from any thread, but
     * filterType uses setValue, so callers must be on the main thread.
     */
    public void updateFilteredList() {
        Log.d(TAG, "updateFilteredList()");
        List<PoiModel2> newList = filter.filterList(createFiltersIfNeeded(), getBasePoiList());

        for (PoiModel2 poi : newList) {
            poi.setIsUserInTrips(addedPois.contains(poi.getId()));
        }
        getFilteredPoiList().postValue(newList);
        filterType.setValue(filter.getFilterType());
    }

    /**
     * Also uses setValue, so the same main-thread rule applies here.
     */
    private void updateFilteredCats() {
        if (filteredCats == null) filteredCats = new MutableLiveData<>();
        ArrayList<Integer> newList = getFilter().getAvailableCats();
        filteredCats.setValue(newList);
    }

    /**
     * Id 0 clears the active POI, and any other id loads that POI from PoiDao and posts it.
     */
    public void setActivePoi(Integer id) {
        Log.d(TAG, "setActivePoi(): " + id);
        if (id == 0) {
            activePoi.postValue(null);
        } else {
            PoiDao db = new PoiDao();
            activePoi.postValue(db.get(id));
        }
    }

    /**
     * If no locked POI has been tapped yet, this only logs a warning and returns.
     */
    public void activateMostRecentlySelectedPoi() {
        if (mostRecentlySelectedPoi == null) {
            Log.w(TAG, "activateMostRecentlySelectedPoi called when mostRecentSelectedPoi == null. Returning from method.");
            return;
        }
        setActivePoi(mostRecentlySelectedPoi.getId());
    }


    public void setIsDetailOnlyWindow(boolean val) {
        Log.d(TAG, "setIsDetailOnlyWindow: " + val);
        isDetailOnlyWindow = val;
    }

    public boolean isDetailOnlyWindow() {
        return isDetailOnlyWindow;
    }

    /**
     * Replaces the list by reference, then refilters so the in-trip flags follow it.
     */
    public void setPoisWithTrips(List<Integer> poiIds) {
        Log.d(TAG, "setPoisWithTrips size: " + poiIds.size());
        addedPois = poiIds;
        updateFilteredList();
    }

    /**
     * Loads the route list on first use, then lets ItemUnlockedDeterminer decide for this POI's
     * id. The answer reaches the listener, not the return value.
     */
    public void isPoiUnlocked(PoiModel2 poi, OnItemPurchaseStateAvailableListener listener) {
        if (routeModels.isEmpty()) {
            routeModels = new RouteDao().getOrderedByServer(-1);
        }
        new ItemUnlockedDeterminer(
                Utils.getContext(),
                unlockedRoutesRepo
        ).determine(poi.getId(), routeModels, listener);
    }

    /**
     * An unlocked POI becomes active at once. For a locked one, the POI is remembered and a new
     * unlock dialog view model is built, whose purchase action opens the cart link of the route
     * that references the POI, or does nothing if no route does. The shared observer is attached
     * to it and it is posted as the dialog state.
     */
    public void onPoiClickedInList(PoiModel2 poi) {
        isPoiUnlocked(poi, isUnlocked -> {
            if (isUnlocked) {
                setActivePoi(poi.getId());
                return;
            }
            mostRecentlySelectedPoi = poi;
            unlockDialogViewModel = new UnlockCodeInputDialogVM(poi, () -> {
                RouteModel lockingRoute = lockablePoisRepo.referencingRouteOf(poi.getId());
                if (lockingRoute == null) {
                    return;
                }
                goToPurchaseCartEvent.setValue(lockingRoute.purchaseCartLink);
            }, unlockedRoutesRepo, lockablePoisRepo);
            unlockDialogViewModel.unlockAttemptCompleted.observeForever(unlockAttemptObserver);
            unlockCodeInputDialogState.postValue(unlockDialogViewModel);
        });
    }

    private void initUnlockAttemptObserver() {
        // Every finished attempt first fires poisLockStatusUpdate. A success then shows the expiry
        // date, formatted year-month-day in the default locale, in the success dialog, and a
        // failure shows the UI error's message in the error dialog.
        unlockAttemptObserver = res -> {
            poisLockStatusUpdate.setValue(null);
            res.handle(
                    activatedToExpirationDate -> {
                        String expirationDateFormatted = new SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.getDefault()
                        ).format(activatedToExpirationDate);
                        TextLocalizableState state = new TextLocalizableState(
                                new StringLocalizable(
                                        R.string.route_unlocked_success_dialog_msg,
                                        new String[]{expirationDateFormatted}
                                ),
                                true
                        );
                        routeUnlockSuccessDialogState.setValue(state);
                        return Unit.INSTANCE;
                    },
                    uiError -> {
                        routeUnlockErrorDialogState.setValue(new TextLocalizableState(uiError.getMessage(), true));
                        return Unit.INSTANCE;
                    });
        };
    }

    /**
     * Detaches the observer only from the last unlock dialog view model created, the one held in
     * unlockDialogViewModel.
     */
    @Override
    protected void onCleared() {
        if (unlockDialogViewModel != null) unlockDialogViewModel.unlockAttemptCompleted.removeObserver(unlockAttemptObserver);
        super.onCleared();
    }

    /**
     * Synchronized because it runs both on the executor through loadFilters and from
     * updateFilteredList. The first entry has a null id and type and carries the filter_category
     * label. It is followed by one category filter for each category of the current filter type,
     * enabled when that id is among the filter's selected categories.
     */
    private synchronized List<Filter> createFiltersIfNeeded() {
        if (filters == null) {
            filters = new ArrayList<>();
            Context context = getApplication();
            filters.add(new Filter(
                    null,
                    false,
                    context.getString(R.string.filter_category),
                    null
            ));
            CategoryDao dao = new CategoryDao();
            List<Integer> filterCategories = filter.getFilterCats();
            for (CategoryModel category: dao.getByType(filter.getFilterType())) {
                boolean isEnabled = filterCategories.contains(category.getId());
                Filter filter = new Filter(category.getId(), isEnabled, category.getName(), PoiFilterType.CATEGORY);
                filters.add(filter);
            }
        }
        return filters;
    }

    /**
     * Creates city filters, keeps only the cities that have at least one cached POI, and appends
     * them to the given list.
     */
    private void addCityFilters(List<Filter> filters) {
        CityFiltersCreator creator = new CityFiltersCreator(Utils.getContext());
        List<Filter> cityFilters = creator.create(PoiFilterType.CITY, null);
        removeCityFiltersWithoutRelatedPoi(cityFilters);
        filters.addAll(cityFilters);
    }

    /**
     * Collects the city id of every cached POI, then removes each filter whose data is not one of
     * those ids. Filters with a null type are always kept.
     */
    private void removeCityFiltersWithoutRelatedPoi(List<Filter> filters) {
        Set<Integer> activeCityIds = new HashSet<>();
        for (PoiModel2 poi: getBasePoiList()) {
            activeCityIds.add(poi.getCityId());
        }
        Iterator<Filter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            Filter filter = iterator.next();
            if (filter.getType() == null) {
                continue;
            }
            if (!activeCityIds.contains((Integer) filter.getData())) {
                iterator.remove();
            }
        }
    }
}
