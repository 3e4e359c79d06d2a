/*
 * Covers the citizen card from the home screen. A new user signs in, goes through the four-step
 * RegistrationActivity wizard and then sees a pending card; a holder with a session sees an active
 * card; and the wizard keeps its state when recreated. newUser resets the stored profile before
 * each test, because preferences outlive a test. shown waits until a fragment of a given type is
 * attached and returns it, and cardText reads one field of the card dialog. Server effects are
 * checked through the server's applications list and its failing set, which makes a named API
 * function answer with an error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.RegistrationActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.CitizenCardValidationResultDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserInfoSubmittedDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserInfoUiModel;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CitizenCardTest {

    @Before
    public void newUser() {
        App.user.logOut(); // the preferences outlive a test here
        // The upload time is reset to zero, so a positive value later proves the submission wrote
        // it.
        App.user.putLong("DOCUMENT_PHOTOS_UPLOAD_TIME", 0);
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // After the wait, the first attached fragment of the type is returned, or null if none
        // matches.
        SignInTest.idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String cardText(CitizenCardValidationResultDialog dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void newUserSignsInAndRunsTheWizardThenSeesPendingCard() throws Exception {
        AppData.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no session, opening the card leads into sign-in first.
        home.onCitizenCardClick(null);
        SignInTest.signIn(home, R.id.google_login_button, Activity.RESULT_OK);
        SignInTest.idleUntil(() -> { // the record still holds LoginActivity and the Google intent it started
            Intent newest = shadowOf(home).peekNextStartedActivity();
            return newest != null && new ComponentName(home, RegistrationActivity.class).equals(newest.getComponent());
        });
        // getNextStartedActivity takes the newest entry, which is the wizard intent matched just
        // above.
        Intent wizard = shadowOf(home).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), wizard.getComponent().getClassName());

        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, wizard).setup().get();
        // Back asks for confirmation; the negative button keeps the wizard open on step 1 of 4.
        reg.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(reg.isFinishing());
        assertEquals(reg.getString(R.string.card_registration_title_template, 1, 4), reg.getSupportActionBar().getTitle());
        reg.findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first name is filled in from the signed-in profile.
        assertEquals("Test", ((EditText) reg.findViewById(R.id.firstNameInput)).getText().toString());
        ((EditText) reg.findViewById(R.id.emailInput)).setText("test.user@example.com");
        ((EditText) reg.findViewById(R.id.phoneInput)).setText("+37060000007");
        reg.findViewById(R.id.submitButton).performClick();
        StandInServer server = AppData.server();
        // While pushUserInfo is in failing, the final submission gets an error answer from the
        // server.
        server.failing.add("pushUserInfo");
        // Each pass starts TakePhotoActivity for a result, writes 3 bytes to the photo path,
        // returns RESULT_OK without data, and submits. Two passes move the wizard from step 3 to
        // step 4.
        for (int photo = 0; photo < 2; photo++) {
            shadowOf(Looper.getMainLooper()).idle();
            reg.findViewById(R.id.takePhotoButton).performClick();
            Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
            assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
            File taken = BaseCameraActivity.Companion.getPhotoResultFilePath();
            taken.getParentFile().mkdirs();
            Files.write(taken.toPath(), new byte[]{1, 2, 3});
            shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            reg.findViewById(R.id.submitButton).performClick();
        }
        // an error answer: a message, and the last step stays for another try
        SignInTest.idleUntil(() -> reg.getString(R.string.error_api_unknown).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reg.getString(R.string.card_registration_title_template, 4, 4), reg.getSupportActionBar().getTitle());
        // Once failing is cleared, the retry succeeds and UserInfoSubmittedDialog appears.
        server.failing.clear();
        reg.findViewById(R.id.submitButton).performClick();
        UserInfoSubmittedDialog submitted = shown(reg, UserInfoSubmittedDialog.class);
        // The newest entry on the server is the application just sent.
        Map<String, String> sent = server.applications.get(server.applications.size() - 1);
        assertEquals(App.user.getSessionId(), sent.get("session_id"));
        assertEquals("Test", sent.get("first_name"));
        assertEquals("User", sent.get("last_name"));
        assertEquals("test.user@example.com", sent.get("email"));
        assertEquals("+37060000007", sent.get("phone"));
        // Each photo was uploaded under its own name, and both report 3 bytes.
        assertNotEquals(sent.get("document_photo_1"), sent.get("document_photo_2"));
        assertEquals("3", sent.get("document_photo_1_bytes"));
        assertEquals("3", sent.get("document_photo_2_bytes"));
        assertTrue(App.user.getLong("DOCUMENT_PHOTOS_UPLOAD_TIME") > 0);
        submitted.requireView().findViewById(R.id.ok_button).performClick();
        assertTrue(reg.isFinishing());

        // After a submitted application, the same click shows the card dialog with a pending
        // status.
        home.onCitizenCardClick(null);
        CitizenCardValidationResultDialog card = shown(home, CitizenCardValidationResultDialog.class);
        assertEquals(SignInTest.text(R.string.card_status_pending), cardText(card, R.id.cardStatus));
    }

    @Test
    public void cardHolderSeesTheCard() throws Exception {
        JsonObject session;
        // The session is created by calling the server API directly; saving it in the profile
        // makes the user signed in without the sign-in screens.
        try (InputStreamReader in = new InputStreamReader(new URL(AppData.server().apiUrl()
                + "?function=createSession&login_type=google&user_token=citizen-card-holder-token").openStream())) {
            session = JsonParser.parseReader(in).getAsJsonObject();
        }
        App.user.saveUserProfile(8, session.get("session_id").getAsString(), "google", null, "Ona", "ona@example.com", "citizen-card-holder-token");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        // an answer that comes after the screen has stopped opens nothing
        home.onCitizenCardClick(null);
        // The menu item is disabled while the card request runs, so waiting until it is enabled
        // means the answer has arrived.
        MenuItem item = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.citizen_card);
        screen.pause().stop();
        SignInTest.idleUntil(item::isEnabled);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CitizenCardValidationResultDialog));
        // Once the screen is started and resumed again, a fresh click opens the card dialog.
        screen.start().resume();
        home.onCitizenCardClick(null);
        CitizenCardValidationResultDialog card = shown(home, CitizenCardValidationResultDialog.class);
        // The card number and the active status come from the server's record for this holder.
        assertEquals("VG-000123", cardText(card, R.id.cardNumber));
        assertEquals(SignInTest.text(R.string.card_status_active), cardText(card, R.id.cardStatus));
    }

    @Test
    public void theWizardKeepsItsStepAndDetailsAcrossARotation() {
        // The wizard is started directly with a model holding only the names, so no sign-in is
        // needed.
        Intent wizard = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("user_info", new UserInfoUiModel("Test", "User", "", "", "", "", 0));
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class, wizard).setup();
        // Two submits move the wizard to step 3, with the email and phone entered on step 2.
        screen.get().findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.get().findViewById(R.id.emailInput)).setText("test.user@example.com");
        ((EditText) screen.get().findViewById(R.id.phoneInput)).setText("+37060000007");
        screen.get().findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the activity as a configuration change would; the title still reads
        // step 3 of 4, and the second fragment's argument keeps the email.
        RegistrationActivity reg = screen.recreate().get();
        assertEquals(reg.getString(R.string.card_registration_title_template, 3, 4), reg.getSupportActionBar().getTitle());
        assertEquals("test.user@example.com", ((UserInfoUiModel) reg.getFragments().get(1).requireArguments().getSerializable("user_info")).getEmail());
    }
}
