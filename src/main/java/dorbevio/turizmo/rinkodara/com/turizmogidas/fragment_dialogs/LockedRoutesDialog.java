/*
 * Lists the routes linked to one point of interest in an AlertDialog, and opens the route screen
 * when a route's buy card is tapped. show() stores the POI id in the arguments, and onCreateDialog
 * builds the layout and the list. Only once the dialog is shown does the show listener get the
 * LockedRoutesViewModel, start observing its routes and ask it to load them for that id. Each
 * emission replaces the list's adapter with a new LockedRouteAdapter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.LockedRouteAdapter;

import kotlin.jvm.functions.Function1;

public class LockedRoutesDialog extends DialogFragment {

    /**
     * Bundle key used both by show() and by the show listener, so both must read and write the
     * same key.
     */
    public static String EXTRA_POI_ID = "poi_id";

    /**
     * Assigned only in subscribeToLiveData, which runs from the show listener, so it is null until
     * the dialog has been shown.
     */
    private LockedRoutesViewModel viewModel;

    /** Shows the dialog for the POI with this id. */
    public static void show(FragmentManager fragmentManager, int poiId) {
        // Added without a tag, so it cannot be found again by tag.
        DialogFragment dialog = new LockedRoutesDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_POI_ID, poiId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
    }

    private RecyclerView routesList;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();

        // Inflated with a null parent because the AlertDialog takes the layout. Views are found on
        // this layout directly, since no onCreateView is used.
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_locked_routes, null, false);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogLayout);
        AlertDialog dialog = dialogBuilder.create();

        // Loading waits for the show event, so nothing is requested until the dialog is actually
        // on screen.
        dialog.setOnShowListener(createOnDialogShowListener());

        setCancelButtonOnClickListener(dialogLayout);

        routesList = dialogLayout.findViewById(R.id.routesList);
        routesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        routesList.addItemDecoration(new VerticalSpaceItemDecoration());

        return dialog;
    }

    private DialogInterface.OnShowListener createOnDialogShowListener() {
        return dialog -> {
            // Subscribing before loadRoutes means the emission caused by the load has an observer.
            subscribeToLiveData();

            Bundle args = getArguments();
            int poiId = args.getInt(EXTRA_POI_ID);
            viewModel.loadRoutes(poiId);
        };
    }

    private void setCancelButtonOnClickListener(View parentView) {
        View cancelButton = parentView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void subscribeToLiveData() {
        // ViewModelProvider scoped to this fragment returns the same model across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(LockedRoutesViewModel.class);
        // Observed with the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        viewModel.routesLiveData.observe(this, routes -> {
            LockedRouteAdapter adapter = new LockedRouteAdapter(routes, createOnBuyCardClickedListener());
            routesList.setAdapter(adapter);
        });
    }

    /**
     * Called by the adapter with the tapped route id. It returns null because the Function1 result
     * type is Void.
     */
    private Function1<Integer, Void> createOnBuyCardClickedListener() {
        return routeId -> {
            Context context = requireContext();
            // Starts the route screen for that route id, passing "routeClick" and -1 as given,
            // then closes this dialog.
            Intent intent = RoutesnewActivity.newInstance(context, "routeClick", routeId, -1);
            startActivity(intent);
            dismiss();

            return null;
        };
    }

    /**
     * Puts 20 pixels of space below every row except the last. With three routes, rows 0 and 1 get
     * 20 and row 2 gets 0.
     */
    private static class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemCount = parent.getAdapter().getItemCount();
            // A view with no adapter position gives -1, which matches the last-row test only when
            // the list is empty.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == itemCount - 1) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = 20;
            }
        }

    }

}
