package logging.core;

import android.util.Log;

/**
 * Stand-in for the logging library the app imports as logging.core (no such library is served):
 * writes to android.util.Log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
