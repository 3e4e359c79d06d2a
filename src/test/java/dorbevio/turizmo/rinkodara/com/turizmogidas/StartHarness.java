package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host here (the README's start command: mvn -B test -Dtest=StartHarness): starts the stand-in server, launches the
 * manifest's launcher activity, lets the main looper run, follows each activity the app starts and saves each screen it
 * reaches to target/screens/NN-Activity.png. It clicks nothing; it stops once the app has started nothing for 20 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {
    /**
     * Relative to the working directory, which is the project root under mvn.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + AppData.server().apiUrl());
        Application app = RuntimeEnvironment.getApplication();
        SCREENS.mkdirs();
        // Old screens are removed so the numbering from 01 belongs to this run only.
        for (File old : SCREENS.listFiles()) old.delete();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screens = 0;
        // Each round advances the quiet time by 100 ms of looper time. Reaching a screen resets
        // it, so the loop ends after 200 rounds with nothing started.
        for (int quietMs = 0; quietMs < 20000; quietMs += 100) {
            // An intent without a component, such as a browser link, is only logged.
            if (next != null && next.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                save(activity, ++screens);
                quietMs = 0;
            } else if (next != null) {
                System.out.println("Not followed (no activity of the app): " + next);
            }
            AppData.runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50); // lets the server and the app's background threads answer
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(). A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(SCREENS, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + n + ": " + activity.getClass().getName() + " -> " + png);
    }
}
