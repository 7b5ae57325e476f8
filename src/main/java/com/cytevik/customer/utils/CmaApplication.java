/*
 * Application subclass that stores itself in a static field in onCreate and starts WorkManager
 * with a default configuration.
 */
package com.cytevik.customer.utils;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * The app's Application: keeps the one instance for code without a Context and starts WorkManager.
 */
public class CmaApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static CmaApplication instance;

    public static CmaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // WorkManager.initialize throws if WorkManager was already initialized, so this must run
        // once only.
        WorkManager.initialize(this, new Configuration.Builder().build());
    }
}
