/*
 * Robolectric tests of a signed-in user's trips. The heart menu on a POI detail screen opens a
 * dialog that adds the POI to new or existing trips. Home's my-trips entry leads to the trip list
 * and then to a trip's detail, where the POIs are shown, reordered by drag and deleted. Static
 * helpers each drive one screen and run the main looper afterwards, so posted work has landed
 * before the next check. heart builds on heartDialog, openFirstTrip builds on laidOut, and
 * poiNames reads a trip detail opened by openFirstTrip. A signed-out user gets a sign-in dialog
 * instead of the list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Runs every task queued on the main looper, so work posted by clicks, dialogs and lifecycle
     * calls is done before the test reads the views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so without this
     * getChildCount stays 0. The zero measure specs are unspecified, and the 1000x5000 box is
     * large enough to bind every row of these short lists.
     */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** The POI detail's heart action: ticks the trips named in toggle, types newTrip (if any), OK. */
    static void heart(int poiId, String newTrip, String... toggle) {
        // Each row's name label is matched against toggle. performClick flips the box, so naming a
        // trip the POI already belongs to takes the POI out again, as the first test's last heart
        // call does. With no names given, no row matches and only the new-trip field is used.
        View dialog = heartDialog(poiId);
        RecyclerView trips = dialog.findViewById(R.id.trip_list);
        for (int i = 0; i < trips.getChildCount(); i++) {
            View row = trips.getChildAt(i);
            if (List.of(toggle).contains(((TextView) row.findViewById(R.id.newTripNameInput)).getText().toString())) {
                row.findViewById(R.id.newTripNameCheckbox).performClick();
            }
        }
        // With null, the new-trip field is left empty and only the toggled trips change.
        if (newTrip != null) ((EditText) dialog.findViewById(R.id.new_trip_name)).setText(newTrip);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** Opens the POI detail's trips dialog, its trip list laid out. */
    static View heartDialog(int poiId) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a real AudioService2 binder with the shadow application, so any bindService to
        // that component connects during the detail screen's setup.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService2.class),
                Robolectric.setupService(AudioService2.class).onBind(null));
        Activity detail = Robolectric.buildActivity(PoisnewDetailActivity.class,
                PoisnewDetailActivity.newInstance(RuntimeEnvironment.getApplication(), poiId)).setup().get();
        idle();
        shadowOf(detail).clickMenuItem(R.id.menu_favorites_heart);
        idle();
        // The dialog lives in the framework fragment manager under this tag. Its view holds both
        // the trip rows and the new-trip field.
        View dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("ChooseTravelDialogFragment")).getView();
        RecyclerView trips = dialog.findViewById(R.id.trip_list);
        // The dialog's trip list is laid out here for the same reason as in laidOut, so heart and
        // tripNameTicksItsBox can reach its rows.
        trips.measure(0, 0);
        trips.layout(0, 0, 1000, 2000);
        return dialog;
    }

    /** Home's my trips -> the list (its first card checked) -> that trip's detail. */
    static MytripDetailActivity openFirstTrip(String expectedCount) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onMytripsMenuClicked(null);
        // getNextStartedActivity takes the intent Home just fired, and the list activity is built
        // from that same intent.
        MytripListActivity list = Robolectric.buildActivity(MytripListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View card = laidOut(list, R.id.trip_list).getChildAt(0);
        assertEquals("Old town", ((TextView) card.findViewById(R.id.route_name)).getText().toString());
        assertEquals(expectedCount, ((TextView) card.findViewById(R.id.objects_count)).getText().toString());
        // Clicking the card must start MytripDetailActivity. The detail is built from that intent,
        // so each call reads the trip from storage anew rather than reusing an older screen.
        card.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MytripDetailActivity.class.getName(), intent.getComponent().getClassName());
        MytripDetailActivity detail = Robolectric.buildActivity(MytripDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /**
     * Returns the POI names in on-screen order. The result is empty when the trip has no POIs.
     */
    static List<String> poiNames(Activity tripDetail) {
        RecyclerView list = laidOut(tripDetail, R.id.trip_poi_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
        return names;
    }

    @Test
    public void signedInUserAddsReordersAndRemovesTripPois() {
        AppData.load("en");
        // A saved profile for user 7 stands for the signed-in user the trip features need.
        UserPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUserProfile(7, "s-7", "google", "", "Tester", "t@example.com", "tok");

        // POI 1 creates the trip "Old town", and POI 2 is then ticked into it, giving the count
        // "Places: 2".
        heart(1, "Old town");
        heart(2, null, "Old town");
        // The permission is granted before the trip detail opens, so the simulated fix below can
        // reach it and fill the distance label.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MytripDetailActivity trip = openFirstTrip("Places: 2");
        Location user = new Location(LocationManager.GPS_PROVIDER);
        user.setLatitude(54.6872);
        user.setLongitude(25.2797);
        shadowOf((LocationManager) trip.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(user);
        idle();
        assertEquals(List.of("Vilnius Cathedral", "Gediminas Castle Tower"), poiNames(trip));
        assertNotEquals("", ((TextView) trip.findViewById(R.id.distance_to_user)).getText().toString());

        ItemTouchHelperAdapter drag = (ItemTouchHelperAdapter) ((RecyclerView) trip.findViewById(R.id.trip_poi_list)).getAdapter();
        // Moves row 0 below row 1, and onMoveEnded stores the new order. Reopening the trip then
        // shows the swapped order, which proves it was saved and not only held in the adapter.
        drag.onItemMove(0, 1);
        drag.onMoveEnded();
        trip = openFirstTrip("Places: 2");
        assertEquals(List.of("Gediminas Castle Tower", "Vilnius Cathedral"), poiNames(trip));
        ((RecyclerView) trip.findViewById(R.id.trip_poi_list)).getChildAt(0).performClick();
        assertEquals(2, shadowOf(trip).getNextStartedActivity().getIntExtra("poiId", 0));

        ((RecyclerView) trip.findViewById(R.id.trip_poi_list)).getChildAt(0).findViewById(R.id.delete_icon).performClick();
        idle();
        assertEquals(trip.getString(R.string.mytrips_trip_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Vilnius Cathedral"), poiNames(trip));

        // Unticks "Old town" for POI 1, the last POI in the trip. This leaves "Places: 0" and no
        // POI in any of the user's trips.
        heart(1, null, "Old town");
        assertEquals(List.of(), poiNames(openFirstTrip("Places: 0")));
        assertTrue(App.user.getAllPoisInTrips().isEmpty());
    }

    /** Tapping a trip's name ticks its box, as tapping the box does. */
    @Test
    public void tripNameTicksItsBox() {
        AppData.load("en");
        UserPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUserProfile(7, "s-7", "google", "", "Tester", "t@example.com", "tok");
        heart(1, "Old town");
        // Row 0 is the "Old town" trip made by the heart call just before. This time the label is
        // clicked, not the box.
        View row = ((RecyclerView) heartDialog(2).findViewById(R.id.trip_list)).getChildAt(0);
        row.findViewById(R.id.newTripNameInput).performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.newTripNameCheckbox)).isChecked());
    }

    @Test
    public void signedOutMyTripsAsksToSignIn() {
        // Signs the user out so that my trips cannot open. No activity starts, and a
        // SocialRegisterDialogFragment is shown in the support fragment manager.
        App.user.logOut();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onMytripsMenuClicked(null);
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SocialRegisterDialogFragment") instanceof SocialRegisterDialogFragment);
    }
}
