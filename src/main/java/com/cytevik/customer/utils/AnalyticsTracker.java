/*
 * Builds one info-level log line from the event name, a space and the map's toString. A null map
 * prints as the word null, and the event reaches nothing beyond the log.
 */
package com.cytevik.customer.utils;

import android.util.Log;

import java.util.Map;

/** Analytics events; no analytics service is connected, so each event is only logged. */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void track(String event, Map<String, ?> props) {
        Log.i(TAG, event + " " + props);
    }
}
