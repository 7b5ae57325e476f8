/*
 * All reporting goes through one shared ErrorReporter, which writes each message as an Android
 * warning line under its own tag. The caller's tag is prefixed in brackets, and the extras variant
 * appends non-null values before delegating to the same log call.
 */
package com.cytevik.customer.utils;

import android.util.Log;

/** Crash and breadcrumb reporting; no reporting service is connected, so it only logs. */
public class CrashLogs {

    public static class ErrorReporter {

        private static final String TAG = "ErrorReporter";
        private static final ErrorReporter INSTANCE = new ErrorReporter();

        public static ErrorReporter getInstance() {
            return INSTANCE;
        }

        public void log(String msg, String tag) {
            // For example, log("timeout", "Booking") writes "[Booking] timeout" under the tag
            // ErrorReporter.
            Log.w(TAG, "[" + tag + "] " + msg);
        }

        /** Extras (e.g. center id and name) are appended when given. */
        public void logWithExtras(String msg, String tag, Object first, Object second) {
            StringBuilder text = new StringBuilder(msg);
            // Each extra is skipped on its own when null, so first null with second "X" gives "msg
            // | X".
            if (first != null) {
                text.append(" | ").append(first);
            }
            if (second != null) {
                text.append(" | ").append(second);
            }
            log(text.toString(), tag);
        }
    }
}
