/*
 * Provides a shared logger whose one-argument log adds a fixed tag and forwards to the
 * two-argument form, which discards everything.
 */
package com.cytevik.customer.fitnessmodule.utils;

public final class DebugLogger {
    public static final DebugLogger INSTANCE = new DebugLogger();

    private DebugLogger() {
    }

    public final void log(String msg) {
        log("TAG --> CMA APP --> ", msg);
    }

    // Messages are discarded; nothing is written.
    public final void log(String tag, String msg) {
    }
}
