/*
 * Keeps the user's POI filter (chosen category ids, a type key and a free-text name filter) and
 * applies it, together with the list orderings, to PoiModel2 lists. Changes made through addCat,
 * setCat, setFilterText and setFilterFromIntent notify an optional FilterChangeListener.
 * makeBundle and setFilterFromIntent carry the category ids and type through a Bundle under
 * BUNDLE_CATS and BUNDLE_TYPE. filterList narrows a list by the type's category ids and then by
 * the chained category, city and name appliers. sort orders a list by tab and reports the result
 * through OnPoisSortedListener; for A–Z and nearest, the result comes only after every POI's
 * unlock state is known.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewListTabFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.FiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiCategoryFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiCityFiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiNameFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoisnewFilter {
    private static final String TAG = "PoisnewFilter";

    /**
     * Called with the ordered copy; for the A–Z and nearest tabs, only once every POI's unlock
     * state has been reported.
     */
    public interface OnPoisSortedListener{
        void onPoisSorted(List<PoiModel2> sortedPoiList);
    }
    public interface FilterChangeListener {
        void onChange(PoisnewFilter filter);
    }

    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_CATS = "cats";

    /**
     * addCat appends without a check, so the same id can appear more than once; setCat's removal
     * drops every copy.
     */
    private ArrayList<Integer> filterCats = new ArrayList<>();
    private String filterType;
    /**
     * Created once with empty text; setFilterText only swaps its data, so filterList always hands
     * the current text to the name applier.
     */
    private final Filter poiNameFilter = new Filter("", true, null, PoiFilterType.NAME);
    private TypeModel typeModel;

    private FilterChangeListener listener = null;

    private CategoryDao cDao = new CategoryDao();

    /**
     * Loaded from RouteDao on the first unlock-aware sort and reused by every later one on this
     * instance.
     */
    private List<RouteModel> allRoutes;

    public PoisnewFilter() {
    }

    public PoisnewFilter(FilterChangeListener listener) {
        this.listener = listener;
    }

    public static PoisnewFilter newInstance(Intent intent) {
        return newInstance(intent.getExtras());
    }

    public static PoisnewFilter newInstance(Bundle extras) {
        PoisnewFilter filter = new PoisnewFilter();
        filter.setFilterFromIntent(extras);
        return filter;
    }

    /**
     * The type is read only when the bundle carries a category list. A null bundle, or one without
     * BUNDLE_CATS, keeps the current categories and type, and the listener is notified either way.
     */
    public void setFilterFromIntent(Bundle extras) {
        Log.d(TAG, "setFilterFromIntent()");
        if (extras != null && extras.getIntegerArrayList(BUNDLE_CATS) != null) {
            this.filterCats = extras.getIntegerArrayList(BUNDLE_CATS);
            this.filterType = extras.getString(BUNDLE_TYPE);
            Log.d(TAG, "received intent: " + this.filterCats.toString());
        }
        postUpdate();
    }

    public void addCat(int catId){
        Log.d(TAG,"addCat(" + catId + ")");
        this.filterCats.add(catId);
        postUpdate();
    }

    /**
     * Unlike the other setters, this one does not notify the listener.
     */
    public void setType(String type) {
        Log.d(TAG, "setType():" + type);
        filterType = type;
    }

    public void setCat(int catId, boolean isChecked) {
        Log.d(TAG, "setCat(" + catId + ", " + isChecked + ")");
        if (isChecked) {
            addCat(catId);
        } else {
            Log.d(TAG, "setCat before " + catId + ": " + filterCats.toString());
            // Removing through a one-element list matches by value and drops every duplicate;
            // remove(catId) would pick the int overload and treat catId as an index.
            filterCats.removeAll(Arrays.asList(catId));
            Log.d(TAG, "setCat after " + filterCats.toString());
        }
        // The type is taken from the toggled category on both check and uncheck, so the last
        // toggled category decides it.
        filterType = cDao.getTypeByCategory(catId);
        Log.d(TAG, "filterType: " + filterType);
        postUpdate();
    }

    public void setFilterText(String text) {
        Log.d(TAG, "setFilterText(): " + text);
        poiNameFilter.setData(text);
        postUpdate();
    }

    private void postUpdate(){
        if(listener != null)
            listener.onChange(this);
    }

    /**
     * Writes the same keys setFilterFromIntent reads, so newInstance(makeBundle()) gives a filter
     * with the same categories and type, though not the name text.
     */
    public Bundle makeBundle(){
        Bundle b = new Bundle();
        b.putIntegerArrayList(BUNDLE_CATS, filterCats);
        b.putString(BUNDLE_TYPE, filterType);
        Log.d(TAG,"makeBundle() putting " + filterCats.toString() + ", " + filterType);
        return b;
    }

    public ArrayList<Integer> getFilterCats(){
        return filterCats;
    }

    public ArrayList<Integer> getAvailableCats(){
        return getTypeModel().getPoiCatIDs();
    }

    public String getFilterType() {
        return filterType;
    }

    /**
     * Built from filterType at the first call and kept; later changes to filterType do not rebuild
     * it.
     */
    public TypeModel getTypeModel() {
        if (typeModel == null) typeModel = new TypeModel(filterType);
        return typeModel;
    }

    public List<PoiModel2> filterList(final List<Filter> cityFilter, List<PoiModel2> poiList) {
        List<PoiModel2> filteredPoiList = new ArrayList<>();

        // First keeps only POIs whose category id is among the type's category ids. With ids [3,
        // 5], POIs in categories 3 and 7 leave only the first.
        List<Integer> keys = getTypeModel().getPoiCatIDs();
        for (PoiModel2 p : poiList) {
            if (keys.contains(p.getCatId()))
                filteredPoiList.add(p);
        }
        // Each applier gets the previous one's output, in this order: the category and city
        // appliers, both built from cityFilter, then the name applier with the stored name filter.
        List<FiltersApplier> filtersAppliers = Arrays.<FiltersApplier> asList(
                new PoiCategoryFilterApplier(cityFilter, PoiFilterType.CATEGORY),
                new PoiCityFiltersApplier(cityFilter, PoiFilterType.CITY),
                new PoiNameFilterApplier(Collections.singletonList(poiNameFilter), PoiFilterType.NAME)
        );

        for (FiltersApplier applier : filtersAppliers) {
            filteredPoiList = applier.apply(filteredPoiList);
        }
        return filteredPoiList;
    }

    public void sort(List<PoiModel2> poiList, int tabType, Context context, OnPoisSortedListener onPoisSortedListener) {
        Log.d(TAG, "orderPoiList() by tabType: " + tabType);
        // The rating tabs sort this copy and leave poiList unchanged; the A–Z and nearest tabs
        // hand poiList to the unlock-aware sort, which builds new lists of its own.
        List<PoiModel2> sortedList = new ArrayList<>(poiList);
        switch (tabType) {
            case PoisnewListTabFragment.POIS_TAB_AZ:
                sort(poiList, createPoiNameComparator(), context, onPoisSortedListener);
                break;
            case PoisnewListTabFragment.POIS_TAB_NEAREST:
                sort(poiList, createDistanceComparator(), context, onPoisSortedListener);
                break;
            case PoisnewListTabFragment.POIS_TAB_TRIPADVISOR:
                // Sorts descending by rate, since the second POI is compared to the first: rates
                // 3.0 and 4.5 give 4.5 then 3.0. These tabs do not split unlocked from locked
                // POIs.
                Collections.sort(sortedList, (poiFirst, poiSecond) -> poiSecond.getTripadvisorRate().compareTo(poiFirst.getTripadvisorRate()));
                onPoisSortedListener.onPoisSorted(sortedList);
                break;
            case PoisnewListTabFragment.POIS_TAB_THUMB_RATE:
                Collections.sort(sortedList, (poiFirst, poiSecond) -> poiSecond.getThumbRate().compareTo(poiFirst.getThumbRate()));
                onPoisSortedListener.onPoisSorted(sortedList);
                break;
            // An unknown tab only logs, and the listener is not called.
            default:
                Log.e(TAG, "ERROR!!!!!!! unknown tabType: " + sortedList);

        }
    }

    // unlocked POIs come first, each group sorted by the comparator
    private void sort(List<PoiModel2> poiList, Comparator<PoiModel2> comparator, Context context, OnPoisSortedListener onPoisSortedListener) {
        ItemUnlockedDeterminer itemUnlockedDeterminer = new ItemUnlockedDeterminer(context, new UnlockedRoutesRepo(context));

        if (allRoutes == null) {
            allRoutes = new RouteDao().getAll();
        }

        List<PoiModel2> unlockedPoiList = new ArrayList<>();
        List<PoiModel2> blockedPoiList = new ArrayList<>();

        // An empty list has no item to answer for it, so its (empty) result is given here.
        if (poiList.isEmpty()) onPoisSortedListener.onPoisSorted(new ArrayList<>());
        for (PoiModel2 itemModel : poiList) {
            // Each POI's unlock check reports through its own callback, so answers may arrive in
            // any order.
            itemUnlockedDeterminer.determine(itemModel.getId(), allRoutes, new OnItemPurchaseStateAvailableListener() {
                @Override
                public void onItemPurchaseStateAvailable(boolean isPurchased) {
                    if (isPurchased) {
                        unlockedPoiList.add(itemModel);
                    } else {
                        blockedPoiList.add(itemModel);
                    }

                    // The callback that completes the count sorts both groups and delivers them.
                    // With three POIs answering true, false, true, only the third answer sees 2 +
                    // 1 == 3, and it sends the two unlocked POIs followed by the locked one.
                    if (unlockedPoiList.size() + blockedPoiList.size() == poiList.size()) {
                        Collections.sort(unlockedPoiList, comparator);
                        Collections.sort(blockedPoiList, comparator);

                        List<PoiModel2> totalList = new ArrayList<>();
                        totalList.addAll(unlockedPoiList);
                        totalList.addAll(blockedPoiList);
                        onPoisSortedListener.onPoisSorted(totalList);
                    }
                }
            });
        }
    }

    /**
     * Compares the cleaned names with String.compareTo, which is case-sensitive and orders by
     * character code, so "zoo" sorts after "Zoo".
     */
    private Comparator<PoiModel2> createPoiNameComparator() {
        return new Comparator<PoiModel2>() {
            @Override
            public int compare(PoiModel2 lhs, PoiModel2 rhs) {
                return getPoiName(lhs).compareTo(getPoiName(rhs));

            }
        };
    }
    private Comparator<PoiModel2> createDistanceComparator(){
        return new Comparator<PoiModel2>() {
            @Override
            public int compare(PoiModel2 currentPoi, PoiModel2 nextPoi) {
                // Nearest first: smaller distances to the user sort earlier.
                return currentPoi.getDistanceToUser().compareTo(nextPoi.getDistanceToUser());
            }
        };
    }

    /**
     * Trims the name and keeps only letters and space characters, so punctuation and digits do not
     * affect the order: a name like "Old Mill" 2, quotes included, compares as Old Mill followed
     * by a space.
     */
    private static String getPoiName(PoiModel2 model) {
        String name = model.getName().trim();
        StringBuilder sb = new StringBuilder();
        for (Character c : name.toCharArray()) {
            if (Character.isLetter(c) || Character.isSpaceChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
