/*
 * Checks that the app's launch intent opens the splash screen. The test lets three seconds pass,
 * then checks that the splash hands over to language selection with the fromLaunchScreen flag set,
 * as happens on a run with no language chosen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.SplashScreenActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsSplashThenLanguageSelectOnFirstRun() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // The manifest must register App as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Three seconds of looper time are let pass so the splash's delayed hand-off fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromLaunchScreen", false));
    }
}
