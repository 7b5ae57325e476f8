/*
 * Wraps a single private preferences file that is looked up through the application instance on
 * every call. Each put opens an editor and calls apply, which writes to disk in the background.
 */
package com.cytevik.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's one preferences file ("cma_prefs"). Writes are applied at once to the in-memory copy,
 * so a read right after a write sees the new value.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "cma_prefs";

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app, and the framework caches the instance by name,
        // so repeated lookups return the same object.
        return CmaApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so the next read gives the default.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Doubles are kept as the bits of a long, so no precision is lost.
     */
    public static void putDouble(String key, double value) {
        // For example, 1.5 is stored as the long 0x3FF8000000000000; Double.longBitsToDouble on
        // getLong turns it back into 1.5.
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * Returns a copy: the set SharedPreferences hands out must not be changed, and callers add to
     * the result and write it back.
     */
    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> stored = prefs().getStringSet(key, defaultValue);
        // A null default with no stored set gives null, not an empty set.
        return stored == null ? null : new HashSet<>(stored);
    }

    public static void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }
}
