package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The events, sorted by date, loaded once from the event store; also those that have a place.
 */
public class EventListViewModel extends ViewModel {

    static final int EVENT_LIMIT = 100;

    private final MutableLiveData<List<EventModel>> events = new MutableLiveData<>();
    private final MutableLiveData<List<EventModel>> eventsWithPlace = new MutableLiveData<>();

    public EventListViewModel() {
        FirestoreHandler.getEventList(EVENT_LIMIT, list -> {
            list.sortByDate();
            List<EventModel> withPlace = new ArrayList<>();
            for (EventModel event : list.getList()) {
                if (event.getPlaceLatLng() != null) withPlace.add(event);
            }
            events.setValue(list.getList());
            eventsWithPlace.setValue(withPlace);
        });
    }

    public LiveData<List<EventModel>> getEvents() {
        return events;
    }

    public LiveData<List<EventModel>> getEventsWithPlace() {
        return eventsWithPlace;
    }
}
