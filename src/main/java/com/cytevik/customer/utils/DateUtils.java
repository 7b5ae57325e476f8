/*
 * Converts between date strings and Date or Calendar values, building a new SimpleDateFormat in
 * the device locale on every call, so the helpers share no formatter state. Parsing goes through
 * parseDate and formatting through getDateStringFromDate. The day, minute and time helpers build
 * on those two, so a failed parse becomes null, "", 0 or the unchanged input rather than an
 * exception.
 */
package com.cytevik.customer.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and time strings as the server sends them ("yyyy-M-d'T'HH:mm:ss", device time zone) and
 * their display forms. Values that are null or do not parse give null dates and "" strings.
 */
public class DateUtils {

    /**
     * Single M and d accept one- or two-digit month and day when parsing, and formatting writes
     * them without leading zeros, so month 3 day 5 comes out as -3-5 rather than -03-05.
     */
    private static final String SERVER_PATTERN = "yyyy-M-d'T'HH:mm:ss";

    public static String formatDate(String value, String inPattern, String outPattern) {
        return getDateStringFromDate(parseDate(value, inPattern), outPattern);
    }

    public static Date parseDate(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, and the default
            // lenient mode rolls an out-of-range field such as month 13 into the next year instead
            // of failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateStringFromDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        return getDateStringFromDate(calendar.getTime(), pattern);
    }

    public static String getCurrentDateString() {
        return getDateStringFromDate(new Date(), SERVER_PATTERN);
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /** A server date-time moved by the given number of days, in the same form. */
    public static String addDays(String dateTime, int days) {
        Date date = parseDate(dateTime, SERVER_PATTERN);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The time of day is kept and month or year boundaries are crossed, so day 31 of a 31-day
        // month plus 1 gives day 1 of the next month; a negative count moves back.
        calendar.add(Calendar.DATE, days);
        return formatCalendar(calendar, SERVER_PATTERN);
    }

    /**
     * Whole days between two "yyyy-MM-dd HH:mm:ss" values, in either order (callers pass now
     * first or last). A value that does not parse gives 0.
     */
    public static long getDaysBetween(String first, String second) {
        // This pattern expects a space between date and time, so a value in the server form with a
        // T fails to parse and the result is 0.
        Date a = parseDate(first, "yyyy-MM-dd HH:mm:ss");
        Date b = parseDate(second, "yyyy-MM-dd HH:mm:ss");
        if (a == null || b == null) {
            return 0;
        }
        // Math.abs makes the order irrelevant, and toDays truncates, so 47 hours apart gives 1.
        return TimeUnit.MILLISECONDS.toDays(Math.abs(b.getTime() - a.getTime()));
    }

    /** Whole minutes from start to end (server form); 0 when either does not parse. */
    public static long getDurationInMinutes(String start, String end) {
        Date a = parseDate(start, SERVER_PATTERN);
        Date b = parseDate(end, SERVER_PATTERN);
        if (a == null || b == null) {
            return 0;
        }
        // Without abs, an end before the start gives a negative count, and toMinutes truncates
        // toward zero: 89 seconds gives 1 and -90 seconds gives -1.
        return TimeUnit.MILLISECONDS.toMinutes(b.getTime() - a.getTime());
    }

    /** The duration for display, e.g. "45 min". */
    public static String getDuration(String start, String end) {
        // For example, 09:00:00 to 09:45:00 gives "45 min", and an unparseable value gives "0
        // min".
        return getDurationInMinutes(start, end) + " min";
    }

    /** A server date-time as 12-hour time, e.g. "3:05 PM". */
    public static String formatTime(String value) {
        // The AM/PM marker follows the device locale; an unparseable value gives "".
        return formatDate(value, SERVER_PATTERN, "h:mm a");
    }

    /** The device's 12/24-hour clock setting. */
    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * A start time shown as "h:mm a" or "HH:mm" moved back by the self check-in window
     * (AppFlags.selfCheckinWindowMinutes), in the same form: the time from which self check-in
     * opens again after an undo. A value in neither form comes back unchanged.
     */
    public static String getAdjustedTime(String time) {
        // The 12-hour form is tried first, then the 24-hour one, and whichever pattern matched is
        // reused for the output, so "3:05 PM" with a 30-minute window gives "2:35 PM".
        String pattern = "h:mm a";
        Date date = parseDate(time, pattern);
        if (date == null) {
            pattern = "HH:mm";
            date = parseDate(time, pattern);
        }
        if (date == null) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The window is read at call time. Only the clock time is kept, so going past midnight
        // wraps: "00:10" minus 30 gives "23:40".
        calendar.add(Calendar.MINUTE, -AppFlags.selfCheckinWindowMinutes);
        return formatCalendar(calendar, pattern);
    }
}
