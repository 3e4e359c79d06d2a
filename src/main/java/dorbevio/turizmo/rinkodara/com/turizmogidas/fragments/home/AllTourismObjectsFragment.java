/*
 * Home screen fragment that inflates a layout of feature blocks, sets each block's visibility from
 * a constant flag at creation, and fills a vertical list of POI type entries built from the
 * POI_TYPES build setting. onCreateView builds the view holder first, because
 * setBlocksVisibilities reads its Moletai block through it, and onViewCreated then loads the type
 * list. The context saved in onAttach feeds every adapter, layout manager, inflater and intent.
 * The other loaders fill the holder's recycler views, from Firestore callbacks or the local route
 * store, and hide each block's progress bar once its list is set. Clicks are dispatched by view id
 * to start activities.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.NotRelatedToUserRoutesRemover;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.HomeTypeListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeEventListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeNewsListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class AllTourismObjectsFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds views looked up once in onCreateView; it is null before that, so any method touching
     * it must run after onCreateView.
     */
    private AllTourismObjectsViewHolder viewHolder;

    /**
     * Host context saved in onAttach, which runs before onCreateView, so the adapters and layout
     * managers created later can use it.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_tourism_objects, container, false);
        viewHolder = new AllTourismObjectsViewHolder(view);
        setBlocksVisibilities(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadPoiCats(view);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a click from a view with any other id does nothing.
        switch (v.getId()){
            case R.id.block_audioplayer: {
                onAudioplayerClick();
                break;
            }
            case R.id.block_moletai_ar: {
                onMoletaiArClicked();
                break;
            }
        }
    }

    private void loadEvents(){
        // Asks for 8 events; the callback sorts them by date before building the adapter, so the
        // horizontal strip shows them in date order, then hides the spinner.
        FirestoreHandler.getEventList(8, list->{
            list.sortByDate();

            HomeEventListAdapter adapter = new HomeEventListAdapter(context, list.getList());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.eventsRecyclerView.setLayoutManager(layoutManager);
            viewHolder.eventsRecyclerView.setAdapter(adapter);
            viewHolder.eventsProgress.setVisibility(View.GONE);
        });
    }


    private void loadNews(){
        // Requests 10 news items and shows them vertically in the order received, with no sorting.
        FirestoreHandler.getNewsList(10, (list)->{
            HomeNewsListAdapter adapter = new HomeNewsListAdapter(context, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            viewHolder.newsRecyclerView.setLayoutManager(layoutManager);
            viewHolder.newsRecyclerView.setAdapter(adapter);
            viewHolder.newsProgress.setVisibility(View.GONE);
        });
    }

    private void loadRoutes(){
        // The routes block's visibility comes from a constant false flag, in the same way as the
        // blocks in setBlocksVisibilities.
        viewHolder.routesBlock.setVisibility(Utils.yesOrGone(false));

        RouteDao dao = new RouteDao();

        // show only 5
        HomeRouteListAdapter adapter = new HomeRouteListAdapter(context);
        // Takes at most 5 routes in server order and lets the remover prune them before the
        // adapter receives this same list object, so fewer than 5 may be shown.
        List<RouteModel> routes = dao.getOrderedByServer(5);
        new NotRelatedToUserRoutesRemover().remove(routes, false);
        adapter.setDataList(routes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Routes are shown in the audio guides recycler view; the list is read synchronously, so
        // the spinner is hidden straight away.
        viewHolder.audioGuidesRecyclerView.setLayoutManager(layoutManager);
        viewHolder.audioGuidesRecyclerView.setAdapter(adapter);
        viewHolder.audioGuideProgress.setVisibility(View.GONE);
    }

    private void loadPoiCats(View rootView) {
        // The entries come from the compile-time POI_TYPES setting, so the list is the same on
        // every launch of a given build and needs no network call.
        List<TypeModel> list = TypeModel.fromStringArray(BuildConfig.POI_TYPES, true);
        HomeTypeListAdapter adapter = new HomeTypeListAdapter(list, context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        RecyclerView reclycerView = rootView.findViewById(R.id.rv_types);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size,
        // letting it skip relayout of itself; the adapter is set only once here.
        reclycerView.setHasFixedSize(true);

        reclycerView.setLayoutManager(layoutManager);
        reclycerView.setAdapter(adapter);
    }

    private void setBlocksVisibilities(View rootView) {
        // Each block's visibility comes from Utils.yesOrGone with a constant flag, and only
        // block_games gets true, so turning a feature on or off means changing its flag here.
        rootView.findViewById(R.id.block_home_about).setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_routes).setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_vr)                    .setVisibility(
                Utils.yesOrGone(false));
        rootView.findViewById(R.id.rv_types).setVisibility(Utils.yesOrGone(false)); // types
        // Read through the holder, which is why onCreateView must build viewHolder before calling
        // this method.
        viewHolder.moletaiBlock.setVisibility(Utils.yesOrGone(false));

        rootView.findViewById(R.id.block_audioplayer)            .setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_poi_map)               .setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_mytrips)               .setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_citizen_card)          .setVisibility(Utils.yesOrGone(false));

        rootView.findViewById(R.id.block_events) .setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_news)   .setVisibility(Utils.yesOrGone(false));
        rootView.findViewById(R.id.block_games)  .setVisibility(Utils.yesOrGone(true));
        rootView.findViewById(R.id.block_individual_routes)   .setVisibility(Utils.yesOrGone(false));
    }

    private void loadMoletaiAR() {
        LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the Moletai AR layout and attaches it to the holder's block, so each call adds
        // another copy of it.
        linf.inflate(R.layout.fragment_homepage_moletaiar, viewHolder.moletaiBlock, true);
    }

    private void loadAudioAPI(View rootView) {

        LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id comes from FlavorConfig, so each build flavor can supply its own audio
        // player view, attached into block_audioplayer.
        linf.inflate(FlavorConfig.getAudioApiView(), (ViewGroup)(rootView.findViewById(R.id.block_audioplayer)), true);
    }

    private void onMoletaiArClicked() {
        try {
            // The activity class is looked up by name at run time, so this compiles without it; if
            // the class is absent, the exception is printed and nothing starts.
            startActivity(new Intent(context, Class.forName("com.infomoletai.PageMoletaiAr")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onAudioplayerClick() {
        // The activity class comes from FlavorConfig, so the screen opened differs per build
        // flavor.
        startActivity(new Intent(context, FlavorConfig.getAudioHardwareActivity()));
    }

}
