/*
 * Builds the POI list screen: a toolbar, a ViewPager of sort tabs and a filter button, all tied to
 * one PoisViewModel owned by the host activity, so the tabs and the activity share the same
 * instance. The tabs are picked by FlavorConfig flags and added in a fixed order, so a tab's
 * position depends on which flags are on. A location callback registered with the BaseActivity
 * passes the first fix into the view model, unregisters itself and sets distancesLoaded. The
 * toolbar title follows the view model's type LiveData, and the search box writes its text into
 * the view model's filter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FilterFloatingButtonSetupDelegate;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * This page uses the view model shared at activity level.
 */
public class PoisnewListFragment extends TourismFragment {
    private final static String TAG = "PoisnewListFragment";
    private Toolbar toolbar;
    private ViewPager viewPager;
    private PoilistPagerAdapter mPagerAdapter;
    /**
     * Read from the activity in onCreateView; when true, onPrepareOptionsMenu hides the map menu
     * item.
     */
    private boolean mDualPane =false;
    /**
     * Stays null unless onCreateView finds a BaseActivity host; it is activity-scoped, so it is
     * the same instance the tab fragments fetch from that activity.
     */
    private PoisViewModel viewModel=null;
    private BaseActivity mBaseActivity;

    /**
     * Set only when a location has arrived; while false, selecting page 1 asks the activity for
     * location updates again.
     */
    private boolean distancesLoaded;

    /**
     * Registered in onCreateView before updates are requested, so the first fix reaches it.
     */
    private BaseActivity.LocationCallback locationCallback =new BaseActivity.LocationCallback(){

        @Override
        public void onLocationChanged(Location location)
        {
            Log.d(TAG, "onLocationChanged(): " + location);
            // Distances are worked out from this location, so after the first fix the callback
            // removes itself and later movement no longer reaches the view model through it.
            viewModel.setLocation(location);
            if (mBaseActivity != null)
                mBaseActivity.removeLocationListener(this);
            distancesLoaded=true;
        }

        @Override
        public void onPermissionsRefused()
        {
            // Only page 1 is handled: if it is showing when permission is refused, the pager moves
            // back to page 0.
            if (viewPager.getCurrentItem() == 1)
                viewPager.setCurrentItem(0);
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.poisnew_list_fragment, container, false);

        mBaseActivity = (BaseActivity) getActivity();
        if (mBaseActivity != null) {
            // Passing the activity, not this fragment, as the ViewModelProvider owner makes every
            // fragment in the activity get the same PoisViewModel.
            PoisViewModelFactory factory = new PoisViewModelFactory(requireActivity().getApplication());
            viewModel = new ViewModelProvider(mBaseActivity,factory).get(PoisViewModel.class);
        }



        if(mBaseActivity!=null){
            mDualPane = mBaseActivity.isDualPane();
        }
        Log.d(TAG, "Is dual pane: " + mDualPane);

        toolbar = view.findViewById(R.id.toolbar);

        setHasOptionsMenu(true);
        toolbar.setTitle(getString(R.string.pois_toolbar_title));

        // Must run after both viewModel and toolbar are set, because the observer writes the title
        // into the toolbar.
        setTypeObserver();

        if (mBaseActivity != null) {
            mBaseActivity.setSupportActionBar(toolbar);
            if (mBaseActivity.getSupportActionBar() != null)
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

            viewPager = view.findViewById(R.id.viewpager);
            // With no BaseActivity host, setupViewPager returns early and the pager stays without
            // an adapter.
            setupViewPager(viewPager);

            final TabLayout tabLayout = view.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            if(mBaseActivity!=null){
                // The callback is added before updates are requested, so the first reported
                // location is not missed.
                mBaseActivity.addLocationListener(locationCallback);
                mBaseActivity.requestLocationUpdates(false);
            }


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }
                @Override
                public void onPageSelected(int position)
                {
                    Log.d(TAG, "onPageScrolled() position: " + position);
                    // Page 1 gets a fresh location request while no distances are loaded; with no
                    // host activity to ask, the pager goes back to page 0.
                    if (position == 1)
                    {
                        if (!distancesLoaded)
                        {
                            if (mBaseActivity != null)
                                mBaseActivity.requestLocationUpdates(true);
                            else
                                viewPager.setCurrentItem(0);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });


        FAnalytics.logOpenList(getActivity(), "Pois");
        setupFloatingButton(view);
        return view;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    private void setTypeObserver(){
        // The owner is the fragment rather than its view, so this observer lives as long as the
        // fragment does.
        viewModel.getType().observe(this,(type)->{
            Log.d(TAG,"filterType. onchanged: "+type);
            if(type!=null)
                toolbar.setTitle(TypeModel.getTypeTitle(getContext(),type));
        });
    }

    // Add Fragments to ViewPager
    //----------------------------------------------------------------------------------------------
    private void setupViewPager(ViewPager viewPager) {
        Log.d(TAG, "setupViewPager()");
        if (mBaseActivity == null)
            return;

        // The child fragment manager nests the tab fragments inside this one.
        mPagerAdapter = new PoilistPagerAdapter(getChildFragmentManager());

        // Tabs are added only for enabled flags, in this order; with only the A-Z and distance
        // flags on, A-Z is position 0 and the nearest tab is position 1.
        if (FlavorConfig.POIS_TAB_TRIPADVISOR)
            mPagerAdapter.addFragment(PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(),PoisnewListTabFragment.POIS_TAB_TRIPADVISOR),getString(R.string.pois_tab_tripadvisor));

        if (FlavorConfig.POIS_TAB_THUMB_RATE)
            mPagerAdapter.addFragment(PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_THUMB_RATE), getString(R.string.pois_tab_thumb_rate));

        if (FlavorConfig.POIS_TAB_AZ)
            mPagerAdapter.addFragment(PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_AZ), getString(R.string.pois_tab_az));

