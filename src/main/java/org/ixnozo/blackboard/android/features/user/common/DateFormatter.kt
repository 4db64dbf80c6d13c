/*
 * Formats epoch milliseconds as text with a given SimpleDateFormat pattern, in the default locale
 * and time zone.
 */
package org.ixnozo.blackboard.android.features.user.common

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {

    @JvmStatic
    fun formatDefault(millis: Long): String {
        return format2(millis, "yyyy-MM-dd HH:mm")
    }

    @JvmStatic
    fun format2(millis: Long, format: String): String {
        val date = Date(millis)
        val formatter = SimpleDateFormat(format)
        return formatter.format(date)
    }
}
