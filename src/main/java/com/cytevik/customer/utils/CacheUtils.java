/*
 * Static helpers that queue work on one shared background thread and empty cached data held in
 * AppGlobals and CatalogCache. Clearing the catalog drops the in-memory catalog and categories
 * first, then the saved copy.
 */
package com.cytevik.customer.utils;

import com.cytevik.customer.common.CatalogCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work and the clearing of what the app has cached.
 */
public class CacheUtils {

    /**
     * Tasks run one at a time in submission order, so a long task delays every later one; nothing
     * in this class shuts the executor down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on the one background thread, in the order tasks are given.
     */
    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Drops the booking selection (services, variants, mandatory add-ons) and the center id list,
     * which the following loads fill again.
     */
    public static void clearAppCache() {
        AppGlobals.getInstance().clearCaches();
    }

    /**
     * Drops the service catalog held in memory and the saved copy.
     */
    public static void clearCatalogCache() {
        // Both in-memory fields are nulled as well as the stored copy, so the next read finds no
        // catalog anywhere.
        AppGlobals.getInstance().setCatalog(null);
        AppGlobals.getInstance().setCategories(null);
        CatalogCache.clear();
    }
}
