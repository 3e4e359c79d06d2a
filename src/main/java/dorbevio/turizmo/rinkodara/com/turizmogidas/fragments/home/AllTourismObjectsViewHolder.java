/*
 * Looks up, once, from the home fragment's root view, the recycler views, progress bars and blocks
 * that the fragment fills or shows and hides; the package-private fields let the fragment read
 * them directly.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

class AllTourismObjectsViewHolder {
    RecyclerView eventsRecyclerView;
    RecyclerView newsRecyclerView;
    RecyclerView audioGuidesRecyclerView;

    ViewGroup moletaiBlock;
    ProgressBar eventsProgress;
    ProgressBar newsProgress;
    ProgressBar audioGuideProgress;
    View routesBlock;

    /**
     * findViewById returns null for an id that is not in the inflated layout, so each field
     * depends on fragment_all_tourism_objects containing the matching id.
     */
    AllTourismObjectsViewHolder(View rootView) {
        eventsProgress = rootView.findViewById(R.id.events_progress);
        newsProgress = rootView.findViewById(R.id.news_progress);
        audioGuidesRecyclerView = rootView.findViewById(R.id.audio_guides_recycler_view);
        eventsRecyclerView = rootView.findViewById(R.id.events_recycler_view);
        newsRecyclerView = rootView.findViewById(R.id.news_recycler_view);
        audioGuideProgress = rootView.findViewById(R.id.audio_guide_progress);
        routesBlock = rootView.findViewById(R.id.block_routes);
        moletaiBlock = rootView.findViewById(R.id.block_moletai_ar);
    }
}
