/*
 * Formats today, tomorrow and yesterday as yyyy-MM-dd strings from the default calendar, using one
 * lazily created shared formatter.
 */
package com.jallenia.ad.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeUtil {

    private val dFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
    }

    fun getLocalData(): String {
        return dFormat.format(Calendar.getInstance().time)
    }

    fun getTomorrowLocalData(): String {
        val tomorrow = Calendar.getInstance()
        // Calendar.add rolls over month and year boundaries, so the last day of a month gives the
        // first day of the next.
        tomorrow.add(Calendar.DATE, 1)
        return dFormat.format(tomorrow.time)
    }

    fun getYesterdayLocalData(): String {
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)
        return dFormat.format(yesterday.time)
    }

}
