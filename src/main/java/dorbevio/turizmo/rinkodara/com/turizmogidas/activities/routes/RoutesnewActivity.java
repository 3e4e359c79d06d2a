/*
 * Drives the routes screen from the view model's action. Each UpdateAction that onAction receives
 * either swaps the sidebar between the route list and a POI detail, or shows the route tabs in
 * place of the sidebar. The list fragment is kept and only hidden while a POI detail is shown, and
 * any POI detail is removed before another one is added. Back and the map menu item read the
 * current action. While a POI, or a route opened from the list, is showing, back asks the view
 * model to move up a level instead of leaving.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterFragment;

/**
 * Routes screen: the route list (with filters) in the sidebar, a route's detail in two tabs (about,
 * POIs) and a route POI's detail; which one shows follows the view model's action. In dual pane the
 * route map is shown beside it.
 */
public class RoutesnewActivity extends BaseActivity {

    private static final String TAG = "RoutesnewActivity";
    /**
     * Tag of the POI detail fragment in the sidebar; the route list fragment uses TAG as its tag
     * instead.
     */
    private static final String POI_DETAIL_TAG = "routePoiDetail";

    private RoutesViewModel viewModel;
    private TabLayout tabs;
    private ViewPager pager;
    private View sidebar;

    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, RoutesnewActivity.class);
        // The action is the starting mode; onBackPressed checks it to decide whether back from a
        // route closes the screen.
        intent.setAction("routeList");
        return intent;
    }

    public static Intent newIndividualRoutesInstance(Context context) {
        Intent intent = newInstance(context);
        // The extras become the arguments of the list fragment and the map fragment, so this flag
        // reaches both.
        intent.putExtra("show_individual_routes", true);
        return intent;
    }

    /**
     * @param mode "routeList", "routeClick" or "poiClick"; ids not to be shown are -1
     */
    public static Intent newInstance(Context context, String mode, int routeId, int poiId) {
        Intent intent = new Intent(context, RoutesnewActivity.class);
        intent.setAction(mode);
        intent.putExtra("routeId", routeId);
        intent.putExtra("poiId", poiId);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routesnew_act);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the dual-pane layout has a map frame; the flag is put in the extras so fragments
        // given them can read it.
        boolean dualPane = findViewById(R.id.mapFrame) != null;
        getIntent().putExtra("dualPane", dualPane);

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.routePager);
        sidebar = findViewById(R.id.sidebar);
        tabs.setupWithViewPager(pager);

        viewModel = new ViewModelProvider(this, new RoutesViewModel.Factory(getApplication())).get(RoutesViewModel.class);

        // On recreation the fragment manager restores the map fragment and the view model keeps
        // its state, so both are set up only on first creation.
        if (savedInstanceState == null) {
            if (dualPane) {
                Fragment mapFragment = new RoutesnewMapFragment();
                mapFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.mapFrame, mapFragment).commit();
            }
            viewModel.setArguments(getIntent());
        }
        viewModel.getAction().observe(this, this::onAction);
    }

    /**
     * Unrecognised action strings fall through the switch and change nothing.
     */
    private void onAction(UpdateAction action) {
        Log.d(TAG, "onAction(" + action.getAction() + ")");
        switch (action.getAction()) {
            case "routeList":
                // Filter changes also send "routeList"; the filter screen stays open then.
                if (getSupportFragmentManager().findFragmentById(R.id.sidebar) instanceof RouteFilterFragment) return;
                showList();
                break;
            case "routeClick":
                removePoiDetail();
                // Back from a POI keeps the tabs of the same route.
                if (!action.isOnBackPressed() || pager.getAdapter() == null) showRouteDetail();
                setDetailVisible(true);
                break;
            case "poiClick":
                showPoiDetail();
                break;
        }
    }

    /**
     * Reuses the list fragment that showPoiDetail hid, so the same instance comes back; commitNow
     * puts it in place before the detail panes are hidden and the title is set.
     */
    private void showList() {
        FragmentManager manager = getSupportFragmentManager();
        removePoiDetail();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment list = manager.findFragmentByTag(TAG);
        if (list == null) {
            list = new RoutesnewListFragment();
            list.setArguments(getIntent().getExtras());
            transaction.add(R.id.sidebar, list, TAG);
        } else {
            transaction.show(list);
        }
        transaction.commitNow();
        setDetailVisible(false);
        getSupportActionBar().setTitle(R.string.routes_routes);
    }

    /**
     * New tab fragments for each route, as the view model replaces its lock state per route.
     */
    private void showRouteDetail() {
        // With no route loaded the pager keeps its previous adapter.
        if (viewModel.getRouteDetail() == null) return;
        // Copied to a local so the adapter below keeps this route id even if the view model later
        // holds another route.
        int routeId = viewModel.getRouteDetail().getId();
        // Only the tab on screen is resumed; the other tab is started but not resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is this route's about tab and position 1 its POI list; getCount fixes
                // the number of tabs at two.
                return position == 0 ? RouteDetailAboutFragment.newInstance(routeId) : new RouteDetailPoisFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.route_tab_about : R.string.route_tab_pois);
            }
        });
    }

    private void showPoiDetail() {
        removePoiDetail();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment list = manager.findFragmentByTag(TAG);
        // The list is hidden, not removed, so showList can show it again after back.
        if (list != null) transaction.hide(list);
        // With no route loaded the fragment gets -1 as its route id, the same value newInstance
        // callers use for an id not shown.
        int routeId = viewModel.getRouteDetail() == null ? -1 : viewModel.getRouteDetail().getId();
        transaction.add(R.id.sidebar, PoisnewDetailFragment.newInstance(viewModel.getActivePoiId(), routeId), POI_DETAIL_TAG)
                .commitNow();
        setDetailVisible(false);
    }

    private void removePoiDetail() {
        Fragment poiDetail = getSupportFragmentManager().findFragmentByTag(POI_DETAIL_TAG);
        // commitNow removes it at once, so a following add of a new POI detail under the same tag
        // does not meet the old one.
        if (poiDetail != null) getSupportFragmentManager().beginTransaction().remove(poiDetail).commitNow();
    }

    /**
     * The detail tabs and the sidebar exclude each other: true shows the tabs and pager and hides
     * the sidebar, and false does the reverse.
     */
    private void setDetailVisible(boolean visible) {
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        pager.setVisibility(visible ? View.VISIBLE : View.GONE);
        sidebar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In dual pane the map is already on screen.
        if (!isDualPane()) getMenuInflater().inflate(R.menu.routes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.route_menu_map) {
            UpdateAction action = viewModel.getAction().getValue();
            // Example: during poiClick with route 7 loaded, the map opens with routeClick and 7;
            // on the list, or with no route loaded, it opens with routeList and -1.
            boolean onRoute = action != null && !"routeList".equals(action.getAction()) && viewModel.getRouteDetail() != null;
            startActivity(RoutesnewMapActivity.newInstance(this, onRoute ? "routeClick" : "routeList",
                    onRoute ? viewModel.getRouteDetail().getId() : -1));
            return true;
        }
        // The filter screen handles its own up button.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Up is handled in onOptionsItemSelected or by the filter screen, which already goes back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    /**
     * Back goes POI -> route -> list; a screen opened on a route closes from the route.
     */
    @Override
    public void onBackPressed() {
        // Example: opened from the list and showing a POI, back calls moveStackUp; opened with
        // routeClick and showing that route, back finishes through super; with a back stack entry
        // present, super pops that entry first.
        UpdateAction action = viewModel.getAction().getValue();
        String current = action == null ? "routeList" : action.getAction();
        boolean openedOnRoute = "routeClick".equals(getIntent().getAction());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && ("poiClick".equals(current) || ("routeClick".equals(current) && !openedOnRoute))) {
            viewModel.moveStackUp();
        } else {
            super.onBackPressed();
        }
    }
}
