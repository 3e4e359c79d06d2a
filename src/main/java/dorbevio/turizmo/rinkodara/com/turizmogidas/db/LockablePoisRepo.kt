package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.util.Log

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutesPoiModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

import java.util.Calendar

/**
 * [LockablePoi] are constructed on the fly based on content of [UnlockedItemsRepo].
 * Once a POI shows up in is this repo it does not necessarily mean that the POI is available for user. See [isLocked] javadoc.
 */
class LockablePoisRepo(private val unlockedItemsRepo: UnlockedItemsRepo) {

    /**
     * Keyed by POI id, so a POI shared by several routes keeps a single entry and a single
     * referencing route.
     */
    private val lockablePois = mutableMapOf<Int, LockablePoi>()

    /**
     * @param poiId id of a POI
     * @return [RouteModel] that references POI given its id, or null if no such POI is found in repo
     * @see LockablePoi.referencingRoute
     */
    fun referencingRouteOf(poiId: Int): RouteModel? {
        val lockablePoi = lockablePois[poiId]
        return lockablePoi?.referencingRoute
    }

    /**
     * Note: a POI is considered 'locked' when an entry exists in this repo
     * and its unlocked date is not set or has passed.
     * A POI without an entry in this repo is not lockable and therefore not locked.
     *
     * @param poiId id of a POI
     */
    fun isLocked(poiId: Int): Boolean {
        return if (!lockablePois.containsKey(poiId))
            false
        else {
            val poi = lockablePois[poiId]!!
            poi.unlockedExpirationDate == null || Utils.isTimePassed(poi.unlockedExpirationDate)
        }
    }

    /**
     * @param poiId id of a POI
     * @throws IllegalArgumentException if POI does not exist in repo or locked
     * @see isLocked
     */
    @Throws(IllegalArgumentException::class)
    fun expirationDateOfUnlockedPoi(poiId: Int): Calendar {
        // Checking isLocked first guarantees the stored date is non-null, so the !! below cannot
        // fail.
        if (!lockablePois.containsKey(poiId) || isLocked(poiId)) {
            throw IllegalArgumentException("$poiId is not lockable or locked")
        }

        return lockablePois[poiId]?.unlockedExpirationDate!!
    }

    /**
     * @param routes a list of routes contained by a parent
     */
    fun updatePoisReferencedByRoutes(routes: List<RouteModel>) {
        // Routes whose price is zero are skipped, so their POIs never get an entry and never count
        // as locked.
        routes.asSequence().filter(unlockedItemsRepo::isSupportLocking).forEach(this::updatePoisReferencedByRoute)
    }

    private fun updatePoisReferencedByRoute(route: RouteModel) {
        route.rpList?.forEach {
            addOrUpdateInInternalMap(it.poiId, route)
        }
        route.poiList?.forEach {
            addOrUpdateInInternalMap(it.id, route)
        }
        // Logged once per route, after both lists are merged, so the size includes POIs from
        // rpList and poiList.
        Log.d("LockablePoisRepo", "LockablePoisRepo Updated. Size == ${lockablePois.size}. POIs IDs: ${lockablePois.keys}")
    }

    /**
     * 1. Update unlocking point -> route association.
     * 2. Compare current route unlocking date with the saved one. Update/overwrite whichever is FURTHER IN THE FUTURE.
     */
    private fun addOrUpdateInInternalMap(poiId: Int, referencingRoute: RouteModel) {
        // A new POI is always added; an existing one is replaced only when this route's unlock
        // lasts longer.
        if (!lockablePois.containsKey(poiId) || isRouteValidLongerThanExisting(poiId, referencingRoute)) {
            lockablePois[poiId] = createLockablePoi(poiId, referencingRoute)
        }
    }

    private fun isRouteValidLongerThanExisting(poiId: Int, referencingRoute: RouteModel): Boolean {
        // Built only to read the expiration date; a route that is not unlocked yields null and
        // never wins.
        val routeExpirationDate = createLockablePoi(poiId, referencingRoute).unlockedExpirationDate
        if (!lockablePois.containsKey(poiId) || routeExpirationDate == null) {
            return false
        }

        val existingRouteExpirationDate = lockablePois[poiId]!!.unlockedExpirationDate
        // An existing entry with no date loses to any dated route; otherwise the later date wins.
        return existingRouteExpirationDate?.before(routeExpirationDate) ?: true
    }

    /**
     * Creates a [LockablePoi] out of data found in [UnlockedItemsRepo]
     */
    private fun createLockablePoi(poiId: Int, referencingRoute: RouteModel): LockablePoi {
        // The expiration date is looked up by routeId, not by the POI id.
        val unlockedExpirationDate = if (unlockedItemsRepo.isUnlocked(referencingRoute)) {
            unlockedItemsRepo.expirationDateOfUnlockedItem(referencingRoute.routeId)
        } else null

        return LockablePoi(poiId, unlockedExpirationDate, referencingRoute)
    }
}
