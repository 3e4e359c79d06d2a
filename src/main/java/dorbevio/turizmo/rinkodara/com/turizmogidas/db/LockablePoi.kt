package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel

import java.util.Calendar

/**
 * A POI available for unlocking
 * Presence of a POI in [LockablePoisRepo] does NOT mean that the POI is available for user
 * The user can only use a POI when it's unlocked and unlocking timer is still in effect
 *
 * @see LockablePoisRepo.isLocked
 */
internal data class LockablePoi(
        val id: Int,
        /**
         * If date is null, then expiration day has not been set
         */
        val unlockedExpirationDate: Calendar?,

        /**
         * A [RouteModel] that contains the POI
         * A POI could be a part of different [RouteModel]s, so one of them is kept as the referencing route.
         * E.g. we have a POI 325 that belongs to routes 1,2,3
         * If a user clicks on that POI, then the route info will be displayed from the [referencingRoute].
         */
        val referencingRoute: RouteModel
)
