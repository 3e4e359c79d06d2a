/*
 * Finds, on a worker thread, every stored route whose POI list contains a given id, and publishes
 * the matches through a LiveData that observers read. Each loadRoutes call queues one task on a
 * single thread, so overlapping loads run one after another in order, and the last one to finish
 * sets the value.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockedRoutesViewModel extends ViewModel {
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public MutableLiveData<List<RouteModel>> routesLiveData = new MutableLiveData<>();

    public void loadRoutes(int poiId) {

        executorService.submit(() -> {
            RouteDao dao = new RouteDao();
            List<RouteModel> allRoutes = dao.getAll();
            List<RouteModel> routesWithPoi = new ArrayList<>();

            for (RouteModel route : allRoutes) {
                for (PoiModel2 poi: route.getPoiList()) {
                    if (poi.getId() == poiId) {
                        routesWithPoi.add(route);
                        // Stops at the first match, so a route that lists the id twice is added
                        // only once.
                        break;
                    }
                }
            }

            // postValue is used because this runs on the worker thread; when nothing matches, an
            // empty list is posted.
            routesLiveData.postValue(routesWithPoi);
        });
    }

    @Override
    protected void onCleared() {
        executorService.shutdown();
    }
}