        if (FlavorConfig.POIS_TAB_DISTANCE)
            mPagerAdapter.addFragment(PoisnewListTabFragment.newInstance(mBaseActivity.getIntent(), PoisnewListTabFragment.POIS_TAB_NEAREST), getString(R.string.pois_tab_near_me));

        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG, "onPrepareOptionsMenu()");


        // Each menu lookup is dereferenced directly, so a missing item throws; the exception is
        // caught and printed, and the rest of the menu setup is skipped.
        try {
            // The map item is first shown, then hidden again in dual-pane layouts.
            menu.findItem(R.id.poi_menu_map).setVisible(true);
            if (mDualPane && menu.findItem(R.id.poi_menu_map) != null) {
                menu.findItem(R.id.poi_menu_map).setVisible(false);
            }

            SearchView searchView = (SearchView)
                    menu.findItem(R.id.menu_search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    Log.d(TAG,"onQueryTextChange: "+s);
                // Every keystroke updates the shared filter, so the tabs filter as the user types;
                // returning false leaves the SearchView's default handling in place.
                viewModel.getFilter().setFilterText(s);
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.poi_list_menu, menu);
        // The filter icon is forced visible after inflating, whatever the menu resource sets.
        menu.findItem(R.id.menu_filter_icon).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }
    private void setupFloatingButton(View view){
        // The click handler casts the host to PoisnewActivity and asks it to open the filter
        // fragment.
        new FilterFloatingButtonSetupDelegate().setup(view,(v)->{
            ((PoisnewActivity)getActivity()).openFilterFragment();
        });
    }



    /**
     * Keeps two parallel lists, fragments and titles; addFragment appends to both, so a position
     * indexes the matching pair.
     */
    public static class PoilistPagerAdapter extends FragmentPagerAdapter {
        private final List<PoisnewListTabFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        PoilistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(PoisnewListTabFragment fragment, String title) {
            Log.d(TAG, "PagerAdapter -> addFragment(): " + title);
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager instead of creating one, so each tab
            // keeps its tab-type arguments.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


}
