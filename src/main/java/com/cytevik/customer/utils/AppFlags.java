/*
 * Public static fields with starting values, changed in place by any caller with no locking, so a
 * change is seen across the app at once. AppUtils compares a service's minutes to start with the
 * minute limits: canShowSelfCheckIn needs fewer than earlyNotificationLimitMinutes and at least
 * lateCheckinLimitMinutes, and isCheckInExpired compares against selfCheckinWindowMinutes.
 */
package com.cytevik.customer.utils;

/**
 * App-wide settings and session flags, read and written directly.
 */
public class AppFlags {

    /** Versions of the cached zone and working-hours data sent with the center catalog request. */
    public static String zoneVersion = "0";
    /**
     * These are strings, not numbers, and both start at "0" until something stores a version of
     * its own.
     */
    public static String workingHoursVersion = "0";

    /** Self check-in opens this many minutes before the start; the first reminder fires then. */
    public static int selfCheckinWindowMinutes = 30;

    /** Minutes before the start at which the last check-in reminder fires. */
    public static int finalReminderMinutes = 5;

    /** Negative: how many minutes after the start a geofence entry still counts as in time. */
    public static int lateCheckinLimitMinutes = -15;

    /** Minutes before the start from which a geofence entry tells when self check-in opens. */
    public static int earlyNotificationLimitMinutes = 120;

    /** A loaded check-in whose first service starts in fewer minutes than this is late. */
    public static int MIN_CHECKIN_MINUTES = 0;

    /** Self check-in radius in metres for a center that sets none. */
    public static int DEFAULT_CHECKIN_RADIUS = 200;

    /** Seconds the quick-pass tooltip stays up. */
    public static int toolTipDuration = 5;

    /** Next page of past appointments to load. */
    public static int pageNumber = 1;

    /**
     * Codes of the home screen's org-data check (401 org catalog, 402 account settings, 403
     * custom settings, 404 org settings, 405 services, 406 categories, 407 customer config, 408
     * center settings, 409 terms). Required: the center-dependent pieces reloaded when the center
     * changes. Critical: the pieces without which the app cannot go on.
     */
    public static int[] requiredErrorCodes = {405, 406, 408};
    /**
     * Code 408 is in both arrays, so a missing center settings piece is reloaded on a center
     * change and also blocks the app. 405 and 406 are only required; 401 and 404 are only
     * critical.
     */
    public static int[] criticalErrorCodes = {401, 404, 408};

    /** Quick-pass prompt state for this run: the alert shows once, the tooltip after it. */
    public static boolean zGoDialogShown = false;
    public static boolean zGoAlertPending = true;

    /** Demo mode runs the demo appointment and its prompts while the org config enables it. */
    public static boolean demoModeActive = true;
}
