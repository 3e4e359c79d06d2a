/*
 * Exercises two ways the app leads a visitor to content: the AR markers screen and the QR scanner.
 * The AR test loads English data through AppData, adds magnetic and rotation sensors to
 * Robolectric's sensor manager, and goes from HomeActivity through the camera permission and the
 * safety dialog. It then fixes a location and turns the phone to check which POI card shows and
 * what a tap on it opens. The QR test hands decoded texts straight to
 * QRscannerActivity.handleResult and checks the started screen, its extras or the error toast. The
 * look and scan helpers are static, and idle and at come from GamesTest.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.ARLocationMarkersActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers.AROverlayView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;

@RunWith(RobolectricTestRunner.class)
public class ArQrTest {
    /** Rotation vectors (quaternions) of a phone held upright, its camera facing north / west. */
    static final float[] NORTH = {0.70710677f, 0, 0, 0.70710677f}, WEST = {0.5f, 0.5f, 0.5f, 0.5f};

    /** Turns the phone (rotation-vector sensor), lets the overlay draw, returns the card's POI name. */
    static String look(ARLocationMarkersActivity ar, ShadowSensorManager sensors, Sensor rotation, float[] q) {
        // The event carries q to every listener registered for the rotation sensor, so the
        // screen's heading matches q before the overlay draws.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(q).build());
        ViewGroup container = ar.findViewById(R.id.camera_container_layout);
        // The overlay is found by type among the camera container's children; if none is there,
        // overlay stays null and the draw call throws.
        AROverlayView overlay = null;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof AROverlayView) overlay = (AROverlayView) container.getChildAt(i);
        // Drawing into an off-screen bitmap of the overlay's own size runs its drawing code
        // without a real display.
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // 400 ms of main-looper time lets the UI updates posted by the draw run before the card
        // text is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return ((TextView) ar.findViewById(R.id.poi_name)).getText().toString();
    }

    @Test
    public void arMarkersShowTheNearestPoiAheadAndOpenIt() {
        AppData.load("en");
        Application app = RuntimeEnvironment.getApplication();
        GamesTest.deviceStandIns();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // This sensor object is kept so look() can address events to it; both sensors are added
        // before any activity is built.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        sensors.addSensor(rotation);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onArMenuClicked(null); // the drawer item is hidden in this build; this is its handler
        // the camera permission is asked for; a refusal is not asked again, a grant goes on
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame compares identity, so any new request made after the denial would fail here.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        // The grant is recorded on the application shadow before the granted result is delivered,
        // so later permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        ((InformationDialog) home.getFragmentManager().findFragmentByTag("ARSafety")).getView().findViewById(R.id.ok_button).performClick();
        // After OK is pressed, the AR screen is built from the intent that the home screen
        // recorded as started.
        ActivityController<ARLocationMarkersActivity> screen = Robolectric.buildActivity(ARLocationMarkersActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ARLocationMarkersActivity ar = screen.get();
        // standing 444 m south of Bernardine Garden (POI 7, on a free route); Amber Gallery (POI 3, priced route only) is due west
        shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(GamesTest.at(54.680, 25.292));
        // Idling lets the simulated location reach the screen's listeners before the first look.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // Facing north, the garden's card shows, and tapping it starts PoisnewDetailActivity with
        // poiId 7.
        assertEquals("Bernardine Garden", look(ar, sensors, rotation, NORTH));
        ar.findViewById(R.id.card).performClick();
        Intent detail = shadowOf(ar).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("poiId", -1));

        // Facing west, the gallery's card shows. This time the tap opens LockedRoutesDialog, which
        // is checked after idling.
        assertEquals("Amber Gallery", look(ar, sensors, rotation, WEST));
        ar.findViewById(R.id.card).performClick();
        idle();
        assertTrue(ar.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LockedRoutesDialog));

        screen.pause(); // leaving the screen gives back the sensor (and the camera)
        // The activity itself is the registered listener, so after pause it must be gone from the
        // sensor manager.
        assertFalse(sensors.hasListener(ar));
        // Stopping, destroying and idling let the teardown callbacks finish inside this test.
        screen.stop().destroy();
        idle();
    }

    /**
     * Builds a fresh scanner for each text and hands it a decoded QR result directly, with no raw
     * bytes or result points.
     */
    static QRscannerActivity scan(String text) {
        QRscannerActivity qr = Robolectric.buildActivity(QRscannerActivity.class).setup().get();
        qr.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return qr;
    }

    @Test
    public void qrScannerOpensTourismLinksAndWebAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        // In a tourism link the letter picks the screen and the digits give the id: p7 opens the
        // POI detail with poiId 7, and r2 opens the route screen with routeId 2.
        Intent poi = shadowOf(scan("https://qr-guide.example/qr/p7")).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(7, poi.getIntExtra("poiId", -1));
        Intent route = shadowOf(scan("https://qr-guide.example/qr/r2")).getNextStartedActivity();
        assertEquals(RoutesnewActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(2, route.getIntExtra("routeId", -1));

        QRscannerActivity web = scan("www.example.com/page");
        assertEquals("https://www.example.com/page", shadowOf(web).getNextStartedActivity().getDataString());
        assertTrue(web.isFinishing());

        // Plain text and a tourism link with an unknown letter both end in the qr_bad_url toast
        // and a finishing scanner; bad is passed as the assertion message so a failure names the
        // text.
        for (String bad : new String[]{"hello", "https://qr-guide.example/qr/x5"}) {
            QRscannerActivity qr = scan(bad);
            assertEquals(app.getString(R.string.qr_bad_url), ShadowToast.getTextOfLatestToast());
            assertTrue(bad, qr.isFinishing());
        }
    }
}
