/*
 * Turns an appointment into check-in notifications. scheduleCheckinNotifications queues up to two
 * timed reminders that open HomeActivity. handleAppointmentNotification posts one immediate
 * notification that opens SelfCheckinActivity, and which message it uses depends on how far the
 * current time is from the start and end. Both methods look only at the first appointment service,
 * and only when the appointment status includes NEW. Each notification is tagged with the
 * appointment group ID. cancelCheckinNotifications uses that tag to drop pending reminders, and
 * saveGeofenceCenterId records the group ID in shared preferences.
 */
package com.cytevik.customer.geofence;

import android.content.Context;

import com.cytevik.customer.fitnessmodule.utils.DebugLogger;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.enums.AppointmentStatus;
import com.cytevik.customer.screen.home.HomeActivity;
import com.cytevik.customer.screen.selfcheckin.SelfCheckinActivity;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.CmaApplication;
import com.cytevik.customer.utils.CrashLogs;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.LabelFormatter;
import com.cytevik.customer.utils.Navigator;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import logging.core.Logger;

/**
 * This class contains logic to show notifications
 */

public class AppointmentNotificationHandler {


    /**
     * @param context current activity context
     * @param appointment Appointment data
     */
    public void scheduleCheckinNotifications(Context context, Appointment appointment) {

        DebugLogger.INSTANCE.log("AppointmentDataHandler", "handleScheduleNotification() called");

        // If the appointment is null or has no services, nothing is scheduled and no error is
        // reported.
        if (appointment != null && appointment.getAppointmentServices() != null
                && appointment.getAppointmentServices().size() > 0) {

            // Start time and minute offsets come only from the first service, so any later
            // services in the group do not move the reminders.
            AppointmentService appointmentService = appointment.getAppointmentServices().get(0);
            String appointmentStartTime = appointmentService.getStartTimeInCenter();
            // appDate is used only for the log line below, and calling toString on it assumes the
            // parse returned a date.
            Date appDate = DateUtils.parseDate(appointmentStartTime, "yyyy-M-d'T'HH:mm:ss");

            Logger.info("appdate>>>>>>>>>>>>>> " + appDate.toString());

            // Guest and center are read without null checks, so an appointment lacking either one
            // fails here.
            String guestFirstName  = appointment.getGuest().getFirstName();
            String notificationCenterName = appointment.getCenter().getName()
                    + ", " + appointment.getCenter().getCity();
            String appointmentGroupId = appointment.getAppointmentGroupId();

            String appointmentLabel = AppGlobals.getInstance().getFeatureFlags().getAppointmentLable();
            String appointmentStartTimeTT = DateUtils.formatDate(appointmentStartTime, "yyyy-M-d'T'HH:mm:ss", "h:mm a");
            // Only appointments whose statuses include NEW get reminders; for any other status the
            // method returns without logging.
            if(AppUtils.getAppointmentStatuses(appointment).contains(AppointmentStatus.NEW.getValue())) {
                DebugLogger.INSTANCE.log("AppointmentDataHandler", "Appointment status is NEW");
                // diff is the number of whole minutes from now until the first service starts, and
                // it drives both delays below.
                long diff = AppUtils.getMinutesToStart(appointmentService);

                // The two branches differ only in the string resources and format arguments they
                // use; the ids, thresholds and delays are the same.
                if (!AppUtils.areFormsFilled(appointment)) {

                    String checkInBeforeNMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_allowSelfCheckinBefore_formsNotFilled),
                            guestFirstName, appointmentLabel
                            , appointmentStartTimeTT, notificationCenterName,
                            LabelFormatter.getSelfCheckinLabel(),appointmentLabel);
                    // The id ends in the lead time, so the two reminders for one start get
                    // distinct ids whenever the two AppFlags values differ. Example:
                    // "G1_2024-5-3T11:00:00_30".
                    String uniqueNotificationId = appointmentGroupId + "_"
                            + appointmentStartTime + "_"+ AppFlags.selfCheckinWindowMinutes;
                    // A reminder whose time has already passed is skipped. Example: with diff 90
                    // and a window of 30, the delay is (90 - 30) * 60 * 1000 = 3,600,000 ms, so it
                    // fires 30 minutes before the start.
                    if(diff >= AppFlags.selfCheckinWindowMinutes) {
                        Navigator.scheduleNotification(context, HomeActivity.class,
                                checkInBeforeNMinutesMessage, (diff
                                        - AppFlags.selfCheckinWindowMinutes) * 60 * 1000, "geofence",
                                uniqueNotificationId, appointmentGroupId);
                    }
                    // The second reminder is keyed on finalReminderMinutes in the same way as the
                    // first.
                    String uniqueCheckinNotificationId = appointmentGroupId + "_"
                            + appointmentStartTime + "_" + AppFlags.finalReminderMinutes;

                    String checkInBeforeFiveMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_allowSelfCheckinFiveM_formsNotFilled),
                            guestFirstName, appointmentLabel,
                            notificationCenterName, LabelFormatter.getSelfCheckinLabel(),
                            appointmentLabel);

