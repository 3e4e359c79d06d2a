package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The resource APK that aapt builds is what the app runs with; the zxing ids keep the values its R.java holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void appResourcesAndPinnedLibraryIdsResolve() {
        // The plain Application in @Config keeps the app's own startup out of this test.
        Application app = RuntimeEnvironment.getApplication();
        // The zxing library's R ids must name the same entries in the app's merged resources;
        // shifted ids would resolve to other names.
        assertEquals("viewfinder_border", app.getResources().getResourceEntryName(me.dm7.barcodescanner.zxing.R.color.viewfinder_border));
        assertEquals("viewfinder_border_width", app.getResources().getResourceEntryName(me.dm7.barcodescanner.zxing.R.integer.viewfinder_border_width));
        assertEquals(app.getString(R.string.app_name), app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
    }
}
