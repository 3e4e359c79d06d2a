/*
 * Formats a WorkTime into two multi-line strings, one of weekday labels in Roman numerals and one
 * of their hours. It builds seven day rows, may fold days 2–5 into day 1, and merges neighbouring
 * equal rows into ranges. It then writes one line per row into each builder, so line n of both
 * strings matches.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.Context

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime

fun WorkTime.formatToPairString(context: Context): Pair<String, String> {
    val items = mutableListOf(
        CalendarItem(1, null, `1`),
        CalendarItem(2, null, `2`),
        CalendarItem(3, null, `3`),
        CalendarItem(4, null, `4`),
        CalendarItem(5, null, `5`),
        CalendarItem(6, null, `6`),
        CalendarItem(7, null, `7`)
    )
    // When wd_time_same is 1, day 1's row is labelled through day 5 with day 1's hours, and rows
    // 2–5 are dropped. Removal runs from the highest index so the earlier indices stay valid.
    if (wd_time_same == 1) {
        items.first().copyUntil = 5
        items.removeAt(4)
        items.removeAt(3)
        items.removeAt(2)
        items.removeAt(1)
    }

    filter(items)

    val dayList = StringBuilder()
    val timeList = StringBuilder()

    for (item in items) {
        dayList.append(item.day.toRome())
        item.copyUntil?.toRome()?.run {
            dayList.append(" - $this")
        }
        dayList.append("\n")

        timeList.append("${item.data?.format(context)}\n")
    }

    return dayList.toString().trim() to timeList.toString().trim()
}

private fun Int.toRome() =
    when (this) {
        1 -> "I"
        2 -> "II"
        3 -> "III"
        4 -> "IV"
        5 -> "V"
        6 -> "VI"
        else -> "VII"
    }

// Merges neighbouring days with equal work times into one day range.
private fun filter(
    items: MutableList<CalendarItem>
) {
    for (i in 0 until items.size) {
        // After a merge the list has shifted, so the call restarts from the beginning. For
        // example, days 6 and 7 with equal data become one row shown as VI - VII.
        if (i < items.size - 1 && items[i].data == items[i + 1].data) {
            items[i].copyUntil = items[i + 1].day
            items.removeAt(i + 1)
            filter(items)
        }
    }
}

private fun WorkTime.Day.format(context: Context): String {
    val builder = StringBuilder()
    val businessTimeText = when {
        day_off == 1 -> context.getString(R.string.day_off)
        worktime_from.isNullOrBlank() -> ""
        else -> "$worktime_from - $worktime_to"
    }

    builder.append(businessTimeText)
    if (!lunch_break_from.isNullOrBlank()) {
        builder.append(" ${context.getString(R.string.lunch_time, lunch_break_from, lunch_break_to)}")
    }
    return builder.toString()
}
