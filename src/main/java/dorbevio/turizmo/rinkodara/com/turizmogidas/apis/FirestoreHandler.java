/*
 * Loads up to limit documents from the Firestore collection "events" or "news", copies each
 * document's fields into an EventModel or NewsModel, and hands the list to the callback when the
 * query succeeds. On failure the error is only logged, and the callback is not called. EventList
 * wraps the loaded events so that callers can sort them in place by start time.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads events and news from Firestore (collections "events" and "news"). Names and texts are maps
 * language -> text; "date_start" is the event start or the news publish time. Callbacks run on the
 * main thread.
 */
public class FirestoreHandler {

    private static final String TAG = "FirestoreHandler";

    public interface EventListCallback {
        void onLoaded(EventList list);
    }

    public interface NewsListCallback {
        void onLoaded(List<NewsModel> list);
    }

    public static class EventList {
        private final List<EventModel> list;

        EventList(List<EventModel> list) {
            this.list = list;
        }

        public List<EventModel> getList() {
            return list;
        }

        /** Earliest start first; events without a start go last. */
        public void sortByDate() {
            // Sorts the wrapped list itself; events without a start map to Long.MAX_VALUE, and
            // because Collections.sort is stable they keep their relative order.
            Collections.sort(list, (a, b) -> Long.compare(startMillis(a), startMillis(b)));
        }

        private static long startMillis(EventModel event) {
            return event.hasDateStart() ? event.getStartDateCalendar().getTimeInMillis() : Long.MAX_VALUE;
        }
    }

    @SuppressWarnings("unchecked")
    public static void getEventList(int limit, EventListCallback callback) {
        // limit caps the number of documents, and no ordering is requested, so Firestore decides
        // which documents come back.
        FirebaseFirestore.getInstance().collection("events").limit(limit).get()
                .addOnSuccessListener(snapshot -> {
                    List<EventModel> events = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : snapshot) {
                        EventModel event = new EventModel();
                        event.setId(doc.getId());
                        // The cast is unchecked, and a missing name is passed on as null, unlike
                        // getNewsList, which skips null maps.
                        event.setName((Map<String, String>) doc.get("name"));
                        event.setPhoto(doc.getString("photo"));
                        event.setDateStart(doc.getDate("date_start"));
                        // getDouble returns a boxed Double, which is null when lat or lng is
                        // absent.
                        event.setPlace(doc.getDouble("lat"), doc.getDouble("lng"));
                        events.add(event);
                    }
                    callback.onLoaded(new EventList(events));
                })
                .addOnFailureListener(e -> Log.e(TAG, "getEventList() failed", e));
    }

    @SuppressWarnings("unchecked")
    public static void getNewsList(int limit, NewsListCallback callback) {
        FirebaseFirestore.getInstance().collection("news").limit(limit).get()
                .addOnSuccessListener(snapshot -> {
                    List<NewsModel> news = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : snapshot) {
                        NewsModel item = new NewsModel();
                        item.setId(doc.getId());
                        Map<String, String> name = (Map<String, String>) doc.get("name");
                        Map<String, String> text = (Map<String, String>) doc.get("text");
                        // Missing maps are skipped, so the model keeps whatever name or text it
                        // starts with.
                        if (name != null) item.setName(name);
                        if (text != null) item.setText(text);
                        item.setPhoto(doc.getString("photo"));
                        item.setDateStart(doc.getDate("date_start"));
                        news.add(item);
                    }
                    callback.onLoaded(news);
                })
                .addOnFailureListener(e -> Log.e(TAG, "getNewsList() failed", e));
    }
}
