/*
 * Turns a server start time into minutes from now and, from that, decides whether a session is
 * still ahead; both functions parse with the same pattern.
 */
package com.cytevik.customer.fitnessmodule.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Time labels of booked sessions. Times are in the server form "yyyy-M-d'T'HH:mm:ss", read in
 * the device time zone.
 */
object FitnessLabels {

    private const val SERVER_PATTERN = "yyyy-M-d'T'HH:mm:ss"

    /**
     * Whole minutes from now until the start: positive before it, negative after. A malformed
     * time throws ParseException.
     */
    fun getOffsetMinutes(startTime: String): Long {
        val start = SimpleDateFormat(SERVER_PATTERN, Locale.ENGLISH).parse(startTime)!!
        // toMinutes truncates toward zero, so a start 30 seconds away gives 0, and isUpcoming
        // already returns false.
        return TimeUnit.MILLISECONDS.toMinutes(start.time - System.currentTimeMillis())
    }

    /** True while the session (date and start time) has not begun; false once it is under way. */
    fun isUpcoming(sessionDate: String?): Boolean {
        return sessionDate != null && getOffsetMinutes(sessionDate) > 0
    }
}
