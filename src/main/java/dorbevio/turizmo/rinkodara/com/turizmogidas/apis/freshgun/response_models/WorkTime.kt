/*
 * Parsed work schedule: a wd_time_same value plus seven nullable Day entries, each with a day-off
 * flag and from/to time strings.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

data class WorkTime(
            val wd_time_same:Int?,
            val `1`:Day?,
            val `2`:Day?,
            val `3`:Day?,
            val `4`:Day?,
            val `5`:Day?,
            val `6`:Day?,
            val `7`:Day?

) {

    data class Day(
        val day_off:Int?,
        val lunch_break_from:String?,
        val lunch_break_to:String?,
        val worktime_from:String?,
        val worktime_to:String?
    )
}
