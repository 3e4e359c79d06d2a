/*
 * Builds country route groups off the main thread and exposes them as LiveData. The first
 * getRoutesGroups call, while no value is set, submits createRoutesGroups to a one-thread
 * executor, which posts the result. Later calls repost the cached value. onCleared shuts the
 * executor down.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dorbevio.turizmo.rinkodara.com.turizmogidas.NotRelatedToUserRoutesRemover
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CountryDao
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao

import java.util.concurrent.Executors

class RoutesCountrySelectionViewModel: ViewModel() {
    private val routesGroupLiveData = MutableLiveData<List<RoutesGroup>>()
    private val scheduler = Executors.newFixedThreadPool(1)

    fun getRoutesGroups(): LiveData<List<RoutesGroup>> {
        // The value is only set when the background task posts. Calls made before that each queue
        // another build, and the single thread runs those builds one after another.
        if(routesGroupLiveData.value==null){
            scheduler.submit {
                routesGroupLiveData.postValue(createRoutesGroups())
            }
        }else{
            routesGroupLiveData.postValue(routesGroupLiveData.value)
        }
        return routesGroupLiveData
    }

    override fun onCleared() {
        scheduler.shutdown()
    }

    private fun createRoutesGroups(): List<RoutesGroup> {
        // apply passes the loaded route list itself to NotRelatedToUserRoutesRemover.remove with
        // false before any grouping.
        val routes = RouteDao().all.apply { NotRelatedToUserRoutesRemover().remove(this, false) }
        val cities = CityDao().all
        val countries = CountryDao().all
        val routeGroups = arrayListOf<RoutesGroup>()

        // Placeholder for the header row shown at position 0
        val emptyRoutesGroup = RoutesGroup("", "", arrayListOf())
        // This element fills the adapter's header position and is never bound.
        routeGroups.add(emptyRoutesGroup)

        // Example: a country whose cities have ids 1 and 2, with routes in cities 1, 1 and 3, gets
        // the ids of the first two routes. Countries are visited in the order CountryDao returns
        // them.
        countries.forEach { country ->
            val countryCitiesIds = cities.filter {
                it.countryCode == country.code
            }.map {
                it.id
            }

            val countryRoutesIds = routes.filter {
                it.cityId in countryCitiesIds
            }.map {
                it.id
            }

            // Countries with no matching routes get no card.
            if (countryRoutesIds.isNotEmpty()) {
                // The ids are copied into an ArrayList because the adapter passes them to
                // putIntegerArrayListExtra.
                routeGroups.add(RoutesGroup(country.name, country.photoUrl, ArrayList(countryRoutesIds)))
            }
        }
        return routeGroups
    }
}
