/*
 * Robolectric tests of locked content: priced routes, the POIs they hold and games. Each stays
 * locked until an unlock code, a Play purchase or an unexpired stored unlock opens it. routeDetail
 * builds the route screen, and locked reads its lock state while asserting that all lock
 * indicators agree. enterCode types into the open UnlockCodeInputDialog and waits for the server's
 * answer. Before each test the "en" data is loaded and the two codes the tests redeem are removed
 * from the server's used set, so every test can redeem them again. Several helpers come from
 * RoutesTest.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.fragment;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.idle;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.row;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedGamesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.UnlockCodeInputDialog;

/** Locks and unlocking: priced routes, their POIs and games, unlock codes. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void load() {
        AppData.load("en");
        // Redeeming a code adds it to usedCodes, as the first test asserts, so without this only
        // the first test to use a code would succeed.
        AppData.server().usedCodes.remove("OLDTOWN-2024");
        AppData.server().usedCodes.remove("QUIZ-2024");
    }

    private RoutesnewActivity routeDetail(int routeId) {
        // Opens the detail screen for one route with the "routeClick" action, as a tap on a route
        // card does.
        RoutesnewActivity activity = Robolectric.buildActivity(RoutesnewActivity.class,
                RoutesnewActivity.newInstance(app, "routeClick", routeId, -1)).setup().get();
        // Lets the screen's fragments and their data load before callers read them.
        idle();
        return activity;
    }

    private static View about(RoutesnewActivity activity) {
        return fragment(activity, RouteDetailAboutFragment.class).getView();
    }

    private static boolean locked(RoutesnewActivity activity) {
        View about = about(activity), pois = fragment(activity, RouteDetailPoisFragment.class).getView();
        // The lock state is read from the purchase button. The unlock button must agree with it,
        // and the play button, the POI list and the POI lock repo's answer for id 1 must all show
        // the same state. Every caller here shows route 1.
        boolean locked = about.findViewById(R.id.purchase_button).getVisibility() == View.VISIBLE;
        assertEquals(locked, about.findViewById(R.id.unlock_button).getVisibility() == View.VISIBLE);
        assertEquals(!locked, about.findViewById(R.id.playRouteButton).getVisibility() == View.VISIBLE);
        assertEquals(!locked, pois.findViewById(R.id.tour_obj_recycle_view).getVisibility() == View.VISIBLE);
        assertEquals(locked, App.getInstance().getLockablePoisRepo().isLocked(1));
        return locked;
    }

    /** Types the code into the open unlock dialog, taps unlock and waits for the server's answer; returns the dialog's view. */
    private static View enterCode(FragmentActivity activity, String code) {
        UnlockCodeInputDialog dialog = null;
        // If several code dialogs are attached, the last one found is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof UnlockCodeInputDialog) dialog = (UnlockCodeInputDialog) f;
        assertNotNull("unlock dialog", dialog);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.codeInputView)).setText(code);
        view.findViewById(R.id.unlockRouteButton).performClick();
        idle();
        // The loading indicator stays visible while the request runs, so the loop polls up to 200
        // rounds until it hides. The view is returned either way, for the caller to read the
        // outcome.
        for (int i = 0; i < 200 && view.findViewById(R.id.loadingIndicatorView).getVisibility() == View.VISIBLE; i++) {
            sleep();
            idle();
        }
        return view;
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given string;
     * a partial match does not count.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Returns null when no fragment has that tag, so a missing dialog fails at the caller's
        // getView().
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Today plus 30 days in the default locale's yyyy-MM-dd form, the expiry these tests expect
     * after a code unlock. It must run on the same day as the unlock to match.
     */
    private static String inThirtyDays() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 30);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date.getTime());
    }

    @Test
    public void pricedRouteStaysLockedUntilAValidCodeUnlocksItWithItsPois() {
        // Opens the route list without a route id.
        RoutesnewActivity list = Robolectric.buildActivity(RoutesnewActivity.class, RoutesnewActivity.newInstance(app)).setup().get();
        idle();
        RecyclerView cards = list.findViewById(R.id.routes_recycler_view);
        TextView status = row(cards, R.id.audio_guide_text, "Vilnius Old Town walk").findViewById(R.id.unlockedStatusText);
        assertEquals(View.VISIBLE, status.getVisibility());
        // A priced route's card shows a status text that includes its price.
        assertTrue(status.getText().toString().contains("4.99"));
        // A free route's card shows no status.
        assertEquals(View.GONE, row(cards, R.id.audio_guide_text, "Vilnius bike loop").findViewById(R.id.unlockedStatusText).getVisibility());

        RoutesnewActivity activity = routeDetail(1);
        assertTrue(locked(activity));
        about(activity).findViewById(R.id.purchase_button).performClick();
        // Purchase opens the shop page for route 1 through the intent's data URL.
        assertEquals("https://tourguide-api.example/shop/route/1", shadowOf(activity).getNextStartedActivity().getDataString());

        about(activity).findViewById(R.id.unlock_button).performClick();
        idle();
        enterCode(activity, "OLDTOWN-2024");
        // The success dialog's message embeds the expiry date from inThirtyDays.
        String until = app.getString(R.string.route_unlocked_success_dialog_msg, inThirtyDays());
        assertTrue(shows(dialog(activity, "routeUnlockSuccessDialog").getView(), until));
        assertFalse(locked(activity));
        assertEquals(app.getString(R.string.route_unlocked_information, inThirtyDays()),
                ((TextView) about(activity).findViewById(R.id.expirtaion_date_info_text)).getText().toString());
        // The server marks the code as used, which @Before undoes for the next test.
        assertTrue(AppData.server().usedCodes.contains("OLDTOWN-2024"));

        // A new list screen must now hide the unlocked route's price status.
        RoutesnewActivity again = Robolectric.buildActivity(RoutesnewActivity.class, RoutesnewActivity.newInstance(app)).setup().get();
        idle();
        assertEquals(View.GONE, row(again.findViewById(R.id.routes_recycler_view), R.id.audio_guide_text, "Vilnius Old Town walk")
                .findViewById(R.id.unlockedStatusText).getVisibility());
    }

    /** The code dialog open through a rotation: the screen comes back, and a code typed in its dialog unlocks the route. */
    @Test
    public void codeDialogOutlivesRotation() {
        ActivityController<RoutesnewActivity> controller = Robolectric.buildActivity(RoutesnewActivity.class,
                RoutesnewActivity.newInstance(app, "routeClick", 1, -1)).setup();
        idle();
        about(controller.get()).findViewById(R.id.unlock_button).performClick();
        idle();
        // recreate() simulates a rotation. The dialog is restored into the new activity's fragment
        // manager, where enterCode finds it.
        RoutesnewActivity activity = controller.recreate().get();
        idle();
        enterCode(activity, "OLDTOWN-2024");
        assertFalse(locked(activity));
    }

    @Test
    public void lockedPoiOpensTheRoutesThatHoldIt() {
        RoutesnewActivity activity = routeDetail(2);
        RecyclerView pois = fragment(activity, RouteDetailPoisFragment.class).getView().findViewById(R.id.tour_obj_recycle_view);
        // On route 2 the tower row shows a lock icon and the garden row does not.
        View tower = row(pois, R.id.poi_name, "Gediminas Castle Tower");
        assertEquals(View.VISIBLE, tower.findViewById(R.id.poiLockedStatusIcon).getVisibility());
        assertEquals(View.GONE, row(pois, R.id.poi_name, "Bernardine Garden").findViewById(R.id.poiLockedStatusIcon).getVisibility());
        // Tapping a locked POI opens a dialog listing the routes that hold it.
        tower.performClick();
        idle();
        LockedRoutesDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof LockedRoutesDialog) dialog = (LockedRoutesDialog) f;
        RecyclerView routes = dialog.getDialog().findViewById(R.id.routesList);
        // The list's adapter is set only after an asynchronous load, so this polls for up to 100
        // rounds.
        for (int i = 0; i < 100 && routes.getAdapter() == null; i++) {
            sleep();
            idle();
        }
        View oldTown = row(routes, R.id.routeTitle, "Vilnius Old Town walk");
        // The card's buy action opens that route's detail screen, with the same action and route
        // id that routeDetail uses.
        oldTown.findViewById(R.id.buyCard).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("routeClick", opened.getAction());
        assertEquals(1, opened.getIntExtra("routeId", -1));
    }

    /** Invalid and used codes answer in the dialog; a code not covering the route and no network answer in a dialog over the route. */
    @Test
    public void eachCodeOutcomeShowsItsMessage() throws Exception {
        RoutesnewActivity activity = routeDetail(1);
        about(activity).findViewById(R.id.unlock_button).performClick();
        idle();
        // These three outcomes appear as an error inside the code dialog, which stays open.
        assertEquals(app.getString(R.string.route_unlock_code_invalid), error(enterCode(activity, "NO-SUCH-CODE")));
        assertEquals(app.getString(R.string.route_unlock_code_invalid), error(enterCode(activity, "EXPIRED-2020")));
        assertEquals(app.getString(R.string.unlock_code_used), error(enterCode(activity, "USED-0001")));

        // This code covers another route, so the answer comes in an error dialog over the route
        // screen.
        enterCode(activity, "BIKELOOP-2024");
        assertTrue(shows(dialog(activity, "routeUnlockErrorDialog").getView(), app.getString(R.string.route_not_covered_by_code)));
        dialog(activity, "routeUnlockErrorDialog").dismiss();
        idle();
        // The route stays locked after that error is dismissed.
        assertTrue(locked(activity));

        Field instance = RetrofitSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Port 1 on the local host cannot be reached. Clearing the cached instance makes the next
        // request build its client from the changed property.
        System.setProperty("turizmogidas.api_url", "http://127.0.0.1:1/api/");
        instance.set(null, null);
        try {
            enterCode(activity, "OLDTOWN-2024");
        } finally {
            // Clears the instance again, so the next client is built after pointApp has been
            // called.
            instance.set(null, null);
            AppData.server().pointApp();
        }
        // The failed connection answers with the internet error dialog, and the route stays
        // locked.
        assertTrue(shows(dialog(activity, "routeUnlockErrorDialog").getView(), app.getString(R.string.error_check_internet_connection)));
        assertTrue(locked(activity));
    }

    private static String error(View dialog) {
        TextView error = dialog.findViewById(R.id.errorMsgView);
        // The error must be visible before its text counts.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }

    @Test
    public void gameCodeUnlocksTheGame() {
        // Opens the game with id 1 through its GAME_ID extra.
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra(GameModel.GAME_ID, 1)).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_button).getVisibility());
        activity.findViewById(R.id.unlock_button).performClick();
        idle();
        enterCode(activity, "QUIZ-2024");
        // After the code, the unlocked games repo reports the game unlocked, the unlock button
        // hides and the unlock date info appears.
        assertTrue(new UnlockedGamesRepo(app).isUnlocked(new GameDao().get(1)));
        assertEquals(View.GONE, activity.findViewById(R.id.unlock_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlocked_date_info_container).getVisibility());
    }

    @Test
    public void playPurchaseUnlocksTheRoute() {
        // Marks this SKU as already purchased in BillingClient. The finally resets it with no SKUs
        // so later tests see no purchase.
        BillingClient.setTestPurchasedSkus("route_oldtown_walk");
        try {
            View about = about(routeDetail(1));
            // A purchased route hides its purchase button and shows play.
            assertEquals(View.GONE, about.findViewById(R.id.purchase_button).getVisibility());
            assertEquals(View.VISIBLE, about.findViewById(R.id.playRouteButton).getVisibility());
        } finally {
            BillingClient.setTestPurchasedSkus();
        }
    }

    /** An unlock whose expiry has passed counts as locked again, for the route and its POIs. */
    @Test
    public void expiredUnlockLocksAgain() {
        UnlockedRoutesRepo repo = new UnlockedRoutesRepo(app);
        // Stores an unlock for route 1 whose expiry is in the past.
        repo.addUnlockedItem(1, new UnlockedItemInfo("2020-12-31 23:59", "EXPIRED-2020"));
        // The lockable POI repo is rebuilt from all routes so it reflects the stored unlock.
        // Without this, locked() would compare against its earlier state.
        App.getInstance().resetLockablePoisRepo(new RouteDao().getAll());
        assertTrue(locked(routeDetail(1)));

        // A second entry for route 1, with an expiry in the future, replaces the expired one.
        repo.addUnlockedItem(1, new UnlockedItemInfo("2030-12-31 23:59", "ALLIN-2030"));
        App.getInstance().resetLockablePoisRepo(new RouteDao().getAll());
        RoutesnewActivity unlocked = routeDetail(1);
        assertFalse(locked(unlocked));
        // The information text shows only the date part of the stored expiry, without the time.
        assertEquals(app.getString(R.string.route_unlocked_information, "2030-12-31"),
                ((TextView) about(unlocked).findViewById(R.id.expirtaion_date_info_text)).getText().toString());
    }
}
