/*
 * Shows the "about" tab of a route: photos, name, description, difficulty, surfaces, duration,
 * distance and the purchase, unlock, navigate, play and rating controls. The RoutesViewModel is
 * scoped to the activity, and the route it holds is the data for every view. onCreateView finds
 * the views and registers LiveData observers that open dialogs, a purchase link or change button
 * visibility. onViewCreated then fills the views from the route and wires the thumb rating, whose
 * allowed state follows the route's locked state. With no route in the view model, both methods
 * stop early.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.SurfaceType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.RatingPrecondition;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialogX;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.UnlockCodeInputDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class RouteDetailAboutFragment extends Fragment {
    private static final String TAG = "RouteDetailAboutFrag";
    private RoutesViewModel viewModel;
    private CarouselView imgScroller;
    private TextView tour_name, tour_description, route_distance, navigateButton, xmlDurationLabel;
    private LinearLayout xmlDurationBlock;
    /**
     * Maps each surface type to its value label. It is filled in onCreateView and read in
     * loadRouteViewsData, where each label is handled on its own, so HashMap order does not
     * matter.
     */
    private Map<SurfaceType, TextView> surfaceValueLabels = new HashMap<>();
    private ImageView xml_travel_type_icon;
    private TextView xml_difficulty_label;
    private LinearLayout xml_difficulty_block;
    private View playRouteButton;
    /**
     * Used only to save thumb votes and rates on the route.
     */
    private RouteDao rDao = new RouteDao();
    private LinearLayout xmlSurfaceBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        BaseActivity activity = (BaseActivity) getActivity();
        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(requireActivity().getApplication());
        // With the activity as owner, the provider hands back the same RoutesViewModel to
        // everything scoped to that activity, so this tab sees the route the activity selected.
        viewModel = new ViewModelProvider(activity, factory).get(RoutesViewModel.class);
        RouteModel routeModel = viewModel.getRouteDetail();
        // Without a route no layout is inflated, so none of the view setup below runs.
        if (routeModel == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.route_detail_tab_about, container, false);

        tour_description = view.findViewById(R.id.tour_description);
        route_distance = view.findViewById(R.id.route_distance);
        xmlDurationLabel = view.findViewById(R.id.duration_label);
        xmlDurationBlock = view.findViewById(R.id.duration_block);
        imgScroller = view.findViewById(R.id.tour_img);
        tour_name = view.findViewById(R.id.guide_name);
        navigateButton = view.findViewById(R.id.navigate_button);

        setupPurchaseButton(view);
        setupUnlockButton(view);
        setupUnlockedExpirationInfoView(view);
        setupRouteUnlockResultDialogs();

        xmlSurfaceBlock = view.findViewById(R.id.surface_block);
        // The keys must match the SurfaceType values checked in loadRouteViewsData; a type missing
        // here is never shown.
        surfaceValueLabels.put(SurfaceType.ASPHALT, view.findViewById(R.id.asphaltValue));
        surfaceValueLabels.put(SurfaceType.GRAVEL, view.findViewById(R.id.gravelValue));
        surfaceValueLabels.put(SurfaceType.FOREST, view.findViewById(R.id.forestValue));
        surfaceValueLabels.put(SurfaceType.SINGLETRACK, view.findViewById(R.id.singletrackvalue));

        xml_travel_type_icon = view.findViewById(R.id.travel_type_icon);
        xml_travel_type_icon.setImageResource(Utils.getTravelTypeDrawableId(routeModel.getTravelType()));

        xml_difficulty_block = view.findViewById(R.id.difficulty_block);
        xml_difficulty_label = view.findViewById(R.id.difficulty_label);

        playRouteButton = view.findViewById(R.id.playRouteButton);
        // Registers only the click; whether the button is visible is set later by the locked-state
        // observer.
        setPlayRouteButtonClickListener(routeModel);
        return view;
    }


    private void setupPurchaseButton(View view) {
        Button purchaseButton = view.findViewById(R.id.purchase_button);
        viewModel.goToPurchaseButtonVisibility.observe(getViewLifecycleOwner(), visible ->
                purchaseButton.setVisibility(visible ? View.VISIBLE : View.GONE)
        );
        viewModel.goToPurchaseButtonPriceValue.observe(getViewLifecycleOwner(), text ->
                purchaseButton.setText(getString(R.string.purchase_template, text))
        );
        purchaseButton.setOnClickListener(v ->
                viewModel.onGoToPurchaseCartClicked(requireActivity())
        );
        viewModel.goToPurchaseCartEvent.observe(getViewLifecycleOwner(), cartLink -> {
            // The cart link is opened as an ACTION_VIEW intent, which normally lands in a browser.
            Intent goToPurchaseIntent = new Intent(Intent.ACTION_VIEW, cartLink);
            startActivity(goToPurchaseIntent);
        });
    }

    private void setupUnlockButton(View view) {
        View unlockButton = view.findViewById(R.id.unlock_button);
        viewModel.unlockButtonVisibility.observe(getViewLifecycleOwner(), visible -> setUnlockButtonVisibility(unlockButton, visible));
        unlockButton.setOnClickListener(this::onUnlockButtonClicked);
        // Each dialog view model the RoutesViewModel emits opens a new dialog.
        viewModel.unlockCodeInputDialogState.observe(getViewLifecycleOwner(), this::showUnlockDialog);
    }

    private static void setUnlockButtonVisibility(View unlockButton, Boolean visible) {
        unlockButton.setVisibility(
                visible ? View.VISIBLE : View.GONE
        );
    }


    private void onUnlockButtonClicked(View view) {
        viewModel.onUnlockClicked();
    }

    private void showUnlockDialog(UnlockCodeInputDialogVM vm) {
        // Without a fragment manager the fragment is not attached, so the dialog is not shown.
        if (getFragmentManager() == null) return;
        UnlockCodeInputDialog unlockCodeInputDialog = new UnlockCodeInputDialog(vm);
        unlockCodeInputDialog.show(getFragmentManager(), "routeUnlockCodeDialog");
    }

    private void setupUnlockedExpirationInfoView(View view) {
        View container = view.findViewById(R.id.unlocked_date_info_container);
        TextView text = view.findViewById(R.id.expirtaion_date_info_text);
        viewModel.unlockExpirationInfo.observe(getViewLifecycleOwner(), value -> {
            container.setVisibility(value.isVisible() ? View.VISIBLE : View.GONE);
            // The localizable text is resolved with the TextView's own context.
            text.setText(value.getText().value(text.getContext()));
        });
    }

    private void setupRouteUnlockResultDialogs() {
        viewModel.routeUnlockSuccessDialogState.observe(getViewLifecycleOwner(), value -> {
            // Only visible states open a dialog; hidden states are ignored rather than closing
            // anything.
            if (!value.isVisible()) return;
            if (getFragmentManager() != null) {
                InformationDialogX
                        .newInstance(
                                getString(R.string.route_unlocked_success_dialog_title),
                                value.getText().value(getContext()),
                                R.drawable.ic_like
                        ).show(getFragmentManager(), "routeUnlockSuccessDialog");
            }
        });
        viewModel.routeUnlockErrorDialogState.observe(getViewLifecycleOwner(), value -> {
            if (!value.isVisible()) return;
            if (getFragmentManager() != null) {
                // The error dialog has an empty title and the default icon; only the message comes
                // from the state.
                InformationDialogX.newWithDefaultIcon("", value.getText().value(getContext()))
                        .show(getFragmentManager(), "routeUnlockErrorDialog");
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated()");
        RouteModel routeDetail = viewModel.getRouteDetail();
        if (routeDetail == null) return;

        loadGalleryGlider(routeDetail);
        loadRouteViewsData(routeDetail);

        final ThumbHelper thumbHelper = new ThumbHelper(view);
        thumbHelper.setVotableObject(routeDetail);

        thumbHelper.setCallbackListener(
                (rate, voteValue) -> {
                    // A non-null vote is stored on the route and confirmed with a toast. The rate
                    // is stored either way, and the route is then written through the DAO.
                    if (voteValue != null) {
                        routeDetail.setUserThumbVote(voteValue);
                        Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
                    }
                    routeDetail.setThumbRate(rate);
                    rDao.update(routeDetail);
                }
        );
        // Both preconditions are built once and swapped each time the locked state changes.
        RatingPrecondition voteNotAllowedPrecondition = notAllowedToRatePrecondition();
        RatingPrecondition voteAllowedPrecondition = allowedToRatePrecondition();
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), lockedRoute -> {
            // An unlocked route shows the play button, but this observer never hides it again.
            // Voting is blocked on a locked route, and navigation is shown only for an unlocked
            // one.
            if(!lockedRoute){
                playRouteButton.setVisibility(View.VISIBLE);
            }
            thumbHelper.setRatingPrecondition(lockedRoute ? voteNotAllowedPrecondition : voteAllowedPrecondition);
            navigateButton.setVisibility(lockedRoute ? View.GONE : View.VISIBLE);
        });

        thumbHelper.showThumbElements();
    }

    private void loadRouteViewsData(RouteModel routeModel) {
        Activity activity = getActivity();
        if (activity != null)
            activity.setTitle(getString(R.string.route_detail_toolbar_title));

        // Zero or a negative difficulty means none is set, and the whole block is hidden.
        if (routeModel.getDifficulty() > 0) {
            xml_difficulty_label.setText(routeModel.getDifficultyString());
            xml_difficulty_label.setTextColor(getResources().getColor(routeModel.getDifficultyColor()));
        } else {
            xml_difficulty_block.setVisibility(View.GONE);
        }

        if (routeModel.isSurfaceInfo()) {
            for (SurfaceType type : surfaceValueLabels.keySet()) {
                TextView valueTextView = surfaceValueLabels.get(type);
                // Only surfaces with a positive amount get text, e.g. "Asphalt: <value>", and have
                // their parent row made visible; the other rows are left as they are.
                if (routeModel.getSurface(type.id) > 0) {
                    String typeName = getString(type.stringId);
                    String data = routeModel.getSurfaceStr(type.id);
                    valueTextView.setText(typeName + ": " + data);
                    View parentView = (View) valueTextView.getParent();
                    parentView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            xmlSurfaceBlock.setVisibility(View.GONE);
        }

        tour_name.setText(routeModel.getName());

        // Strips CR, LF and tab before HTML parsing, e.g. "a\r\nb" becomes "ab".
        String description = routeModel.getDescription().replaceAll("([\\r\\n\\t])", "");

        if (!Utils.isEmpty(description)) {
            tour_description.setText(Utils.fromHtml(description));
            // Lets links inside the HTML description be tapped.
            tour_description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tour_description.setVisibility(View.GONE);
        }


        if (routeModel.getDuration() > 0) {
            PrettyTime prettyTime = new PrettyTime();
            xmlDurationBlock.setVisibility(View.VISIBLE);
            xmlDurationLabel.setText(prettyTime.getDurationString(routeModel.getDuration()));
        } else {
            xmlDurationBlock.setVisibility(View.GONE);
        }

        PrettyDistance prettyDistance = new PrettyDistance();
        // intValue drops any fractional part of the distance before it is formatted.
        route_distance.setText(prettyDistance.get(routeModel.getDistance().intValue()));

        navigateButton.setOnClickListener(view -> {
            // -1 marks a missing start coordinate; if either value is -1, the tap does nothing.
            if (routeModel.getStartLat() != -1d && routeModel.getStartLng() != -1d) {
                Intent i = Utils.getNavigationIntent(routeModel.getStartLocation());
                startActivity(i);
            }
        });
    }

    private void loadGalleryGlider(final RouteModel routeModel) {

        // Called for each carousel page, with the position used as an index into the photos list.
        // With no list there is one page, which shows the placeholder drawable.
        ImageListener imageListener = (position, imageView) -> {
            if (routeModel.getPhotosMedia() != null) {
                MediaModel selectedMedia = routeModel.getPhotosMedia().get(position);
                String photoUrl = selectedMedia.getAnyUrl();

                // Glide shows the no_photo placeholder until the image loads, then center-crops it
                // into the page.
                Glide.with(getContext())
                        .load(photoUrl)
                        .placeholder(R.drawable.no_photo)
                        .centerCrop()
                        .into(imageView);
            } else {
                Context appContext = getContext().getApplicationContext();
                Glide.with(appContext)
                        .load(R.drawable.no_photo)
                        .into(imageView);
            }
        };

        imgScroller.setImageListener(imageListener);

        if (routeModel.getPhotosMedia() != null) {
            // The page count must match the photos list size, or the listener would index past its
            // end.
            imgScroller.setPageCount(routeModel.getPhotosMedia().size());
        } else imgScroller.setPageCount(1);


    }

    private void setPlayRouteButtonClickListener(final RouteModel routeModel) {
        playRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the map activity for this route when the play button is tapped.
                Intent i = RoutesnewMapActivity.newInstance(getContext(), "routeClick", routeModel.getId(), -1, true);
                startActivity(i);

            }
        });
    }

    /**
     * The route id is stored under "routeId"; this fragment does not read it back and uses the
     * view model instead.
     */
    public static RouteDetailAboutFragment newInstance(int routeId) {
        Log.d(RouteDetailAboutFragment.TAG, "newInstance(): " + routeId);
        Bundle bundle = new Bundle();
        // Stored for anyone reading the arguments; this fragment itself never reads them.
        bundle.putInt("routeId", routeId);

        RouteDetailAboutFragment fragment = new RouteDetailAboutFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Used for unlocked routes: voting is allowed and there is no reason text.
     */
    private RatingPrecondition allowedToRatePrecondition() {
        return new RatingPrecondition() {
            @Override
            public boolean isAllowedToRate() {
                return true;
            }

            @Override
            public String reasonMessage() {
                return "";
            }
        };
    }

    private RatingPrecondition notAllowedToRatePrecondition() {
        return new RatingPrecondition() {
            @Override
            public boolean isAllowedToRate() {
                return false;
            }

            @Override
            public String reasonMessage() {
                // The reason text is resolved on each call, which needs the fragment to be
                // attached.
                return getString(R.string.no_vote_on_locked_route);
            }
        };
    }
}
