package dorbevio.turizmo.rinkodara.com.turizmogidas;

import java.lang.reflect.Field;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;

/** The App the tests run (robolectric.properties): each test gets a new App in the same JVM, so first drop the singletons the last one left, as a new process would. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            for (Class<?> c : new Class<?>[]{DbHelper.class, UserPreferencesManager.class, PreferencesManager.class, IconManager.class, PoisViewModelFactory.class, GooglePayClient.class}) {
                clear(c, "instance");
            }
            clear(CategoryDao.class, "cachedCategories");
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the run here instead of letting one test's state
            // leak into the next.
            throw new AssertionError(e);
        }
        // Only after the reset, so App's own start-up finds these fields empty, as in a new
        // process.
        super.onCreate();
    }

    private static void clear(Class<?> c, String field) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // Null receiver because these fields are static.
        f.set(null, null);
    }
}
