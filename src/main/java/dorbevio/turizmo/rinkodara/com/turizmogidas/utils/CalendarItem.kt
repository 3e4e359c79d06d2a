/*
 * One weekday row for the work-time text; a set copyUntil is the last day its range covers.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime

data class CalendarItem(
    val day: Int,
    var copyUntil: Int?,
    val data: WorkTime.Day?
)
