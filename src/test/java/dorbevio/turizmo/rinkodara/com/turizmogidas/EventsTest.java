/*
 * Robolectric tests for the event list, event map and news screens, each driven from the home
 * screen or a detail screen's own intent. The helpers share one pattern: every call that posts
 * work is followed by a main-looper idle, so assertions run only after the screen has settled. The
 * first test opens the list and the map, then checks that markers are not duplicated when the data
 * or the map arrives twice. It also checks what tapping a marker does: a marker for one event
 * opens that event's detail, and a marker for several events narrows the list to them. The other
 * tests open news and event details by id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventListViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventsMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Runs every task now due on the main looper, so fragment transactions, LiveData deliveries
     * and map callbacks posted there finish before the caller asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bold titles of the cards a list shows, top to bottom. */
    static List<String> titles(RecyclerView list) {
        // A zero spec is UNSPECIFIED in both dimensions, and the layout then gives the list
        // 1000×5000 px, so only cards that fit in that height become children and get counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        // Each child row must hold a TextView with id title, or the cast or the getText call
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The target is checked before anything is built, so a wrong screen fails here with both
        // class names instead of failing later in an unrelated assertion; a null intent fails with
        // an exception.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the idle that follows
        // flushes what those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventListIsByDateAndTheMapGroupsEventsByPlace() {
        AppData.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click handler is called directly with a null view, so this test depends on the
        // handler ignoring its argument.
        home.onAllEventsLinkClick(null);
        EventListActivity list = open(EventListActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView events = list.findViewById(R.id.event_list);
        // Four events are listed, and this order is the one the list must produce.
        assertEquals(List.of("Online exhibition", "Summer concert", "City festival", "Amber fair"), titles(events));

        shadowOf(list).clickMenuItem(R.id.menu_events_map);
        idle();
        // The map is taken as the first fragment, so the menu action must leave it at index 0.
        EventsMapFragment map = (EventsMapFragment) list.getSupportFragmentManager().getFragments().get(0);
        // A one-slot array lets the lambda store the map, since a lambda can only capture an
        // effectively final local; the callback fires during the following idle.
        MapboxMap[] mapboxMap = new MapboxMap[1];
        ((MapView) map.getView().findViewById(R.id.mapView)).getMapAsync(m -> mapboxMap[0] = m);
        idle();
        // the map ready a second time, then the events given again: still one marker a place
        map.onMapReady(mapboxMap[0]);
        idle();
        // The same activity as owner returns the ViewModel the screen already uses, and the cast
        // exposes setValue on it.
        MutableLiveData<List<EventModel>> withPlace = (MutableLiveData<List<EventModel>>) new ViewModelProvider(list).get(EventListViewModel.class).getEventsWithPlace();
        // Setting the same list again makes every observer receive it once more, which is the
        // second delivery the comment above describes.
        withPlace.setValue(withPlace.getValue());
        List<Marker> markers = mapboxMap[0].getMarkers();
        // Three events but two markers: e3 and e1 share a place and so share one marker, whose
        // snippet joins both ids.
        assertEquals(2, markers.size());
        assertEquals("e3,e1", markers.get(0).getSnippet());
        assertEquals("e2", markers.get(1).getSnippet());

        // A marker holding a single id opens that event's detail directly, passing the id as the
        // eventId extra.
        map.onMarkerClick(markers.get(1));
        Intent one = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("e2", one.getStringExtra("eventId"));

        // A marker holding two ids instead closes the map, which leaves an empty back stack, and
        // filters the list to those events.
        map.onMarkerClick(markers.get(0));
        idle();
        assertEquals(0, list.getSupportFragmentManager().getBackStackEntryCount());
        // back from the map, nothing of it still listens to the events
        assertFalse(withPlace.hasObservers());
        // Only the two events of the tapped place remain, in the same order as on the full list.
        assertEquals(List.of("Summer concert", "City festival"), titles(events));
        events.getChildAt(1).performClick();
        EventDetailActivity detail = open(EventDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("City festival", ((TextView) detail.findViewById(R.id.event_name)).getText().toString());
        // Only that a date was shown is checked, not its format.
        assertNotEquals("", ((TextView) detail.findViewById(R.id.event_date)).getText().toString());
    }

    @Test
    public void homeNewsBlockOpensTheNewsDetail() throws Exception {
        AppData.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The home hides its news block and calls no loader: run the fragment's own loader as a build showing it would.
        Fragment blocks = home.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        // getDeclaredMethod looks only at the fragment's own runtime class, so a loadNews that is
        // inherited or renamed makes it throw NoSuchMethodException; setAccessible allows calling
        // it even if private.
        Method loadNews = blocks.getClass().getDeclaredMethod("loadNews");
        loadNews.setAccessible(true);
        loadNews.invoke(blocks);
        idle();
        RecyclerView news = home.findViewById(R.id.news_recycler_view);
        // Two news cards, in the order the loader delivers them.
        assertEquals(List.of("A new route", "A live game"), titles(news));
        news.getChildAt(1).performClick();
        NewsDetailActivity detail = open(NewsDetailActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("A live game", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        // trim drops surrounding whitespace, so only the body text is compared.
        assertEquals("The team race is on.", ((TextView) detail.findViewById(R.id.news_text)).getText().toString().trim());
    }

    @Test
    public void detailsOfAnUnknownIdSayNotFoundAndClose() {
        AppData.server();
        Context app = RuntimeEnvironment.getApplication();
        // Both detail screens are built with the same id, "gone", which matches no stored object.
        Activity event = Robolectric.buildActivity(EventDetailActivity.class, EventDetailActivity.getInstance(app, "gone")).setup().get();
        Activity news = Robolectric.buildActivity(NewsDetailActivity.class, NewsDetailActivity.getInstance(app, "gone")).setup().get();
        idle();
        // Each screen must finish itself once its lookup fails.
        assertTrue(event.isFinishing() && news.isFinishing());
        // Only the most recent toast is read, so this proves that at least the last screen to
        // report showed the not-found text.
        assertEquals(app.getString(R.string.error_object_not_found), ShadowToast.getTextOfLatestToast());
    }
}
