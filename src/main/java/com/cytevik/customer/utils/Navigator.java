/*
 * Every immediate path ends in notify. It adds launch flags, wraps the intent in a PendingIntent
 * keyed by the notification id, creates the channel on Android O and later if it is missing, and
 * posts. scheduleNotification instead stores the target's class name and the extras as work input
 * for NotificationWorker, which later calls showNotification. cancelNotifications drops that
 * pending work by its group tag. The extra keys must stay the same in the intent and the work
 * data.
 */
package com.cytevik.customer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cytevik.jonnylevi.R;

import java.util.concurrent.TimeUnit;

/**
 * Shows and schedules the app's notifications. Tapping one opens the target activity with the
 * extras "appointment_group_id" and "type".
 */
public class Navigator {

    /**
     * All notifications share this one channel, and notify creates it only when absent, so its
     * name and importance are set by the first post.
     */
    private static final String CHANNEL_ID = "checkin_notifications";

    public static void showNotification(Context context, Class<?> target, String message, String appointmentGroupId, String type) {
        Intent intent = new Intent(context, target);
        intent.putExtra("appointment_group_id", appointmentGroupId);
        intent.putExtra("type", type);
        // One notification per group and type: a newer one replaces the shown one.
        notify(context, intent, message, (type + "_" + appointmentGroupId).hashCode());
    }

    /**
     * Shows the notification after delayMillis, as WorkManager work tagged with the group. The
     * notification id names the work, so a later call with the same id replaces it.
     */
    public static void scheduleNotification(Context context, Class<?> target, String message, long delayMillis,
                                            String type, String notificationId, String appointmentGroupId) {
        // These keys must match what NotificationWorker reads back; the class goes in by name
        // because Data holds only simple values.
        Data data = new Data.Builder()
                .putString(NotificationWorker.EXTRA_TARGET, target.getName())
                .putString(NotificationWorker.EXTRA_MESSAGE, message)
                .putString("appointment_group_id", appointmentGroupId)
                .putString("type", type)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(appointmentGroupId)
                .build();
        // REPLACE cancels work already queued under notificationId, so rescheduling moves the
        // reminder instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniqueWork(notificationId, ExistingWorkPolicy.REPLACE, request);
    }

    /** Cancels every notification scheduled for the group that has not been shown yet. */
    public static void cancelNotifications(Context context, String appointmentGroupId) {
        WorkManager.getInstance(context).cancelAllWorkByTag(appointmentGroupId);
    }

    /** Demo prompt: a notification that opens the target with the given extras. */
    public static void navigate(Context context, Class<?> target, Bundle extras, String message) {
        Intent intent = new Intent(context, target);
        intent.putExtras(extras);
        // The id comes from the target's class name, so successive demo prompts for the same
        // screen replace each other whatever their extras.
        notify(context, intent, message, target.getName().hashCode());
    }

    /** Demo prompt: the check-in notification that opens the target for the group. */
    public static void navigateToCheckin(Context context, Class<?> target, String message, String appointmentGroupId, String source) {
        showNotification(context, target, message, appointmentGroupId, source);
    }

    private static void notify(Context context, Intent intent, String message, int notificationId) {
        // NEW_TASK lets an application context start the activity, as when NotificationWorker
        // posts; CLEAR_TOP drops screens above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification id as request code keeps the PendingIntents of different
        // notifications apart, and FLAG_UPDATE_CURRENT refreshes the extras of one that already
        // has that id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android O; below it, the builder's priority alone governs how
        // the notification shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_checkin), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // setAutoCancel removes the notification once it is tapped, and BigTextStyle lets a long
        // message expand past one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
