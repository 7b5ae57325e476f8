/*
 * Maps a numeric time-zone id to a short display acronym through a fixed array.
 */
package com.cytevik.customer.utils;

/**
 * Acronyms of the time-zone ids the backend gives centers.
 */
public class TimeZoneUtils {

    private static final String[] ACRONYMS = {"EST", "CST", "MST", "PST", "AKST", "HST", "GMT", "CET", "IST", "AEST"};

    /**
     * Ids start at 1 (1 = EST … 10 = AEST); an unknown id gives "".
     */
    public static String getAcronym(int timeZoneId) {
        if (timeZoneId < 1 || timeZoneId > ACRONYMS.length) {
            return "";
        }
        // For example, id 3 passes the range check and reads index 2, "MST", while 0 or 11 returns
        // "".
        return ACRONYMS[timeZoneId - 1];
    }
}
