/*
 * Shows one tab of the POI list: the tab type from its arguments decides how PoisnewFilter sorts
 * the activity-scoped view model's filtered POI list before it goes into a RecyclerView, and an
 * empty list shows a label instead. Pull-to-refresh calls refreshPois, and the spinner stops when
 * getPoisRefreshed emits. The unlock-dialog, lock-status and purchase LiveData are observed only
 * while this tab is the visible page: setUserVisibleHint feeds isFragmentVisibleOnUI, whose
 * observer either starts those observers and records them in observedLivedatas or removes them
 * again. Only the visible tab of the pager therefore shows unlock dialogs or opens the cart link.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.PoiListRecyclerAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialogX;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for displaying list of pois . Works for several cases such as : A-Z,Distance,TripAdvisor,ImageLike
 * Sets locked routes dialog
 * Sets data Sorting List data
 *
 * Called by PoisnewListFragment to show data
 */
public class PoisnewListTabFragment extends TourismFragment {
    /**
     * Argument key newInstance writes and onCreateView reads to pick this tab's sort.
     */
    public static final String BUNDLE_TAB_TYPE="tab_type";

    private String TAG="PoisnewListTabFragment";
    private RecyclerView objectsRecyclerView;
    private TextView noObjLabel;
    private SwipeRefreshLayout refreshLayout ;
    private PoiListRecyclerAdapter adapter;
    private PoisViewModel viewModel;
    /**
     * Stays -1 when the arguments carry no tab type.
     */
    private int tabType=-1;//POIS_TAB_AZ/POIS_TAB_NEAREST etc.
    /**
     * These values go through newInstance into the arguments and then to PoisnewFilter.sort to
     * choose the order.
     */
    public static final int POIS_TAB_AZ=0;
    public static final int POIS_TAB_NEAREST=1;
    public static final int POIS_TAB_TRIPADVISOR=2;
    public static final int POIS_TAB_THUMB_RATE=3;
    public static final int FIRESTORE_UPDATE=3;
    /**
     * Records each LiveData started by startObserveAndCache, so stopObserveCachedLivedatas knows
     * which ones to detach.
     */
    private ArrayList<LiveData<?>> observedLivedatas=new ArrayList<>();
    /**
     * A value set before the view exists is kept by the MutableLiveData and delivered once the
     * observer in subscribeToLiveData becomes active.
     */
    private MutableLiveData<Boolean> isFragmentVisibleOnUI =new MutableLiveData<>();
    //------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabType=getArguments().getInt(BUNDLE_TAB_TYPE,-1);
        // The tab type goes into the log tag so log lines from the several tabs can be told apart.
        TAG="PoisnewListTabFragment["+tabType+"]";
        Log.d(TAG,"onCreateView()");


        setHasOptionsMenu(true);
        View view =  inflater.inflate(R.layout.poisnew_list_tab, container, false);

