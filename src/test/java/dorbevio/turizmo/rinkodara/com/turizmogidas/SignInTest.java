/*
 * Robolectric tests of Google and Facebook sign-in and of drawer logout, run against the server
 * from AppData.server(). signIn plays the whole round trip by hand. It taps a provider in the
 * host's SocialRegisterDialogFragment, builds the LoginActivity that the host started for a
 * result, and answers the provider screen's request with a chosen result code. It then waits for
 * LoginActivity to finish and passes its result code back to the host. Each test then checks the
 * sessions the server recorded, App.user, the latest toast and the activity the host starts next.
 * App.user outlives each test, so every test begins with a logout.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.LoginToViewIndividualRoutesActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by all tests here; each test reads the last entry of its sessions list as the sign-in
     * it just made.
     */
    private final StandInServer server = AppData.server();

    @Before
    public void signedOut() {
        // Without this, isLoggedIn assertions would see a sign-in left by an earlier test.
        App.user.logOut(); // the preferences outlive a test here
    }

    /**
     * Polls for at most 500 rounds, each running the main looper's queued tasks and then sleeping
     * 10 ms. That lets background threads post their results, for a wait of about 5 s plus idle
     * time. The final assertTrue fails the test if the condition never became true.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The helper declares no checked exceptions, so an interrupt is rethrown unchecked.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles first so the dialog's pending fragment transaction is committed and its view exists.
     * If no SocialRegisterDialogFragment is attached, nothing is clicked.
     */
    static void tapInSignInDialog(FragmentActivity host, int providerButton) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (f instanceof SocialRegisterDialogFragment) f.requireView().findViewById(providerButton).performClick();
    }

    /** Taps a provider in the host's open sign-in dialog, answers the provider's screen with resultCode and hands LoginActivity's result back. */
    static void signIn(FragmentActivity host, int providerButton, int resultCode) {
        tapInSignInDialog(host, providerButton);
        // Robolectric only records activities that are started, so the LoginActivity the dialog
        // requested is built by hand from the recorded intent.
        Intent loginIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, and during them LoginActivity starts the
        // provider's screen for a result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Intent provider = shadowOf(login).getNextStartedActivityForResult().intent;
        // Only a successful answer carries a data intent; a cancel arrives with null data, as
        // Android delivers it.
        shadowOf(login).receiveResult(provider, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        // LoginActivity may finish only after work off the main thread, hence the polling instead
        // of a single idle.
        idleUntil(login::isFinishing);
        // Hands LoginActivity's result code to the host's onActivityResult, with no data intent.
        shadowOf(host).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // Runs the host's reaction (toasts, started activities) before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves the expected text through the app's resources, so assertions follow whatever
     * strings the build uses.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void googleSignInOnIndividualRoutesScreenOpensThem() {
        AppData.load("en");
        LoginToViewIndividualRoutesActivity screen = Robolectric.buildActivity(LoginToViewIndividualRoutesActivity.class).setup().get();
        // Before sign-in, the order button opens the order page through an intent's data URL.
        screen.findViewById(R.id.orderRoutesButton).performClick();
        assertEquals("https://tourguide-api.example/en/order", shadowOf(screen).getNextStartedActivity().getDataString());
        // Opens the sign-in dialog that signIn then taps.
        screen.findViewById(R.id.loginButton).performClick();
        signIn(screen, R.id.google_login_button, Activity.RESULT_OK);

        // The last session the server recorded belongs to this sign-in; it carries the provider
        // type and the token the app sent.
        Map<String, String> session = server.sessions.get(server.sessions.size() - 1);
        assertEquals("google", session.get("login_type"));
        assertEquals("stand-in-sign-in-token", session.get("user_token"));
        // The app must keep the session id the server issued.
        assertEquals(session.get("session_id"), App.user.getSessionId());
        assertEquals(7, App.user.getUserId());
        assertEquals(text(R.string.registration_successfull_login), ShadowToast.getTextOfLatestToast());
        // After a successful sign-in the screen opens RoutesnewActivity with individual routes
        // requested and finishes itself.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoutesnewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_individual_routes", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookSignInFromHomeThenDrawerLogout() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, the My trips entry opens the sign-in dialog that signIn needs.
        home.onMytripsMenuClicked(null);
        signIn(home, R.id.facebook_login_button, Activity.RESULT_OK);
        assertTrue(App.user.isLoggedIn());
        assertEquals("facebook", server.sessions.get(server.sessions.size() - 1).get("login_type"));
        // A Facebook sign-in leaves a current Facebook access token.
        assertNotNull(AccessToken.getCurrentAccessToken());
        // Signed in, the same menu entry opens the trip list instead of the dialog.
        home.onMytripsMenuClicked(null);
        assertEquals(MytripListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        for (int round = 0; round < 2; round++) { // the second logout runs signed out
            // Clears earlier starts, so getNextStartedActivity below returns the intent from this
            // logout.
            shadowOf(home).clearNextStartedActivities();
            home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
            // The drawer's logout starts LoginActivity, which is expected to finish during setup()
            // after logging out.
            LoginActivity logout = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            assertTrue(logout.isFinishing());
            assertFalse(App.user.isLoggedIn());
            // Logout also clears the Facebook token.
            assertNull(AccessToken.getCurrentAccessToken());
            assertEquals(text(R.string.registration_logout_succesfull), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledOrOfflineSignInLeavesUserSignedOut() {
        for (int button : new int[]{R.id.google_login_button, R.id.facebook_login_button}) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.onMytripsMenuClicked(null);
            // A cancelled provider screen must leave App.user signed out.
            signIn(home, button, Activity.RESULT_CANCELED);
            assertFalse(App.user.isLoggedIn());
            assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(text(R.string.registration_unsuccessfull), ShadowToast.getTextOfLatestToast()); // Google's message

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onMytripsMenuClicked(null);
        // Drops the starts from opening the dialog, so the check below sees only what the tap
        // started.
        shadowOf(home).clearNextStartedActivities();
        tapInSignInDialog(home, R.id.google_login_button);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the tap must not start LoginActivity.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // It shows NoInternetDialogFragment through the framework fragment manager instead of the
        // support one.
        assertNotNull(home.getFragmentManager().findFragmentByTag("NoInternetDialogFragment"));
    }
}
