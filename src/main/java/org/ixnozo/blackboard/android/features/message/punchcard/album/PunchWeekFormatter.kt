/*
 * Builds a display label for a punch card's weekday list from the application's string resources.
 * A single entry can be a preset (Weekday, Weekend, EveryDay, NextDay) or one day name. Exactly
 * seven entries in Monday-to-Sunday order collapse to R.string.every_day. Any other list of two or
 * more is written as week_day_text followed by each day's number string, separated by "/". An
 * empty list yields an empty string.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.album

import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.MainApplication

object PunchWeekFormatter {

    @JvmStatic
    fun formatPunchWeeks(punchCardWeeks: MutableList<String>) : String {
        val application = MainApplication.getAppInstance()
        val resources = application.resources
        val sb = StringBuffer()
        if (punchCardWeeks.size == 1) {
            when (punchCardWeeks.get(0)) {
                "Weekday" -> {
                    // Weekday expands to the number strings for Monday to Friday: five numbers
                    // joined by four slashes after week_day_text.
                    sb.append(resources.getString(R.string.week_day_text))
                    sb.append(resources.getString(R.string.number_china_one))
                    sb.append("/")
                    sb.append(resources.getString(R.string.number_china_two))
                    sb.append("/")
                    sb.append(resources.getString(R.string.number_china_three))
                    sb.append("/")
                    sb.append(resources.getString(R.string.number_china_four))
                    sb.append("/")
                    sb.append(resources.getString(R.string.number_china_five))
                }
                "Weekend" -> {
                    sb.append(resources.getString(R.string.week_day_text))
                    sb.append(resources.getString(R.string.number_china_six))
                    sb.append("/")
                    sb.append(resources.getString(R.string.number_china_seven))
                }
                "EveryDay" -> {
                    sb.append(resources.getString(R.string.every_day))
                }
                "NextDay" -> {
                    sb.append(resources.getString(R.string.next_day))
                }
                else -> {
                    // An unrecognized single value still gets the week_day_text prefix, with
                    // nothing appended after it.
                    sb.append(resources.getString(R.string.week_day_text))
                    when (punchCardWeeks.get(0)) {
                        "Monday" -> sb.append(resources.getString(R.string.number_china_one))
                        "Tuesday" -> sb.append(resources.getString(R.string.number_china_two))
                        "Wednesday" -> sb.append(resources.getString(R.string.number_china_three))
                        "Thursday" -> sb.append(resources.getString(R.string.number_china_four))
                        "Friday" -> sb.append(resources.getString(R.string.number_china_five))
                        "Saturday" -> sb.append(resources.getString(R.string.number_china_six))
                        "Sunday" -> sb.append(resources.getString(R.string.number_china_seven))
                    }
                }
            }
        } else if (punchCardWeeks.size == 7 && isEveryDayWeeks(punchCardWeeks)) {
            // Seven entries in any other order fail isEveryDayWeeks and are listed one by one in
            // the branch below.
            sb.append(resources.getString(R.string.every_day))
        } else {
            if (punchCardWeeks.size > 1) {
                sb.append(resources.getString(R.string.week_day_text))
                for (i in 0 until punchCardWeeks.size) {
                    // An unrecognized name appends nothing, but its separator is still added. For
                    // example, ["Monday", "X", "Friday"] gives the prefix, the Monday number, "//"
                    // and the Friday number.
                    when (punchCardWeeks.get(i)) {
                        "Monday" -> sb.append(resources.getString(R.string.number_china_one))
                        "Tuesday" -> sb.append(resources.getString(R.string.number_china_two))
                        "Wednesday" -> sb.append(resources.getString(R.string.number_china_three))
                        "Thursday" -> sb.append(resources.getString(R.string.number_china_four))
                        "Friday" -> sb.append(resources.getString(R.string.number_china_five))
                        "Saturday" -> sb.append(resources.getString(R.string.number_china_six))
                        "Sunday" -> sb.append(resources.getString(R.string.number_china_seven))
                    }
                    // The slash goes after every entry except the last.
                    if (i < punchCardWeeks.size - 1) {
                        sb.append("/")
                    }
                }
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun isEveryDayWeeks(punchCardWeeks: MutableList<String>): Boolean {
        // Matching is by position: index 0 must be Monday and index 6 Sunday. Each index adds at
        // most one, so the count reaches 7 only when all seven positions match. Entries past index
        // 6 are ignored, so an eight-entry list can still return true.
        var match = 0
        for (i in 0 until punchCardWeeks.size) {
            val punchCardWeek = punchCardWeeks.get(i)
            when (i) {
                0 -> if ("Monday" == punchCardWeek) match++
                1 -> if ("Tuesday" == punchCardWeek) ++match
                2 -> if ("Wednesday" == punchCardWeek) ++match
                3 -> if ("Thursday" == punchCardWeek) ++match
                4 -> if ("Friday" == punchCardWeek) ++match
                5 -> if ("Saturday" == punchCardWeek) ++match
                6 -> if ("Sunday" == punchCardWeek) ++match
            }
        }
        return match == 7
    }

}