        objectsRecyclerView = view.findViewById(R.id.objects_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        objectsRecyclerView.setLayoutManager(layoutManager);
        noObjLabel = view.findViewById(R.id.noObjLabel);
        refreshLayout =view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(),R.color.colorPrimary));
        setOnRefreshListener();
        PoisViewModelFactory factory = new PoisViewModelFactory(requireActivity().getApplication());
        // Same activity owner as PoisnewListFragment, so all tabs read one shared list, filter and
        // unlock state.
        viewModel = new ViewModelProvider(getActivity(),factory).get(PoisViewModel.class);


        subscribeToLiveData();
        adapter = new PoiListRecyclerAdapter(getActivity(),viewModel);
        objectsRecyclerView.setAdapter(adapter);
        // Registered after the adapter exists, because the list observer fills it.
        setObservers();
        return view;
    }
    //------------------------------------------------------------------------------------
    private void subscribeToLiveData(){
        // True starts the unlock observers for this tab; false removes every observer started
        // through startObserveAndCache.
        isFragmentVisibleOnUI.observe(getViewLifecycleOwner(),(isVisible)->{
            if(isVisible)
                setupPoiUnlockDialogObservers();
            else
                stopObserveCachedLivedatas();
        });
        viewModel.getPoisRefreshed().observe(getViewLifecycleOwner(),(v)->{
            refreshLayout.setRefreshing(false);
        });
    }
    //------------------------------------------------------------------------------------
    private void setObservers(){
        // The owner is the view, so this observer goes with the view it fills.
        viewModel.getFilteredPoiList().observe(getViewLifecycleOwner(),(pois)->{
            Log.d(TAG,"getFilteredPoiList().observe()");
            // An empty list hides the RecyclerView and shows the label; otherwise the label
            // becomes INVISIBLE and the sorted result replaces the adapter's list.
            if(pois.size()==0) {
                noObjLabel.setText(R.string.pois_search_empty);
                noObjLabel.setVisibility(View.VISIBLE);
                objectsRecyclerView.setVisibility(View.GONE);
            } else{
                noObjLabel.setVisibility(View.INVISIBLE);
                objectsRecyclerView.setVisibility(View.VISIBLE);
                new PoisnewFilter().sort(pois, tabType, requireContext(), new PoisnewFilter.OnPoisSortedListener() {
                    @Override
                    public void onPoisSorted(List<PoiModel2> pois) {
                        // runOnUiThread makes sure the adapter is updated on the main thread,
                        // whichever thread the sort listener runs on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setPoiList(pois);
                            }
                        });

                    }
                });
            }
        });
    }
    //------------------------------------------------------------------------------------
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager adapter calls this as pages change; the value is forwarded to
        // isFragmentVisibleOnUI so observers follow which tab is current.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            isFragmentVisibleOnUI.setValue(true);
        else
            isFragmentVisibleOnUI.setValue(false);
    }
    //------------------------------------------------------------------------------------
    private void setupPoiUnlockDialogObservers(){
        // Any new state shows the unlock-code dialog for the most recently selected POI.
        startObserveAndCache(viewModel.unlockCodeInputDialogState,(state)->{
            showLockedRoutesDialog();
        });
        startObserveAndCache(viewModel.routeUnlockSuccessDialogState,(state)->{
            // On success the dialog's OK button activates the most recently selected POI in the
            // view model.
            if(state.isVisible()){
                if(getFragmentManager()!=null)
                InformationDialogX.newInstance(getString(R.string.route_unlocked_success_dialog_title),state.getText().value(getContext()),R.drawable.ic_like)
                        .setOkCallback(()->{viewModel.activateMostRecentlySelectedPoi();})
                        .show(getFragmentManager(),"poiUnlockSuccessDialog");
            }
        });
        startObserveAndCache(viewModel.routeUnlockErrorDialogState,(state)->{
            if(state.isVisible()){
                if(getFragmentManager()!=null)
                InformationDialogX.newWithDefaultIcon("",state.getText().value(getContext()))
                        .show(getFragmentManager(),"poiUnlockErrorDialog");
            }
        });
        // Rebinds every row so changed lock states are drawn again.
        startObserveAndCache(viewModel.poisLockStatusUpdate,(v)->{
            adapter.notifyItemRangeChanged(0,adapter.getItemCount());
        });
        // Opens the URI from the event with ACTION_VIEW, handing it to whatever app handles that
        // link.
        startObserveAndCache(viewModel.goToPurchaseCartEvent,(uri)->{
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        });
    }
    //------------------------------------------------------------------------------------
    private void showLockedRoutesDialog(){
        int poiId =viewModel.mostRecentlySelectedPoi.getId();
        LockedRoutesDialog.show(getChildFragmentManager(), poiId);
    }
    //------------------------------------------------------------------------------------
    private <T> void startObserveAndCache(LiveData<T> livedata,Observer<T> observer){
        // Tied to the view lifecycle, so these observers also end when the view is destroyed.
        livedata.observe(getViewLifecycleOwner(),observer);
        observedLivedatas.add(livedata);
    }
    //------------------------------------------------------------------------------------
    private void stopObserveCachedLivedatas(){
        // removeObservers drops every observer this owner has on each LiveData, not only those
        // added here.
        for(LiveData<?> livedata:observedLivedatas)
            livedata.removeObservers(getViewLifecycleOwner());
        // Emptying the list lets the next visible period record its observers afresh.
        observedLivedatas.clear();
    }
    //------------------------------------------------------------------------------------
    private void setOnRefreshListener(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refreshPois();
            }
        });
    }

    //------------------------------------------------------------------------------------
    public static PoisnewListTabFragment newInstance(Intent intent,int tType) {
        Log.d("PoisnewListTabFragment", "newInstance() tType: " + tType);
        PoisnewListTabFragment fragment = new PoisnewListTabFragment();
        // The tab's arguments start as a copy of the launching intent's extras, with the tab type
        // added.
        Bundle bundle = new Bundle(intent.getExtras());
        bundle.putInt(BUNDLE_TAB_TYPE, tType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
