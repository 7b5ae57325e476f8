/*
 * Runs as the delayed work that scheduleNotification enqueues. It rebuilds the target class from
 * its stored name, then passes the stored message, group and type to Navigator.showNotification.
 */
package com.cytevik.customer.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Shows a notification scheduled by Navigator.scheduleNotification when its delay has passed.
 */
public class NotificationWorker extends Worker {

    static final String EXTRA_TARGET = "target_class";
    static final String EXTRA_MESSAGE = "message";

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Navigator.showNotification(getApplicationContext(), Class.forName(getInputData().getString(EXTRA_TARGET)),
                    getInputData().getString(EXTRA_MESSAGE), getInputData().getString("appointment_group_id"),
                    getInputData().getString("type"));
        } catch (ClassNotFoundException e) {
            // The target no longer exists in this build; nothing to open.
        }
        // Reports success even when the class is missing, so WorkManager never retries a reminder
        // that cannot open anything.
        return Result.success();
    }
}
