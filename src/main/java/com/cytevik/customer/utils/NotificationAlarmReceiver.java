package com.cytevik.customer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires a notification scheduled by Navigator.scheduleNotification when its alarm goes off.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {

    static final String EXTRA_TARGET = "target_class";
    static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Navigator.showNotification(context, Class.forName(intent.getStringExtra(EXTRA_TARGET)),
                    intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra("appointment_group_id"),
                    intent.getStringExtra("type"));
        } catch (ClassNotFoundException e) {
            // The target no longer exists in this build; nothing to open.
        }
    }
}
