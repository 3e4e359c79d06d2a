/*
 * Screen that lists the route filters of the activity-scoped RoutesViewModel, with the fragment's
 * root view as the RecyclerView. Every filter change calls setRouteList so the route list is
 * filtered again. In the options menu, "clear" rebuilds the filters and route list. Then, for any
 * selected item, the title is reset and the activity navigates back.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;

import java.util.List;
import java.util.Objects;

public class RouteFilterFragment extends Fragment {
    private RoutesViewModel viewModel;
    private RecyclerView filtersList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_route_filters,
                container, false);

        // Enables this fragment's onCreateOptionsMenu and onOptionsItemSelected callbacks.
        setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //For back button

        // The inflated layout's root must itself be the RecyclerView, or the cast fails.
        filtersList = (RecyclerView) root;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        filtersList.setLayoutManager(layoutManager);

        loadFilters(activity);
        
        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu,@NonNull MenuInflater inflater) {
        // Clearing first replaces any items the activity added with the filter menu only; the
        // title is blanked while filters are shown.
        menu.clear();
        inflater.inflate(R.menu.filter_menu, menu);
        Objects.requireNonNull(((RoutesnewActivity) requireActivity()).getSupportActionBar()).setTitle("");
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Clear rebuilds the filters in the view model and refreshes the route list.
        if (item.getItemId() == R.id.menu_clear) {
            // Filters are rebuilt before the route list is recomputed, so the list reflects the
            // reset filters.
            viewModel.createRouteFilters();
            viewModel.setRouteList();
        }

        if ((getActivity() != null)) {
            // Any item, including the up arrow, restores the routes title and goes back; the title
            // is set again after the back press.
            Objects.requireNonNull(((RoutesnewActivity) requireActivity()).getSupportActionBar()).setTitle(getString(R.string.routes_routes));
            getActivity().onBackPressed();
            ((RoutesnewActivity) requireActivity()).getSupportActionBar().setTitle(getString(R.string.routes_routes));
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadFilters(AppCompatActivity activity) {
        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(
                requireActivity().getApplication());
        // Same factory and activity owner as the other route fragments, so this is the same view
        // model instance.
        viewModel = new ViewModelProvider(activity, factory).get(RoutesViewModel.class);

        // Holders change the Filter objects in this list in place (enabled flags, range values);
        // the listener then asks the view model to rebuild the route list.
        List<Filter> filters = viewModel.getRouteFilters();

        RouteFilterAdapter adapter = new RouteFilterAdapter(filters);
        adapter.onFilterEnabledStateChangeListener = filter -> {
            viewModel.setRouteList();
        };
        filtersList.setAdapter(adapter);
    }

}
