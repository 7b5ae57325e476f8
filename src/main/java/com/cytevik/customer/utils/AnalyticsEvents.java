/*
 * Holds nothing but compile-time string constants, and the nested static classes only namespace
 * them and keep no state. Every value starts with the same "newcma_app_" prefix followed by a
 * feature and an action, so all names end up in one flat space once they reach the tracker. A new
 * constant must not reuse an existing string, or its events will merge with another group's.
 */
package com.cytevik.customer.utils;

/** Analytics event names, grouped by screen or feature (sent through AnalyticsTracker.track). */
public class AnalyticsEvents {

    public static class HomeEvents {
        public static final String VIEWED = "newcma_app_home_viewed";
    }

    public static class CytevikGoEvents {
        public static final String TOOLTIP_TAPPED = "newcma_app_go_tooltip_tapped";
    }

    public static class CheckoutEvents {
        public static final String AUTOPAY_PAY = "newcma_app_autopay_pay_clicked";
    }

    public static class FeedbackEvents {
        public static final String SHOWN = "newcma_app_feedback_shown";
        public static final String SUBMITTED = "newcma_app_feedback_submitted";
    }

    public static class RecallEvents {
        public static final String READ = "newcma_app_recall_read";
    }

    public static class AutoPayEvents {
        public static final String OUTSTANDING_SHOWN = "newcma_app_autopay_outstanding_shown";
        public static final String NOT_DUE = "newcma_app_autopay_not_due";
    }

    public static class Upcoming {
        public static final String MORE_OPTIONS = "newcma_app_upcoming_more_options";
        public static final String RESCHEDULE_CLICK = "newcma_app_upcoming_reschedule_clicked";
        public static final String CANCEL_CLICK = "newcma_app_upcoming_cancel_clicked";
        public static final String CALL_CLICK = "newcma_app_upcoming_call_clicked";
        public static final String DIRECTION_CLICK = "newcma_app_upcoming_direction_clicked";
        public static final String SHOW_ALL = "newcma_app_upcoming_show_all_clicked";
    }

    /**
     * Each constant names a separate self check-in outcome. Only the string reaches the tracker,
     * so two outcomes sharing a value could not be told apart afterwards.
     */
    public static class SelfCheckin {
        public static final String NO_PERMISSION = "newcma_app_self_checkin_no_permission";
        public static final String LOCATION_NOT_SET = "newcma_app_self_checkin_location_not_set";
        public static final String GENERIC_ERROR = "newcma_app_self_checkin_generic_error";
        public static final String AWAY_FROM_CENTER = "newcma_app_self_checkin_away_from_center";
        public static final String RADIUS_MISMATCH = "newcma_app_self_checkin_radius_mismatch";
    }

    public static class AppointmentEvents {
        public static final String TOGGLE_SERVICES = "newcma_app_appointment_toggle_services";
    }

    public static class FormEvents {
        public static final String FORM_TAPPED = "newcma_app_form_tapped";
    }

    public static class CheckInEvents {
        public static final String CHECK_IN = "newcma_app_check_in_clicked";
        public static final String UNDO_CHECK_IN = "newcma_app_undo_check_in_clicked";
    }

    public static class SelfPayEvents {
        public static final String SELF_PAY = "newcma_app_self_pay_clicked";
    }

    /**
     * Rebook, PastForm, FeedbackRead and RebookAlertAction each hold a single lower-case constant
     * called name instead of an upper-case one, so callers write Rebook.name, PastForm.name and so
     * on.
     */
    public static class Rebook {
        public static final String name = "newcma_app_rebook_clicked";
    }

    public static class PastForm {
        public static final String name = "newcma_app_past_form_tapped";
    }

    public static class FeedbackRead {
        public static final String name = "newcma_app_feedback_read";
    }

    public static class RebookAlertAction {
        public static final String name = "newcma_app_rebook_alert_action";
    }

    /**
     * Checkin is a different class from CheckInEvents above, and the two names differ only in
     * letter case and suffix. The geofence and scan-in-advance names are here; the check-in and
     * undo button taps are in CheckInEvents.
     */
    public static class Checkin {
        public static final String GEOFENCE_ADDED_STATUS = "newcma_app_geofence_added_status";
        public static final String SCAN_IN_ADVANCE = "newcma_app_scan_in_advance";
        public static final String EARLY_SCAN_IN_ADVANCE = "newcma_app_early_scan_in_advance";
    }
}