                    // This is the same rule as the first reminder: with diff 90 and
                    // finalReminderMinutes 5, the delay is 85 minutes. When diff is below the lead
                    // time, nothing is queued.
                    if (diff >= AppFlags.finalReminderMinutes) {
                        Navigator.scheduleNotification(context, HomeActivity.class,
                                checkInBeforeFiveMinutesMessage, (diff
                                        - AppFlags.finalReminderMinutes) * 60 * 1000, "geofence",
                                uniqueCheckinNotificationId,
                                appointmentGroupId);
                    }
                } else {

                    // With forms filled, the message also receives the forms and provider labels
                    // instead of repeating the appointment label.
                    String checkInBeforeNMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_allowSelfCheckinBefore_formsFilled),
                            guestFirstName, appointmentLabel
                            , appointmentStartTimeTT, notificationCenterName,
                            LabelFormatter.getSelfCheckinLabel(),LabelFormatter.getFormsLabel(),
                            LabelFormatter.getProviderLabel());
                    String uniqueNotificationId = appointmentGroupId + "_"
                            + appointmentStartTime + "_"+ AppFlags.selfCheckinWindowMinutes;
                    if (diff >= AppFlags.selfCheckinWindowMinutes) {
                        Navigator.scheduleNotification(context, HomeActivity.class,
                                checkInBeforeNMinutesMessage, (diff
                                        - AppFlags.selfCheckinWindowMinutes) * 60 * 1000, "geofence",
                                uniqueNotificationId, appointmentGroupId);
                    }

                    String uniqueCheckinNotificationId = appointmentGroupId + "_"
                            + appointmentStartTime + "_" + AppFlags.finalReminderMinutes;

                    // The filled variant passes the self check-in label twice, matching the
                    // argument order the resource expects.
                    String checkInBeforeFiveMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_allowSelfCheckinFiveM_formsFilled),
                            guestFirstName, appointmentLabel,
                            notificationCenterName, LabelFormatter.getSelfCheckinLabel(),
                            LabelFormatter.getSelfCheckinLabel()); //filled

                    if (diff >= AppFlags.finalReminderMinutes) {
                        Navigator.scheduleNotification(context, HomeActivity.class,
                                checkInBeforeFiveMinutesMessage, (diff
                                        - AppFlags.finalReminderMinutes) * 60 * 1000, "geofence",
                                uniqueCheckinNotificationId,
                                appointmentGroupId);
                    }
                }
            }
        }
    }

    /**
     * @param context current activity context
     * @param appointment Appointment data
     */
    public void handleAppointmentNotification(Context context, Appointment appointment) {

        // Unlike scheduleCheckinNotifications, this method posts at once, and it picks the message
        // from the current time.
        DebugLogger.INSTANCE.log("AppointmentDataHandler", "handleAppointmentDataForNotification() called");
        String appointmentLabel = AppGlobals.getInstance().getFeatureFlags().getAppointmentLable();

        if (appointment != null && appointment.getAppointmentServices() != null
                && appointment.getAppointmentServices().size() > 0) {

            AppointmentService appointmentService = appointment.getAppointmentServices().get(0);
            String appointmentStartTime = appointmentService.getStartTimeInCenter();
            // The end time is needed because a finished appointment takes a branch of its own.
            String appointmentEndTime = appointmentService.getEndTimeInCenter();

            Date appointmentStartDate = DateUtils.parseDate(appointmentStartTime, "yyyy-M-d'T'HH:mm:ss");
            Date appointmentEndDate = DateUtils.parseDate(appointmentEndTime, "yyyy-M-d'T'HH:mm:ss");

            Logger.info("appdate>>>>>>>>>>>>>> " + appointmentStartDate.toString());

            Calendar now = Calendar.getInstance();
            String guestFirstName = appointment.getGuest().getFirstName();
            String notificationCenterName = appointment.getCenter().getName()
                    + "," + appointment.getCenter().getCity();
            String appointmentStartTimeTT = DateUtils.formatDate(appointmentStartTime, "yyyy-M-d'T'HH:mm:ss"
                    , "h:mm a");
            // Integer division truncates toward zero. Example: a start 30 seconds ago gives 0, not
            // -1, so it falls in the in-window branch rather than the late branch.
            long diffInMin = (appointmentStartDate.getTime() - now
                    .getTimeInMillis()) / (60 * 1000);

            if(AppUtils.getAppointmentStatuses(appointment).contains(AppointmentStatus.NEW.getValue())) {
                DebugLogger.INSTANCE.log("AppointmentDataHandler", "Appointment status is NEW");

                // This check runs first, so once the end time is now or past, the after-time
                // message is used whatever diffInMin is.
                if (appointmentEndDate.compareTo(now.getTime()) < 1) {
                    String checkInBeforeNMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_after_time)
                            , guestFirstName, appointmentLabel,
                            appointmentStartTimeTT, notificationCenterName,
                            LabelFormatter.getProviderLabel(),appointmentLabel);

                    if (!AppUtils.areFormsFilled(appointment)) {
                        // The form reminder text is appended to the end of the message, never
                        // merged into the format string.
                        checkInBeforeNMinutesMessage = checkInBeforeNMinutesMessage + context.getString(R.string.checkin_message_for_form);//  for forms
                    }
                    Navigator.showNotification(context, SelfCheckinActivity.class,
                            checkInBeforeNMinutesMessage, appointment.getAppointmentGroupId(), "geofence");
                    // Every branch that posts a notification also records the group ID, and no
                    // other branch does.
                    saveGeofenceCenterId(appointment.getAppointmentGroupId());//store geofence center id

                } else if (diffInMin >= 0 && diffInMin < AppFlags.selfCheckinWindowMinutes) {

                    // Start is between 0 and selfCheckinWindowMinutes - 1 minutes away.
                    String checkInBeforeNMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_in_time_any_therapist)
                            , guestFirstName, appointmentLabel
                            , appointmentStartTimeTT, notificationCenterName,
                            LabelFormatter.getProviderLabel());

                    if(!AppUtils.areFormsFilled(appointment)){
                        checkInBeforeNMinutesMessage = checkInBeforeNMinutesMessage + context.getString(R.string.checkin_message_for_form);//  for forms
                    }
                    Navigator.showNotification(context, SelfCheckinActivity.class,
                            checkInBeforeNMinutesMessage,appointment.getAppointmentGroupId(), "geofence");

                    //Analytics Scan in advance
                    HashMap<String, String> map = new HashMap<>();
                    // The analytics map is sent empty; the event name alone tells the cases apart.
                    AnalyticsTracker.track(AnalyticsEvents.Checkin.SCAN_IN_ADVANCE, map);

                    saveGeofenceCenterId(appointment.getAppointmentGroupId());//store geofence center id

                } else if (diffInMin < 0 && diffInMin >= AppFlags.lateCheckinLimitMinutes) {

                    // Late window: this matches only when lateCheckinLimitMinutes is negative.
                    // Example: with a limit of -15, a start 10 minutes ago gives diffInMin -10 and
                    // matches. It posts the same message and analytics event as the in-window
                    // branch.
                    String checkInBeforeNMinutesMessage = String.format(context
                                    .getString(R.string.checkin_message_in_time_any_therapist)
                            , guestFirstName, appointmentLabel
                            , appointmentStartTimeTT, notificationCenterName,
                            LabelFormatter.getProviderLabel());

                    if(!AppUtils.areFormsFilled(appointment)){
                        checkInBeforeNMinutesMessage = checkInBeforeNMinutesMessage + context.getString(R.string.checkin_message_for_form);//  for forms
                    }
                    Navigator.showNotification(context, SelfCheckinActivity.class,
                            checkInBeforeNMinutesMessage, appointment.getAppointmentGroupId(), "geofence");

                    //Analytics Scan in advance
                    HashMap<String, String> map = new HashMap<>();
                    AnalyticsTracker.track(AnalyticsEvents.Checkin.SCAN_IN_ADVANCE, map);

                    saveGeofenceCenterId(appointment.getAppointmentGroupId());//store geofence center id

                } else if (diffInMin >= AppFlags.selfCheckinWindowMinutes && diffInMin < AppFlags.earlyNotificationLimitMinutes) {
                    // Before self check-in opens, within earlyNotificationLimitMinutes. The
                    // message shows when self check-in opens, which is start minus the window.
                    // Example: start 11:00, window 30 gives "10:30 AM".
                    Date notifyDate = DateUtils.parseDate(appointmentStartTime
                            , "yyyy-M-d'T'HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(notifyDate);
                    calendar.add(Calendar.MINUTE, -AppFlags.selfCheckinWindowMinutes);
                    String appointmentStartTimeTTN = DateUtils.formatCalendar(calendar, "h:mm a");

                    // The before-time message takes only three arguments, with the time when self
                    // check-in opens in place of the start time.
                    String checkInBeforeNMinutesMessage = String.format(
                            context.getString(R.string.checkin_message_before_time)
                            , guestFirstName, appointmentLabel,  appointmentStartTimeTTN);

                    if(!AppUtils.areFormsFilled(appointment)){
                        checkInBeforeNMinutesMessage += context.getString(R.string.checkin_message_for_form);//  for forms
                    }

                    //Analytics Early Scan in advance
                    HashMap<String, String> map = new HashMap<>();
                    // The early case is tracked under its own analytics event, before the
                    // notification is posted.
                    AnalyticsTracker.track(AnalyticsEvents.Checkin.EARLY_SCAN_IN_ADVANCE, map);

                    Navigator.showNotification(context, SelfCheckinActivity.class,
                            checkInBeforeNMinutesMessage, appointment.getAppointmentGroupId(), "geofence");
                    saveGeofenceCenterId(appointment.getAppointmentGroupId());//store geofence center id
                }
            } else {

                // Non-NEW appointments produce a log entry only. Starts beyond
                // earlyNotificationLimitMinutes or earlier than the late limit fall through every
                // branch with no notification and no log.
                CrashLogs.ErrorReporter.getInstance().log(String.format("Appointment Status : %s, Not showing checkin Notification",AppUtils.getAppointmentStatuses(appointment)), "Geo Fence");
            }
        }
    }

    /**
     * Cancels the reminders scheduleCheckinNotifications scheduled for the group that have not
     * been shown yet.
     */
    public void cancelCheckinNotifications(String appointmentGroupId) {
        // The group ID is the same tag passed as the last argument to
        // Navigator.scheduleNotification, so this cancel targets both reminders for the group.
        Navigator.cancelNotifications(CmaApplication.getInstance(), appointmentGroupId);
    }

    /**
     * Adds the ID to a string set kept under "geofence_center_id". Callers here pass the
     * appointment group ID, and a repeated ID leaves the set unchanged.
     */
    public void saveGeofenceCenterId(String geofenceCenterId) {
        // The set is read with an empty default, so the first save starts a new set.
        Set<String> geofenceCenterIdSet = SharedPrefs.getStringSet("geofence_center_id", new HashSet<String>());
        geofenceCenterIdSet.add(geofenceCenterId);
        // The whole set is written back, replacing the stored value with the old entries plus the
        // new ID.
        SharedPrefs.putStringSet("geofence_center_id", geofenceCenterIdSet);
    }
}
