/*
 * Shows one point of interest loaded from the local database by the id in the fragment arguments,
 * and lets the user rate it, open its contact links, play its audio and jump to map screens.
 * onCreateView reads the arguments, loads the POI, sets up the toolbar, thumb rating and contact
 * rows, and bails out to the home screen when the POI is missing. onViewCreated then fills the
 * text and media galleries from the same poi field. onResume loads audio in the app's current
 * language and onDestroy releases the player. The options menu registers a trips listener that
 * keeps the favourite icon in sync until onStop removes it, and the phone row goes through a
 * CALL_PHONE permission request that onRequestPermissionsResult retries.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.ThumbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.ARGalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.GalleryRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextUtilsKt;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Locale;

import kotlin.Pair;

public class PoisnewDetailFragment extends TourismFragment {

    private static final String TAG = PoisnewDetailFragment.class.getSimpleName();

    /**
     * Request code for the call permission; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private static final int PHONE_PERMISSION = 4;
    /**
     * Overwritten in onCreateView from the host's pane mode; when true the single-POI map menu
     * item is hidden.
     */
    private boolean mDualPane = true;
    private int poiId;
    private PoiModel2 poi;
    private AudioController audioController;
    /**
     * Comes from the "mapCall" argument; when true the single-POI map menu item is hidden, since
     * the user already came from a map.
     */
    private boolean isFromMap = false;
    /**
     * Route the POI was opened from; the map menu item treats only values above zero as a route,
     * so the default -1 opens the plain POI map.
     */
    private int fromRouteId = -1;
    /**
     * Set to false when the POI cannot be found; the host reads it through isLoadedSuccesfully().
     */
    private boolean isLoadedSuccesfully=true;


    /**
     * Menu from the latest onCreateOptionsMenu call, null before that, which
     * setAddToMytipsIconState checks before touching the heart item.
     */
    private Menu mMenu;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.poi_detail_act, container, false);


        mDualPane = BaseActivity.isDualPane((BaseActivity) getActivity());

        Bundle args = getArguments();


        // The id stays -1 unless the arguments carry a positive "poiId"; only then are routeId
        // (default -1) and mapCall (default false) read, so a zero or missing id keeps every
        // default.
        poiId = -1;
        if (args != null && args.getInt("poiId") > 0) {
            this.poiId = args.getInt("poiId");
            fromRouteId = args.getInt("routeId", -1);
            isFromMap = args.getBoolean("mapCall");
        }

        PoiDao poiDao = new PoiDao();
        poi = poiDao.get(poiId);

        // Returning a null view means the framework never calls onViewCreated, so the code there
        // can assume poi is set.
        if (poi == null) {
            Toast.makeText(getActivity(), getString(R.string.error_poi_not_found) + ". ID: " + poiId, Toast.LENGTH_LONG).show();
            isLoadedSuccesfully = false;
            // Sends the user to the app's home screen instead of showing an empty detail page.
            startActivity(((App) getActivity().getApplication()).createHomeActivityIntent());
            return null;
        }


        setHasOptionsMenu(true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // Inside the routes activity the host already owns an action bar, so the fragment hides
        // its own toolbar and only retitles the host's; elsewhere it installs its toolbar as the
        // action bar with an up arrow.
        if (getActivity() instanceof RoutesnewActivity) {
            toolbar.setVisibility(View.GONE);
            ((BaseActivity) requireActivity()).getSupportActionBar().setTitle(getString(R.string.poi_detail_toolbar_title));
        } else {
            toolbar.setTitle(getString(R.string.poi_detail_toolbar_title));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }





        ThumbHelper thumbHelper = new ThumbHelper(view);
        // A non-null likesDislikes means the user cast a vote, which is stored on the POI and
        // confirmed with a toast; the average rating is always copied and the POI saved through
        // the same DAO that loaded it.
        thumbHelper.setCallbackListener((averageRating, likesDislikes)-> {
            if (likesDislikes!=null) {
                poi.setUserThumbVote(likesDislikes);
                Toast.makeText(App.getAppContext(), R.string.msg_thumb_vote_saved, Toast.LENGTH_SHORT).show();
            }
            poi.thumbRate = averageRating;
            poiDao.update(poi);
        });
        // The widget must get its object before showThumbElements so it can draw that POI's
        // current votes.
        thumbHelper.setVotableObject(poi);
        thumbHelper.showThumbElements();



        loadContactsElements(view);

        FAnalytics.logOpenListItem(getActivity(),poi.getName(),"Pois");

        return view;
    }

    public boolean isLoadedSuccesfully(){
        Log.d(TAG, "isLoadedSuccesfully()");

        return isLoadedSuccesfully;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // Category title
        TextView category_text = view.findViewById(R.id.poi_category);
        category_text.setText(poi.getCatName());

        TextView titleView = view.findViewById(R.id.poi_name);
        // The name is shown with HTML stripped, while the description below is rendered from HTML.
        titleView.setText(Utils.stripHtml(poi.getName()));

        TextView defaultTxtView = view.findViewById(R.id.description);
        defaultTxtView.setText(Utils.fromHtml(poi.getDescription()));

        // Kept in a field so onResume can load a track into it and onDestroy can release it.
        audioController = new AudioController(view.findViewById(R.id.audio_player_frame), "PoiDetail");

        ImageView img = view.findViewById(R.id.detailObjImg);






        // Uses the featured photo when there is one, otherwise a bundled placeholder image, both
        // cropped to fill the header.
        if (poi.getFeaturedFotoMedia() != null) {
            Glide.with(getActivity())
                    .load(poi.getFeaturedFotoMedia().getAnyUrl())
                    .centerCrop()
                    .into(img);
        } else {

            Glide.with(getActivity())
                    .load(R.drawable.no_photo)
                    .centerCrop()
                    .into(img);
        }


        RecyclerView arGalleryScrollView= view.findViewById(R.id.arGalleryScrollView);
        // The AR block shows whenever there is at least one AR item; otherwise both the block and
        // its list are hidden.
        if (poi.getARContentList()!=null && poi.getARContentList().size()>0) {
            Log.d(TAG,"SOME AR CONTENT");
            ARGalleryRecyclerViewAdapter arGalleryRecyclerViewAdapter =new ARGalleryRecyclerViewAdapter(poi.getARContentList(), getActivity());
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            arGalleryScrollView.setLayoutManager(horizontalLayoutManagaer);
            arGalleryScrollView.setAdapter(arGalleryRecyclerViewAdapter);
        } else {
            view.findViewById(R.id.ar_gallery_block).setVisibility(View.GONE);
            arGalleryScrollView.setVisibility(View.GONE);
        }




        RecyclerView galleryScrollView=view.findViewById(R.id.galleryScrollView);
        // The photo gallery needs more than one photo, so a POI with exactly one photo hides the
        // block, whereas the AR and video blocks need only one item.
        if (poi.getPhotoMediaList()!=null && poi.getPhotoMediaList().size()>1) {
            GalleryRecyclerViewAdapter galleryRecyclerViewAdapter=new GalleryRecyclerViewAdapter(poi.getPhotoMediaList(),getActivity(),true);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            galleryScrollView.setLayoutManager(horizontalLayoutManagaer);
            galleryScrollView.setAdapter(galleryRecyclerViewAdapter);
        } else {

            view.findViewById(R.id.gallery_block).setVisibility(View.GONE);
            galleryScrollView.setVisibility(View.GONE);

        }




        RecyclerView galleryVideoScrollView = view.findViewById(R.id.videoGalleryScrollView);
        if (poi.getVideoMediaList() != null && poi.getVideoMediaList().size() > 0) {
            GalleryRecyclerViewAdapter galleryVideoAdapter = new GalleryRecyclerViewAdapter(poi.getVideoMediaList(), getActivity(), false);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            galleryVideoScrollView.setLayoutManager(horizontalLayoutManagaer);
            galleryVideoScrollView.setAdapter(galleryVideoAdapter);
        } else {

            view.findViewById(R.id.video_gallery_block).setVisibility(View.GONE);
            galleryVideoScrollView.setVisibility(View.GONE);

        }


    }



    private void setPoiInFavoritesListener() {
        // Registered under the key "poiDetail", which onStop passes to remove it; each trips
        // update recomputes the favourite state.
        App.user.addTripUpdatesListener("poiDetail", trips -> {
            Log.d(TAG, "Trips updated");
            updateUserIsInFavoritesState();
        });
        // Runs once right away so the icon matches the current trips before any update arrives.
        updateUserIsInFavoritesState();
    }

    private void updateUserIsInFavoritesState() {
        // The POI counts as a favourite when its id appears in any of the user's trips; the flag
        // is stored on the POI and drives the heart icon.
        boolean isLocationFavorite = App.user.getAllPoisInTrips().contains(poi.getId());
        poi.setIsUserInTrips(isLocationFavorite);
        setAddToMytipsIconState(isLocationFavorite);
    }

    private void setAddToMytipsIconState(boolean isAdded){
        // Without a menu there is no heart item to change, so the call just logs and returns.
        if (mMenu == null) {
            Log.d(TAG, "ERORR: NO MENU ");
            return;
        }
            if (isAdded) {
                mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heartminus_obj);

                // SRC_IN recolours the icon's opaque pixels with the given colour, so the added
                // and not-added states differ in both shape and tint.
                mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.mytrips_icon_added), PorterDuff.Mode.SRC_IN);
            } else {
                mMenu.findItem(R.id.menu_favorites_heart).setIcon(R.drawable.heart_add_obj);
                mMenu.findItem(R.id.menu_favorites_heart).getIcon().setColorFilter(getResources().getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_IN);
            }

    }

    /**
     * Each contact row is shown and made clickable only when its field has a value; otherwise it
     * is hidden, so an empty POI shows no contact rows.
     */
    private void loadContactsElements(View view) {

        LinearLayout b = view.findViewById(R.id.contact_block_url);
        if( !Utils.isEmpty(poi.getUrl()) ){
            TextView t = b.findViewById(R.id.text_url);
            t.setText(poi.getUrl());
            b.setOnClickListener(v->onClickURL());
        } else b.setVisibility(View.GONE);

        b = view.findViewById(R.id.contact_block_address);

            // The address row depends on the POI having a location, not on the address text; with
            // no address only the coordinates show, for example "54.68, 25.28".
            if (poi.isLocation()) {
                b.setOnClickListener(v -> onClickNavigation());
                TextView t = b.findViewById(R.id.text_address);
                if (Utils.isEmpty(poi.getAddress())){
                    t.setText(poi.getLat()+ ", "+poi.getLon());
                } else {
                    t.setText(poi.getAddress() + "\n" + poi.getLat()+ ", "+poi.getLon());
                }
            } else {
                b.setVisibility(View.GONE);
        }


        b = view.findViewById(R.id.contact_block_phone);
        if( !Utils.isEmpty(poi.getPhone()) ){
            TextView t = b.findViewById(R.id.text_telephoneNumber);
            t.setText(poi.getPhone());
            b.setOnClickListener(v->onClickTelephone());
        } else b.setVisibility(View.GONE);


        b = view.findViewById(R.id.contact_block_email);
        if( !Utils.isEmpty(poi.getEmail()) ){
            TextView t = b.findViewById(R.id.text_email);
            t.setText(poi.getEmail());
            b.setOnClickListener(v->onClickEmail());
        } else b.setVisibility(View.GONE);

        ViewGroup vG = view.findViewById(R.id.contact_work_time_block);
            WorkTime worktime = poi.getWorktime();
            // The working-hours block is shown only when the POI has work times; the formatter
            // returns two strings, placed in the c1 and c2 text views.
            if (worktime == null) {
                vG.setVisibility(View.GONE);
            } else {
                vG.setVisibility(View.VISIBLE);
                Pair<String, String> workTimePairText = TextUtilsKt.formatToPairString(worktime, requireContext());
                TextView t = vG.findViewById(R.id.c1);
                t.setText(workTimePairText.getFirst());

                t = vG.findViewById(R.id.c2);
                t.setText(workTimePairText.getSecond());
            }
    }

    public void onClickNavigation(){

        // The geo: URI puts the encoded address (the coordinates when there is none) after "?q=".
        // The coordinates come first, so a map app can fall back to them.
        String query = Utils.isEmpty(poi.getAddress()) ? poi.getLat() + "," + poi.getLon() : poi.getAddress();
        // With lat 54.68, lon 25.28 and no address this parses "geo:54.68,25.28?q=54.68%2C25.28",
        // because Uri.encode also encodes the comma.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + poi.getLat()+ "," + poi.getLon() + "?q=" + Uri.encode(query)));
        startActivity(mapIntent);
    }

    public void onClickEmail(){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // EXTRA_EMAIL takes an array, so the single address is wrapped; the chooser lets the user
        // pick the mail app.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ poi.getEmail() });
        startActivity(Intent.createChooser(intent, getString(R.string.share_send_email_using)));
    }

    public void onClickURL(){
            // URLUtil.guessUrl adds a scheme when the stored URL lacks one, so Uri.parse gets a
            // full web address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.guessUrl(poi.getUrl())));
            startActivity(intent);
    }

    public void onClickTelephone(){
        makeCall(poi.getPhone());
    }

    public boolean makeCall(String number){

        // Without CALL_PHONE the method only asks for it; onRequestPermissionsResult calls
        // makeCall again once it is granted, and that call dials.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Returns true whether the call was placed or the permission was requested.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        if (requestCode == PHONE_PERMISSION) {
            // Request for call permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                makeCall(poi.getPhone());
            } else {
                Toast.makeText(getActivity(), R.string.error_no_permission_for_call, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Audio is picked by the language code of the app's language setting, for example "en";
        // any exception in these steps is swallowed, so the screen resumes with no track loaded.
        try {
            Locale l = LanguageSetting.getLanguage(getContext());
            MediaFileModel file = poi.getAudioMedia().getFile(l.getLanguage());
            audioController.loadAudio(file, true);
            audioController.onResume();

            FlavorConfig.eventPlayAudio(poi.getAudioMedia());
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Drops the trips listener added from onCreateOptionsMenu so trip updates no longer reach
        // this fragment once it stops.
        App.user.removeTripUpdateListener("poiDetail");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The controller exists only if onViewCreated ran, which a missing POI prevents.
        if (audioController != null) {
            audioController.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(savedInstanceState);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored before the heart item is configured so the listener set up below can find the
        // menu.
        mMenu = menu;
        // Clearing first drops items already in the menu, leaving only this fragment's POI detail
        // menu.
        menu.clear();
        inflater.inflate(R.menu.poi_detail_menu, menu);


        // The map shortcut is hidden when the user came from a map or when the dual-pane layout is
        // active.
        if (isFromMap ||  mDualPane) {
            menu.findItem(R.id.menu_single_poi_map).setVisible(false);
        }


        // The heart item stays hidden, yet the listener below still updates its icon and tint.
        menu.findItem(R.id.menu_favorites_heart).setVisible(false);   // always hidden

        // Called each time the menu is built, so the icon state is applied to the freshly inflated
        // items.
        setPoiInFavoritesListener();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        int itemId = item.getItemId();

        if (itemId == R.id.menu_directions) {
            startActivity(Utils.getNavigationIntent(poi.getLocation()));
        } else if (itemId == R.id.menu_single_poi_map) {
            // From a route the route map opens with this POI selected; otherwise the single-POI
            // map opens with its bottom sheet turned off.
            if (fromRouteId>0) {
                Log.d(TAG,"FROM ROUTE");
                Intent routeIntent=RoutesnewMapActivity.newInstance(getContext(), "routeClick",fromRouteId,poiId,false);
                startActivity(routeIntent);
            } else {
                Log.d(TAG,"Not from ROUTE");
                Intent singlePoiIntent = new Intent(getActivity(), PoisnewMapActivity.class);
                singlePoiIntent.putExtra("poiId", poiId);
                singlePoiIntent.putExtra("allow_bottom_sheet", false);


                startActivity(singlePoiIntent);
            }
        } else if (itemId == R.id.menu_favorites_heart) {

            // Guests get the social sign-up dialog; logged-in users get the trip chooser for this
            // POI, shown through the activity's platform fragment manager.
            if (getActivity() != null) {
                if (!App.user.isLoggedIn()){
                    AppCompatActivity appCompatActivity=(AppCompatActivity)getActivity();
                    SocialRegisterDialogFragment dialog = new SocialRegisterDialogFragment();
                    dialog.show(appCompatActivity.getSupportFragmentManager(), "SocialRegisterDialogFragment");
                } else {
                    ChooseTravelDialogFragment dialog = ChooseTravelDialogFragment.newInstance(poiId, null);
                    dialog.show(getActivity().getFragmentManager(), "ChooseTravelDialogFragment");
                }
            }
        }



        // Every item, handled or not, falls through to the superclass, so its return value decides
        // whether the click counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds arguments with "poiId" and "routeId" only, so "mapCall" reads as false in
     * onCreateView.
     */
    public static PoisnewDetailFragment newInstance(int pid,int fromRouteId) {
        Log.d(TAG, "newInstance pid=" + pid+", fromRouteId="+fromRouteId);
        PoisnewDetailFragment f = new PoisnewDetailFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", pid);
        args.putInt("routeId", fromRouteId);
        f.setArguments(args);
        return f;
    }

    /**
     * Passes -1, which the map menu item treats as not opened from a route.
     */
    public static PoisnewDetailFragment newInstance(int pid) {
       return newInstance(pid,-1);
    }

    /**
     * Uses the intent extras as the arguments, so the caller must supply "poiId" and optionally
     * "routeId" and "mapCall".
     */
    public static Fragment newInstance(Intent intent) {
        Log.d(TAG, "newInstance(intent)");
        Fragment fragment = new PoisnewDetailFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

}
