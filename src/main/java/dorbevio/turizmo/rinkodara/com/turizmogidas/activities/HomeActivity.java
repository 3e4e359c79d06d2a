/*
 * Home screen of the guide: it builds the toolbar and navigation drawer, shows or hides drawer
 * items based on build settings and stored preferences, and puts the home list fragment into the
 * holder. Drawer taps and layout button handlers all end in onNavigationItemSelected or in the
 * click methods below it, each of which starts another activity or a dialog. drawerMenu and
 * lastClickedMenuItemId are shared between these paths. The item id stored on each tap lets
 * onLoggedIn resume the citizen card flow after login. The AR entry runs sensor checks and a
 * runtime camera prompt, and the permission result calls the same method again.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.ARLocationMarkersActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.LoginToViewIndividualRoutesActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.AllTourismObjectsFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * The activity containing buttons to all of the rest.
 * Initial navigation drawer implemented here.
 */
public class HomeActivity extends BaseActivity
    implements NavigationView.OnNavigationItemSelectedListener, SocialRegisterDialogFragment.OnLoggedInListener {

    /**
     * Returned by tag() and used as the log tag in every Log call of this class except the about
     * link log.
     */
    private String TAG = "HomeActivity";

    /**
     * Header views are looked up in onCreate; onResume changes their visibility, which the
     * activity lifecycle always runs after onCreate.
     */
    private TextView profileName;
    private ImageView profileImg;
    private CardView profileImgHolder;
    private TextView loginText;
    private ImageView logoImg;

    private MenuItem login;
    private MenuItem logout;

    private NavigationView navigationView;

    /**
     * Set at the start of each drawer selection, before the switch runs. It stays 0 until the
     * first selection, so onLoggedIn does nothing before any item is tapped.
     */
    private int lastClickedMenuItemId;

    private Menu drawerMenu;

    /**
     * Request code for the camera prompt, matched again in onRequestPermissionsResult.
     * FragmentActivity accepts only request codes within the lower 16 bits, so any new value must
     * stay in that range.
     */
    private static final int CAMERA_PERMISSION = 0b10_0000_0000_0000;


    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        forcePortraitModeOnSmallScreens();
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        setContentView(R.layout.start_act);

        // The toolbar becomes the support action bar with its title turned off;
        // getSupportActionBar is null-checked before that call.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is taken at index 0 and cast to LinearLayout, so the header layout's
        // root must stay a LinearLayout or this cast throws.
        LinearLayout headerView = (LinearLayout)navigationView.getHeaderView(0);
        logoImg = headerView.findViewById(R.id.logo_image);
        profileImg = headerView.findViewById(R.id.profile_image);
        profileImgHolder = headerView.findViewById(R.id.profile_image_holder);
        profileName = headerView.findViewById(R.id.profile_name);
        loginText = headerView.findViewById(R.id.login_text);

        // Kept in a field because the visibility helpers and the performIdentifierAction button
        // handlers all read it.
        drawerMenu = navigationView.getMenu();
        login = drawerMenu.findItem((R.id.login));
        logout = drawerMenu.findItem(R.id.logout);


        // Must run after drawerMenu is assigned, since this method and both helpers it calls read
        // drawerMenu.
        setDrawerItemsVisibilities();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();



        // Runs on every onCreate, including recreation, so each time a new fragment replaces
        // whatever sits in fragmentHolder.
        setHomeFragment();
    }

    private void setHomeFragment() {
        AllTourismObjectsFragment homeFragment = new AllTourismObjectsFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentHolder, homeFragment);
        ft.commit();
    }

    // Apie nuoroda
    private void setAboutItemsVisibility() {
        // Apie nuoroda ir aplikacijos aprasymas
        PreferencesManager prefManager = PreferencesManager.getInstance(getBaseContext());
        // The about item is shown only when the stored link passes every check in the condition
        // below; for example, null or "" hides it.
        String aboutLinkString = prefManager.getPrefValue("ABOUT_LINK", true);
        Log.d("Apie nuoroda: ", aboutLinkString +"");
        boolean hasAboutLink;
        if (aboutLinkString!=null && aboutLinkString!="ABOUT_LINK" && aboutLinkString!="" && !aboutLinkString.isEmpty()){
            hasAboutLink = true;
        }else {
            hasAboutLink = false;
        }
        drawerMenu.findItem(R.id.about).setVisible(hasAboutLink);

        String appDescriptionString = prefManager.getPrefValue("APP_DESCRIPTION", true);
        // With an about link the description item keeps its own title; without one it takes the
        // about title and stands in for the hidden about item. It is visible whenever the
        // description is non-null, even if it is empty.
        int appDescriptionTitleResId = hasAboutLink? R.string.main_menu_app_description : R.string.main_menu_about;
        MenuItem appDescriptionItem = drawerMenu.findItem(R.id.app_description);

        appDescriptionItem.setVisible(appDescriptionString!=null);
        appDescriptionItem.setTitle(appDescriptionTitleResId);
    }

    /**
     * Sets fixed visibilities first: poi_poi and game are on, and options is on only when
     * BuildConfig.LANGS has more than one language. The two helpers run last and can override
     * these, for example hiding poi_poi when "poi" is in ALL_POI_TYPES but not in POI_TYPES.
     */
    private void setDrawerItemsVisibilities() {
        drawerMenu.findItem(R.id.audio_guides).setVisible(false);
        drawerMenu.findItem(R.id.poi_poi).setVisible(true);
        drawerMenu.findItem(R.id.poi_map).setVisible(false);
        drawerMenu.findItem(R.id.events).setVisible(false);
        drawerMenu.findItem(R.id.augumented_reality).setVisible(false);
        drawerMenu.findItem(R.id.qr_scanner).setVisible(false);
        drawerMenu.findItem(R.id.my_trips).setVisible(false);
        drawerMenu.findItem((R.id.login)).setVisible(false);
        drawerMenu.findItem(R.id.game).setVisible(true);
        drawerMenu.findItem((R.id.options)).setVisible(BuildConfig.LANGS.length > 1);
        drawerMenu.findItem(R.id.page_moletai_ar).setVisible(false);
        drawerMenu.findItem(R.id.individual_routes).setVisible(false);
        drawerMenu.findItem(R.id.citizen_card).setVisible(false);
        setAboutItemsVisibility();
        setPoiCategoryItemsVisibility();
    }


    @Override
    public int getStatusbarColor() {
        return getResources().getColor(R.color.status_bar_bg_home);
    }

    @Override
    public int getNavigationColor() {
        return getResources().getColor(R.color.list_activity_bg_gradient_bottom);
    }


    @Override
    protected void onResume() {
        // On each resume the header hides the profile name and picture and shows the logo,
        // whatever the login state.
        super.onResume();
        Log.d(TAG, "onResume()");
        profileName.setVisibility(View.GONE);
        profileImgHolder.setVisibility(View.GONE);
        logoImg.setVisibility(View.VISIBLE);
        Log.d(TAG, "onResume() end");
    }


    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only when the drawer is closed does the base class
        // handle back.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    public void onLoggedIn() {
        // Called by the register dialog after login. The selection is resumed only when the last
        // tapped item was the citizen card; after the login or my trips items the user must tap
        // again.
        if (lastClickedMenuItemId == R.id.citizen_card) {
            MenuItem item = drawerMenu.findItem(lastClickedMenuItemId);
            CitizenCardItemSelectedHandler citizenCardItemSelectedHandler = new CitizenCardItemSelectedHandler(this, item);
            citizenCardItemSelectedHandler.handle();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(TAG, "onNavigationItemSelected()");
        // Stored before dispatch so that a login dialog opened by a handler can later be matched
        // in onLoggedIn.
        lastClickedMenuItemId = item.getItemId();
        switch (item.getItemId()) {
            // Each poi_* id passes its main category name, for example poi_trade passes "trade".
            // These names match the poi_<category> ids that setPoiCategoryItemsVisibility looks
            // up.
            case R.id.poi_trade:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "trade"));
                break;
            case R.id.poi_poi:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "poi"));
                break;
            case R.id.poi_leisure:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "leisure"));
                break;
            case R.id.poi_services:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "services"));
                break;
            case R.id.poi_education:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "education"));
                break;
            case R.id.poi_excursions:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "excursions"));
                break;
            case R.id.poi_accommodation:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "accommodation"));
                break;
            case R.id.poi_feeding:
                startActivity(PoisnewActivity.newInstanceByMainCat(this, "feeding"));
                break;
            case R.id.poi_map:
                // The map always opens on the "poi" main category.
                onPoiMapClicked(null);
                break;
            case R.id.qr_scanner:
                // The scanner opens only when the camera sensor check returns true.
                if (Utils.checkCameraSensor(HomeActivity.this, true)) {
                    Intent i = new Intent(getApplicationContext(), QRscannerActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.about:
                // The link is read again at tap time; the item is only visible once
                // setAboutItemsVisibility has accepted the stored value.
                String aboutLinkString = PreferencesManager.getInstance(this).getPrefValue("ABOUT_LINK", true);
                launchBrowser(aboutLinkString);
                break;
            // Apie nuoroda
            case R.id.app_description:
                // Passes the title chosen in setAboutItemsVisibility, so the opened screen shows
                // the same label as the drawer item.
                MenuItem appDescriptionItem = drawerMenu.findItem(R.id.app_description);
                Intent intent = new Intent(getApplicationContext(), AppDescriptionActivity.class);
                intent.putExtra("title", appDescriptionItem.getTitle());
                startActivity(intent);
                break;
            case R.id.options:
                Intent i = new Intent(getApplicationContext(), LanguageSelectActivity.class);
                startActivity(i);
                break;
            case R.id.individual_routes:
                onIndividualRoutesMenuClicked(null);
                break;
            case R.id.page_moletai_ar:
                try {
                    // The target is looked up by name at run time; if that class is not in the
                    // build, the stack trace is printed, nothing opens, and the drawer still
                    // closes.
                    startActivity(new Intent(getApplicationContext(), Class.forName("com.infomoletai.PageMoletaiAr")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.augumented_reality:
                onArMenuClicked(null);
                break;
            case R.id.events:
                Intent eventsIntent = new Intent(getApplicationContext(), EventListActivity.class);
                startActivity(eventsIntent);
                break;
            case R.id.login:
                // The dialog appears only for a user who is not logged in; any exception from
                // showing it is caught so the drawer still closes.
                if (!App.user.isLoggedIn()) {
                    try {
                        SocialRegisterDialogFragment dialog = new SocialRegisterDialogFragment();
                        dialog.show(getSupportFragmentManager(), "SocialRegisterDialogFragment");
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.logout:
                // Logout is handed to LoginActivity through the "logout" extra.
                Intent logoutIntent = new Intent(getApplicationContext(), LoginActivity.class);
                logoutIntent.putExtra("logout", true);
                startActivity(logoutIntent);
                break;
            case R.id.citizen_card:
                CitizenCardItemSelectedHandler citizenCardItemSelectedHandler = new CitizenCardItemSelectedHandler(this, item);
                citizenCardItemSelectedHandler.handle();
                break;
            case R.id.audio_guides:
                onAllroutesLinkClick(null);
                break;
            case R.id.my_trips:
                onMytripsMenuClicked(null);
                break;

            case R.id.game:
                onGameMenuClicked(null);
                break;
        }

        // Runs after every selection, including ids with no case; returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    public void onMytripsMenuClicked(View view) {
        // Without a login this opens the register dialog and returns. Because
        // lastClickedMenuItemId is not the citizen card here, a later login does not reopen trips.
        if (!App.user.isLoggedIn()) {
            try {
                SocialRegisterDialogFragment dialog = new SocialRegisterDialogFragment();
                dialog.show(getSupportFragmentManager(), "SocialRegisterDialogFragment");
            } catch (Exception e) {

            }
            return;
        }
        Intent myTripsIntent = new Intent(getApplicationContext(), MytripListActivity.class);
        startActivity(myTripsIntent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        // super is called first so the base class and its fragments also receive the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // When the camera prompt is answered with a grant, the AR entry is run again and now
            // reaches the safety dialog. A denial ends here, so the prompt is not asked again.
            case CAMERA_PERMISSION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onArMenuClicked(null);
                break;
        }
    }

    public void onAllroutesLinkClick(View view) {
        Intent intent = RoutesnewActivity.newInstance(getApplicationContext());
        startActivity(intent);
    }

    public void onCitizenCardClick(View view) {
        // Triggers the menu item's action, which reaches onNavigationItemSelected just like a
        // drawer tap, so lastClickedMenuItemId is set and the drawer closes.
        drawerMenu.performIdentifierAction(R.id.citizen_card, 0);
    }

    public void onAboutLinkClick(View view) {
        drawerMenu.performIdentifierAction(R.id.about, 0);
    }

    public void onArMenuClicked(View view) {
        Log.d(TAG, "onArMenuClicked()");

        // The checks run in this order: magnetic sensor, camera hardware, runtime camera
        // permission, then the safety dialog. Any failed check returns before the AR screen can
        // start.
        if (!Utils.checkMagneticfieldSensor(HomeActivity.this, true)) {
            return;
        }
        if (!Utils.checkCameraSensor(HomeActivity.this, true)) {
            return;
        }

        // Below API 23 the permission is granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Returns at once; a grant comes back through onRequestPermissionsResult, which
                // calls this method again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                return;
            }
        }

        InformationDialog dialog = InformationDialog.newInstance(getString(R.string.ar_safety_title), getString(R.string.ar_safety_text));
        dialog.show(getFragmentManager(), "ARSafety");
        // Uses the framework fragment manager; the AR screen starts only from the dialog's OK
        // callback, which is set after show.
        dialog.setOkCallback(() -> startActivity(new Intent(getApplicationContext(), ARLocationMarkersActivity.class)));
    }

    public void onPoiMapClicked(View view) {
        Log.d(TAG, "onPoiMapClicked()");
        startActivity(PoisnewMapActivity.newInstanceByMainCat(this, "poi"));

    }

    /*
    Rodomos tik tos turistiniu objektu kategorijos,
    kurios yra sio apk POI_TYPES sarase.
     */
    private void setPoiCategoryItemsVisibility() {
        // Each category in ALL_POI_TYPES is mapped to a drawer id by name. For example, "leisure"
        // becomes "poi_leisure", which resolves to R.id.poi_leisure, and that item is shown only
        // if "leisure" is also in POI_TYPES. Every entry of ALL_POI_TYPES needs a matching
        // poi_<name> item in the drawer menu.
        List<String> appPOICategories = Arrays.asList(BuildConfig.POI_TYPES);
        for (String category : BuildConfig.ALL_POI_TYPES) {
            Log.d(TAG, "RODYT " + category + ": " + appPOICategories.contains(category));
            String searchString = "poi_" + category;
            int id = getResources().getIdentifier(searchString, "id", getPackageName());
            MenuItem poiMenuItem = drawerMenu.findItem(id);
            poiMenuItem.setVisible(appPOICategories.contains(category));
        }
    }

    /**
     * Menu action for game
     * Called from 'onNavigationItemSelected'
     *
     * @param view
     */
    public void onGameMenuClicked(View view) {
        Intent intent = GameRegionListActivity.newInstance(this, true, false);
        startActivity(intent);
    }

    public void onIndividualRoutesMenuClicked(View view) {
        // A logged-in user gets the individual routes list; anyone else is sent to a screen asking
        // them to log in, not to the register dialog.
        if (App.user.isLoggedIn()) {
            Intent intent = RoutesnewActivity.newIndividualRoutesInstance(getApplicationContext());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginToViewIndividualRoutesActivity.class);
            startActivity(intent);
        }
    }

    public void onAllEventsLinkClick(View view) {
        Log.d(TAG, "onAllEventsLinkClick()");
        // Opens the same list as the events drawer item.
        Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
        startActivity(intent);
    }

    private void launchBrowser(String loadUrl) {
        // The string is parsed as a URI and handed to whatever app handles ACTION_VIEW;
        // startActivity throws ActivityNotFoundException when no installed app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(loadUrl));
        startActivity(intent);
    }

}
