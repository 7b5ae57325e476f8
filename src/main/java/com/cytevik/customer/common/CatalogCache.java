/*
 * Serialises the catalog with Gson into a single SharedPrefs string; each save overwrites the last
 * one.
 */
package com.cytevik.customer.common;

import com.google.gson.Gson;
import com.cytevik.customer.models.appointment.CatalogServiceCategoryResponse;
import com.cytevik.customer.utils.SharedPrefs;

/**
 * Keeps the last loaded service catalog as JSON in SharedPrefs, so it outlives the process.
 */
public class CatalogCache {

    private static final String KEY = "catalog_cache";

    public static void save(CatalogServiceCategoryResponse catalog) {
        SharedPrefs.putString(KEY, new Gson().toJson(catalog));
    }

    public static void clear() {
        // Writes null under the same key that save uses.
        SharedPrefs.putString(KEY, null);
    }
}
