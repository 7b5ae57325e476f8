/*
 * Static helpers with no state of their own, covering appointment logic, center lookup, the
 * quick-pass setup, JSON maps stored in SharedPrefs, location, intents and UI text. Appointment
 * helpers parse service start and end strings with TIME_FORMAT, compare them with the device clock
 * and apply the AppFlags minute limits. The quick-pass helpers combine the center switches, the
 * guest's org setting, choices not yet sent and device location into refreshZGoStatus, whose
 * result is stored under z_go_ready. Most readers pull from AppGlobals, so they give different
 * answers before and after the center settings, org settings and autopay response are loaded.
 */
package com.cytevik.customer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.cytevik.customer.models.appointment.AddOn;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentGroup;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.AvailableTimeRequestModel;
import com.cytevik.customer.models.appointment.Center;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.Guest;
import com.cytevik.customer.models.appointment.ServiceBookedModel;
import com.cytevik.customer.models.appointment.ServiceCatDetails;
import com.cytevik.customer.models.center.CenterLocation;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.models.center.CenterResponseModel;
import com.cytevik.customer.models.enums.AppointmentProgress;
import com.cytevik.customer.models.enums.AppointmentStatus;
import com.cytevik.customer.models.enums.InvoiceStatus;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.models.payment.AutoPayGetResponse;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;
import com.cytevik.customer.models.setting.GuestSetting;
import com.cytevik.jonnylevi.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: appointment state, the guest's quick-pass (self check-in / self-pay) setup,
 * location, intents and small UI messages.
 *
 * Where the settings come from:
 * - center switches: the selected center's settings map (AppGlobals.getCenterSettings()), boolean
 *   entries "enable_self_check_in", "enable_self_pay", "enable_cytevik_go",
 *   "enable_geofence_checkin", "enable_auto_checkin", "enable_auto_pay";
 * - the guest's own setup: the "guest" section of the organisation settings;
 * - states of this device: SharedPrefs ("guest_configured", "onboarding_pending", "login_pending",
 *   "geofence_checkin_opted_in", "z_go_ready", "upfront_selected_center_id", "is_loggedin") and
 *   the JSON maps kept there (feedback status, rebook alert, pending self-pay and self check-in
 *   choices).
 */
public class AppUtils {

    /**
     * The same pattern writes the demo appointment's times and reads every service's start and
     * end, so the demo's values parse back through the same path as server data.
     */
    private static final String TIME_FORMAT = "yyyy-M-d'T'HH:mm:ss";

    /**
     * The anonymous TypeToken subclasses capture the full generic map types, so Gson builds
     * HashMap<String, String> and HashMap<String, Boolean> with the right value types.
     */
    private static final Type STRING_MAP = new TypeToken<HashMap<String, String>>() {
    }.getType();
    private static final Type BOOLEAN_MAP = new TypeToken<HashMap<String, Boolean>>() {
    }.getType();

    // ---- appointments ----

    /**
     * Whole minutes from now to the service's start, negative once it has started (truncated
     * toward zero). No service or no start time gives 0.
     */
    public static int getMinutesToStart(AppointmentService service) {
        // Worked example: a start 119 seconds away gives 119000 / 60000 = 1, and a start 59
        // seconds past gives 0, the same as a missing service or an unparsed time.
        Date start = service == null ? null : DateUtils.parseDate(service.getStartTimeInCenter(), TIME_FORMAT);
        if (start == null) {
            return 0;
        }
        return (int) ((start.getTime() - System.currentTimeMillis()) / (60 * 1000));
    }

    /**
     * The AppointmentStatus values that apply, in the order the screens read them (the last entry
     * decides the self-pay button): [CLOSED] for a closed invoice or all services closed;
     * [STARTED, SELF_PAY] once a service has started; [CHECKIN, SELF_PAY] after check-in;
     * otherwise [NEW]. No services give an empty list.
     */
    public static List<Integer> getAppointmentStatuses(Appointment appointment) {
        List<Integer> statuses = new ArrayList<>();
        if (appointment == null || appointment.getAppointmentServices() == null || appointment.getAppointmentServices().isEmpty()) {
            return statuses;
        }
        Integer invoiceStatus = appointment.getInvoiceStatus();
        // The invoice status is compared by the enum's int value; a null status counts as not
        // closed.
        boolean closed = invoiceStatus != null && invoiceStatus == InvoiceStatus.CLOSED.getValue();
        boolean allClosed = true;
        boolean started = false;
        boolean checkedIn = false;
        for (AppointmentService service : appointment.getAppointmentServices()) {
            if (service == null) {
                continue;
            }
            // A service with no status is treated as NEW, so it still sets allClosed to false.
            int status = service.getStatus() != null ? service.getStatus() : AppointmentStatus.NEW.getValue();
            Integer progress = service.getProgress();
            if (status != AppointmentStatus.CLOSED.getValue()) {
                allClosed = false;
            }
            // Progress can mark a service as started even when its status still reads NEW or
            // CHECKIN. For example, status NEW with progress COMPLETED gives [STARTED, SELF_PAY].
            if (status == AppointmentStatus.STARTED.getValue() || status == AppointmentStatus.SELF_PAY.getValue()
                    || (progress != null && (progress == AppointmentProgress.STARTED.getValue() || progress == AppointmentProgress.COMPLETED.getValue()))) {
                started = true;
            }
            if (status == AppointmentStatus.CHECKIN.getValue()) {
                checkedIn = true;
            }
        }
        // The order of these checks sets the priority: closed, then started, then checked in. One
        // service CLOSED and another CHECKIN gives [CHECKIN, SELF_PAY]. A list holding only null
        // entries leaves allClosed true and gives [CLOSED].
        if (closed || allClosed) {
            statuses.add(AppointmentStatus.CLOSED.getValue());
        } else if (started) {
            statuses.add(AppointmentStatus.STARTED.getValue());
            statuses.add(AppointmentStatus.SELF_PAY.getValue());
        } else if (checkedIn) {
            statuses.add(AppointmentStatus.CHECKIN.getValue());
            statuses.add(AppointmentStatus.SELF_PAY.getValue());
        } else {
            statuses.add(AppointmentStatus.NEW.getValue());
        }
        return statuses;
    }

    /**
     * The first appointment that is going on: not closed, and a service has started or the time
     * now lies between a service's start and end. null when there is none.
     */
    public static Appointment findOngoingAppointment(List<Appointment> appointments) {
        if (appointments == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (Appointment appointment : appointments) {
            List<Integer> statuses = getAppointmentStatuses(appointment);
            // Empty and closed appointments are skipped, so a closed invoice is never returned
            // even while its services are running.
            if (statuses.isEmpty() || statuses.contains(AppointmentStatus.CLOSED.getValue())) {
                continue;
            }
            if (statuses.contains(AppointmentStatus.STARTED.getValue())) {
                return appointment;
            }
            for (AppointmentService service : appointment.getAppointmentServices()) {
                if (service == null) {
                    continue;
                }
                Date start = DateUtils.parseDate(service.getStartTimeInCenter(), TIME_FORMAT);
                Date end = DateUtils.parseDate(service.getEndTimeInCenter(), TIME_FORMAT);
                // The start is inclusive and the end exclusive, so at exactly the end time the
                // appointment no longer counts. A service whose start or end does not parse never
                // matches.
                if (start != null && end != null && start.getTime() <= now && now < end.getTime()) {
                    return appointment;
                }
            }
        }
        return null;
    }

    /**
     * The appointment of an invoice as an Appointment: the two share their JSON fields, so a Gson
     * round trip copies every field.
     */
    public static Appointment toAppointment(AppointmentGroup appointmentGroup) {
        if (appointmentGroup == null) {
            return null;
        }
        Gson gson = new Gson();
        // Gson ignores JSON fields that Appointment does not declare and leaves unmatched
        // Appointment fields at their defaults, so both classes must keep the same serialized
        // names.
        return gson.fromJson(gson.toJson(appointmentGroup), Appointment.class);
    }

    /**
     * The demo-mode appointment: one service at the demo center, starting in 15 minutes (inside
     * the self check-in window), for the current guest.
     */
    public static Appointment getDemoAppointment() {
        Context context = CmaApplication.getInstance();
        Calendar start = Calendar.getInstance();
        // With AppFlags' defaults, 15 minutes lies inside the 30-minute window and between -15 and
        // 120, so the demo is at once both shown and enabled for check-in.
        start.add(Calendar.MINUTE, 15);
        // Cloned so that adding the 60 minutes for the end leaves start unchanged.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 60);

        // Built as JSON with the backend's snake_case keys and then parsed, so the demo goes
        // through the same field mapping as server appointments.
        JsonObject service = new JsonObject();
        service.addProperty("id", "demo");
        service.addProperty("name", AppGlobals.getInstance().getFeatureFlags().getAppointmentLable());
        JsonObject appointmentService = new JsonObject();
        appointmentService.addProperty("appointment_id", "demo");
        appointmentService.addProperty("is_add_on", false);
        appointmentService.addProperty("start_time_in_center", DateUtils.formatCalendar(start, TIME_FORMAT));
        appointmentService.addProperty("end_time_in_center", DateUtils.formatCalendar(end, TIME_FORMAT));
        appointmentService.addProperty("status", AppointmentStatus.NEW.getValue());
        appointmentService.addProperty("progress", AppointmentProgress.NOT_STARTED.getValue());
        appointmentService.add("service", service);
        JsonArray services = new JsonArray();
        services.add(appointmentService);

        JsonObject center = new JsonObject();
        center.addProperty("id", "demo");
        center.addProperty("name", context.getString(R.string.center_displayName));
        center.addProperty("city", "");
        center.addProperty("geo_latitude", context.getString(R.string.center_latitude));
        center.addProperty("geo_longitude", context.getString(R.string.center_longitude));
        center.addProperty("self_check_in_enable", true);

        Guest currentGuest = AppGlobals.getInstance().getGuest();
        JsonObject guest = new JsonObject();
        // With no guest loaded, the id and first name become empty strings rather than null.
        guest.addProperty("id", currentGuest != null ? currentGuest.getId() : "");
        guest.addProperty("first_name", currentGuest != null ? currentGuest.getFirstName() : "");

        JsonObject appointment = new JsonObject();
        appointment.addProperty("appointment_group_id", "demo");
        appointment.addProperty("invoice_status", InvoiceStatus.OPEN.getValue());
        appointment.addProperty("no_of_guests", 1);
        appointment.add("center", center);
        appointment.add("guest", guest);
        appointment.add("appointment_services", services);
        return new Gson().fromJson(appointment, Appointment.class);
    }

    /**
     * Self check-in has opened: the first main service starts within
     * AppFlags.selfCheckinWindowMinutes (or has started).
     */
    public static boolean isCheckInExpired(Appointment appointment) {
        AppointmentService first = appointment == null ? null : getFirstMainService(appointment.getAppointmentServices());
        // Worked example with the default 30: a first main service 20 minutes away gives true, one
        // 31 minutes away gives false, and one already started gives true. A missing appointment
        // or one with no main service gives false.
        return first != null && getMinutesToStart(first) <= AppFlags.selfCheckinWindowMinutes;
    }

    /**
     * The check-in button belongs on the card: the invoice is open and the first main service of
     * the given services starts within AppFlags.earlyNotificationLimitMinutes and is at most
     * -AppFlags.lateCheckinLimitMinutes minutes late. Until the window opens (isCheckInExpired)
     * the card shows it disabled.
     */
    public static boolean canShowSelfCheckIn(List<AppointmentService> services, Integer invoiceStatus, Appointment appointment) {
        if (invoiceStatus != null && invoiceStatus == InvoiceStatus.CLOSED.getValue()) {
            return false;
        }
        AppointmentService first = getFirstMainService(services);
        if (first == null) {
            return false;
        }
        int minutes = getMinutesToStart(first);
        // Worked example with the defaults 120 and -15: a start 119 minutes ahead or 15 minutes
        // past qualifies, while 120 ahead or 16 past does not.
        return minutes < AppFlags.earlyNotificationLimitMinutes && minutes >= AppFlags.lateCheckinLimitMinutes;
    }

    /**
     * Every service starts more than cancelTime minutes from now. No services give false.
     */
    public static boolean isReschedulable(List<AppointmentService> services, int cancelTime) {
        if (services == null || services.isEmpty()) {
            return false;
        }
        for (AppointmentService service : services) {
            // A service starting exactly cancelTime minutes away blocks the change. Null entries
            // are skipped, so a list holding only nulls returns true.
            if (service != null && getMinutesToStart(service) <= cancelTime) {
                return false;
            }
        }
        return true;
    }

    /**
     * The main services (add-on flag null or false); their add-ons travel with them.
     */
    public static List<AppointmentService> filterPackageServices(List<AppointmentService> services) {
        List<AppointmentService> mainServices = new ArrayList<>();
        if (services != null) {
            for (AppointmentService service : services) {
                // Boolean.TRUE.equals treats a null add-on flag as a main service and never
                // unboxes a null.
                if (service != null && !Boolean.TRUE.equals(service.getAddOn())) {
                    mainServices.add(service);
                }
            }
        }
        return mainServices;
    }

    /**
     * Number of main services (add-on flag null or false).
     */
    public static int getServiceCount(Appointment appointment) {
        // The appointment must not be null; a null services list gives 0.
        return filterPackageServices(appointment.getAppointmentServices()).size();
    }

    /**
     * The add-ons, keyed by the appointment id of the main service they belong to.
     */
    public static HashMap<String, List<AppointmentService>> groupServicesByAppointment(List<AppointmentService> services) {
        HashMap<String, List<AppointmentService>> groups = new HashMap<>();
        if (services != null) {
            for (AppointmentService service : services) {
                if (service != null && Boolean.TRUE.equals(service.getAddOn())) {
                    // Add-ons with a null parent appointment id gather under the null key, which
                    // HashMap accepts.
                    List<AppointmentService> group = groups.get(service.getAddonAppointmentId());
                    if (group == null) {
                        group = new ArrayList<>();
                        groups.put(service.getAddonAppointmentId(), group);
                    }
                    group.add(service);
                }
            }
        }
        return groups;
    }

    /**
     * Names (display name, else name) of the add-ons of one main service, joined with ", ", or one
     * per line when multiLine. "" when it has none.
     */
    public static String buildAddonNames(String appointmentId, HashMap<String, List<AppointmentService>> groupedServices, boolean multiLine) {
        List<AppointmentService> addOns = groupedServices == null ? null : groupedServices.get(appointmentId);
        StringBuilder names = new StringBuilder();
        if (addOns != null) {
            for (AppointmentService addOn : addOns) {
                if (addOn.getService() == null) {
                    continue;
                }
                if (names.length() > 0) {
                    // The separator goes before every name but the first: add-ons "A" and "B" give
                    // "A, B", or "A", a newline, then "B" when multiLine.
                    names.append(multiLine ? "\n" : ", ");
                }
                names.append(addOn.getService().getDisplayName() != null ? addOn.getService().getDisplayName() : addOn.getService().getName());
            }
        }
        return names.toString();
    }

    /**
     * A selected service (AppGlobals.getSelectedServices()) offers a mandatory add-on that the
     * rebooked appointment did not already have.
     */
    public static boolean isAddOnMandatory() {
        for (ServiceBookedModel model : AppGlobals.getInstance().getSelectedServices()) {
            // The chosen variant's details take precedence over the base service's.
            ServiceCatDetails details = model.getServiceVariantCatDetails() != null ? model.getServiceVariantCatDetails() : model.getServiceCatDetails();
            // A model whose mandatory add-on question was already answered is skipped, as is one
            // whose details list no add-ons.
            if (model.isMandatoryAddOnAnswered() || details == null || details.getAddOns() == null) {
                continue;
            }
            for (AddOn addOn : details.getAddOns()) {
                if (addOn.getMandatory()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ArrayList<DigitalFormModel> getDigitalForms(Appointment appointment) {
        // Never returns null, so callers can count the result directly; the appointment itself
        // must not be null.
        return appointment.getForms() != null ? appointment.getForms() : new ArrayList<DigitalFormModel>();
    }

    public static int countCompletedForms(ArrayList<DigitalFormModel> forms) {
        int completed = 0;
        for (DigitalFormModel form : forms) {
            if (form.isSubmitted()) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * Every form of the appointment is submitted (true when it has none).
     */
    public static boolean areFormsFilled(Appointment appointment) {
        ArrayList<DigitalFormModel> forms = getDigitalForms(appointment);
        // An empty list gives 0 == 0, so an appointment with no forms counts as filled.
        return countCompletedForms(forms) == forms.size();
    }

    /**
     * The request for the time-slot screen of a reschedule; the services come from
     * AppGlobals.getSelectedServices().
     */
    public static AvailableTimeRequestModel buildTimeSlotRequest(String appointmentGroupId) {
        AvailableTimeRequestModel request = new AvailableTimeRequestModel();
        request.setAppointmentGroupId(appointmentGroupId);
        return request;
    }

    private static AppointmentService getFirstMainService(List<AppointmentService> services) {
        // The order of the services list decides which service is first; nothing here sorts by
        // start time.
        List<AppointmentService> mainServices = filterPackageServices(services);
        return mainServices.isEmpty() ? null : mainServices.get(0);
    }

    // ---- centers and org ----

    /**
     * The org catalog with whether it is usable (it and its organization are present).
     */
    public static Pair<Boolean, OrganisationCatalogResModel> getOrgCatalogPair() {
        OrganisationCatalogResModel catalog = AppGlobals.getInstance().getOrgCatalog();
        // first is the usable flag and second the catalog, which can be non-null while the flag is
        // false.
        return new Pair<>(catalog != null && catalog.getOrganization() != null, catalog);
    }

    /**
     * The loaded center with this id (AppGlobals' center list, then the requested centers), or
     * null.
     */
    public static CenterNew getCenterById(String centerId) {
        CenterResponseModel response = AppGlobals.getInstance().getCenterResponse();
        if (centerId == null || response == null) {
            return null;
        }
        // Regular centers are searched before requested ones, so if an id appears in both lists
        // the regular entry is returned.
        List<CenterNew> centers = new ArrayList<>();
        if (response.getCenters() != null) {
            centers.addAll(response.getCenters());
        }
        if (response.getRequestedCenters() != null) {
            centers.addAll(response.getRequestedCenters());
        }
        for (CenterNew center : centers) {
            if (center != null && centerId.equals(center.getId())) {
                return center;
            }
        }
        return null;
    }

    /**
     * An appointment's center as a CenterNew: the loaded center with its id (which carries the
     * additional info), else one built from the id, name and coordinates.
     */
    public static CenterNew convertCenter(Center center) {
        if (center == null) {
            return null;
        }
        // A loaded center is returned as it is, the same object AppGlobals holds, so changes to it
        // change the shared center list.
        CenterNew loaded = getCenterById(center.getId());
        if (loaded != null) {
            return loaded;
        }
        CenterNew converted = new CenterNew();
        converted.setId(center.getId());
        converted.setName(center.getName());
        converted.setAdditionalInfo(center.getAdditionalInfo());
        CenterLocation location = new CenterLocation();
        location.setLattitude(center.getGeoLatitude());
        location.setLongitude(center.getGeoLongitude());
        converted.setLocation(location);
        return converted;
    }

    /**
     * A center has been picked at the upfront center selection.
     */
    public static boolean isCenterSelectedUpfront() {
        // Any stored non-empty id counts; it is not checked against the loaded centers.
        return !TextUtils.isEmpty(SharedPrefs.getString("upfront_selected_center_id", ""));
    }

    // ---- the guest's quick-pass setup ----

    private static Boolean getCenterSetting(String key) {
        GetCenterSettingResponse centerSettings = AppGlobals.getInstance().getCenterSettings();
        if (centerSettings == null || centerSettings.getSettings() == null) {
            return null;
        }
        Object value = centerSettings.getSettings().get(key);
        // Returns null rather than false when the settings are missing or the value is not a
        // Boolean (a string "true" also gives null). The public wrappers below treat null as off.
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static GuestSetting getGuestSetting() {
        OrganizationCatalogSettingsResponse settings = AppGlobals.getInstance().getOrganizationSettings();
        return settings != null ? settings.getGuest() : null;
    }

    private static boolean isLoggedIn() {
        return SharedPrefs.getBoolean("is_loggedin", false);
    }

    /** The center's self check-in switch; null when the center settings do not say. */
    public static Boolean getSelfCheckInSetting() {
        return getCenterSetting("enable_self_check_in");
    }

    public static boolean isSelfCheckInEnabled() {
        return Boolean.TRUE.equals(getSelfCheckInSetting());
    }

    /** The center's self-pay switch (never null). */
    public static Boolean isSelfPayEnabled() {
        return Boolean.TRUE.equals(getCenterSetting("enable_self_pay"));
    }

    /** The center offers the quick pass (Cytevik Go). */
    public static boolean isCytevikGoEnabled() {
        return Boolean.TRUE.equals(getCenterSetting("enable_cytevik_go"));
    }

    /** The center checks guests in when they enter its geofence. */
    public static boolean isGeofenceCheckinEnabled() {
        return Boolean.TRUE.equals(getCenterSetting("enable_geofence_checkin"));
    }

    /** The guest has chosen geofence check-in on this device. */
    public static boolean isGeofenceCheckinOptedIn() {
        return SharedPrefs.getBoolean("geofence_checkin_opted_in", false);
    }

    /** The center checks guests in automatically once they are within its radius. */
    public static boolean isAutoCheckinEnabled() {
        return Boolean.TRUE.equals(getCenterSetting("enable_auto_checkin"));
    }

    /** The center takes autopay. */
    public static boolean isAutoPayEnabled() {
        return Boolean.TRUE.equals(getCenterSetting("enable_auto_pay"));
    }

    /** The guest's autopay has a preferred payment account. */
    public static boolean hasSavedPaymentMethod() {
        AutoPayGetResponse autoPay = AppGlobals.getInstance().getAutoPayResponse();
        return autoPay != null && !TextUtils.isEmpty(autoPay.getPreferedPaymentAccount());
    }

    /** The guest has not turned autopay on (or its status is unknown). */
    public static boolean isAutoPayOptedOut() {
        AutoPayGetResponse autoPay = AppGlobals.getInstance().getAutoPayResponse();
        // Counted as opted out when no response is loaded or when its autopay flag is false.
        return autoPay == null || !autoPay.getIsAutopayEnabled();
    }

    /** The guest's self check-in setting; null while the org settings are not loaded. */
    public static Boolean isSelfCheckinAllowed() {
        GuestSetting guest = getGuestSetting();
        return guest != null ? guest.getEnableSelfCheckIn() : null;
    }

    /** The guest's self-pay setting; null while the org settings are not loaded. */
    public static Boolean getPendingCheckout() {
        GuestSetting guest = getGuestSetting();
        return guest != null ? guest.getEnableSelfPay() : null;
    }

    /** The guest's self-pay choice as shown: a choice not yet sent wins over the setting. */
    public static Boolean getSelfPayFlag() {
        Boolean pending = getSelfPay();
        // Worked example: a pending false beats a setting of true and gives false. With nothing
        // pending, the setting is returned, which is null while the org settings are not loaded.
        return pending != null ? pending : getPendingCheckout();
    }

    public static boolean isSelfCheckInConfigured() {
        return Boolean.TRUE.equals(isSelfCheckinAllowed());
    }

    public static boolean isPaymentConfigured() {
        // A saved payment account counts even when the guest's self-pay setting is off or unknown.
        return Boolean.TRUE.equals(getPendingCheckout()) || hasSavedPaymentMethod();
    }

    /** The app has finished the guest's quick-pass setup (setGuestConfigured). */
    public static boolean isCheckoutConfigured() {
        return SharedPrefs.getBoolean("guest_configured", false);
    }

    public static void setGuestConfigured(boolean configured) {
        SharedPrefs.putBoolean("guest_configured", configured);
    }

    /** The server has taken the guest's last configuration update. */
    public static void setGuestConfigurationUpdated(boolean updated) {
        SharedPrefs.putBoolean("guest_configuration_updated", updated);
    }

    /** A signed-in guest at a center that offers the quick pass. */
    public static boolean isZGoUser() {
        return isLoggedIn() && isCytevikGoEnabled();
    }

    /** A signed-in guest at a center that offers self check-in. */
    public static boolean isGuestMode() {
        return isLoggedIn() && isSelfCheckInEnabled();
    }

    /** A signed-in guest with an active membership. */
    public static boolean isMembershipUser() {
        return isLoggedIn() && FeedbackPolicy.isMembershipActive();
    }

    public static boolean isOnboardingPending() {
        return SharedPrefs.getBoolean("onboarding_pending", false);
    }

    public static boolean isLoginPending() {
        return SharedPrefs.getBoolean("login_pending", false);
    }

    /** The quick pass could be used last time refreshZGoStatus looked. */
    public static boolean isZGoReady() {
        return SharedPrefs.getBoolean("z_go_ready", false);
    }

    /**
     * Records whether the quick pass can be used: self check-in and payment set up, location
     * permitted and on.
     */
    public static void refreshZGoStatus(Context context) {
        if (context == null) {
            return;
        }
        // All four conditions must hold. The result is stored rather than returned, so isZGoReady
        // keeps its old answer, for example after location is switched off, until this runs again.
        SharedPrefs.putBoolean("z_go_ready", isSelfCheckInConfigured() && isPaymentConfigured()
                && hasLocationPermission(context) && isLocationServicesEnabled(context));
    }

    /** Classes are on for the org. */
    public static boolean isFitnessModuleEnabled() {
        // The null check on the flags covers a setFeatureFlags(null) call.
        return AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().getEnableClasses();
    }

    // ---- stored maps ----

    private static <V> HashMap<String, V> readMap(String key, Type type) {
        String json = SharedPrefs.getString(key, "");
        // A missing or empty entry, or JSON that Gson reads as null, gives a fresh empty map, so
        // callers can put into the result straight away.
        HashMap<String, V> map = TextUtils.isEmpty(json) ? null : new Gson().<HashMap<String, V>>fromJson(json, type);
        return map != null ? map : new HashMap<String, V>();
    }

    private static <V> void saveMapEntry(String mapKey, Type type, String key, V value) {
        HashMap<String, V> map = readMap(mapKey, type);
        // Reads the whole stored map, replaces any earlier value under the same key and writes the
        // whole map back as JSON.
        map.put(key, value);
        SharedPrefs.putString(mapKey, new Gson().toJson(map, type));
    }

    /** Feedback prompt state per appointment group id ("false" = not answered). */
    public static HashMap<String, String> getFeedbackMap() {
        return readMap("feedback_status_map", STRING_MAP);
    }

    public static void saveFeedbackStatus(String appointmentGroupId, String value) {
        saveMapEntry("feedback_status_map", STRING_MAP, appointmentGroupId, value);
    }

    /** Rebook alert state per appointment group id ("true" = still to offer). */
    public static HashMap<String, String> getRebookAlertMap() {
        return readMap("rebook_alert_map", STRING_MAP);
    }

    public static void saveRebookAlert(String appointmentGroupId, String value) {
        saveMapEntry("rebook_alert_map", STRING_MAP, appointmentGroupId, value);
    }

    /** Self-pay choices not yet sent to the server, per settings key. */
    public static HashMap<String, Boolean> getSelfPayMap() {
        return readMap("self_pay_map", BOOLEAN_MAP);
    }

    public static void clearSelfPayMap() {
        // Clears the pending self-pay choice of every guest stored on the device, not only the
        // signed-in guest's.
        SharedPrefs.putString("self_pay_map", null);
    }

    /** Self check-in choices not yet sent to the server, per settings key. */
    public static HashMap<String, Boolean> getSelfCheckInMap() {
        return readMap("self_checkin_map", BOOLEAN_MAP);
    }

    public static void clearSelfCheckInMap() {
        // Like clearSelfPayMap, this drops the pending self check-in choices of every guest, not
        // just the current one.
        SharedPrefs.putString("self_checkin_map", null);
    }

    /** The signed-in guest's self-pay choice not yet sent, or null. */
    public static Boolean getSelfPay() {
        // The key is getSettingsKey, the signed-in guest id; before setUserId runs, the lookup
        // uses a null key.
        return getSelfPayMap().get(AppGlobals.getInstance().getSettingsKey());
    }

    /** The signed-in guest's self check-in choice not yet sent, or null. */
    public static Boolean getSelfCheckIn() {
        return getSelfCheckInMap().get(AppGlobals.getInstance().getSettingsKey());
    }

    // ---- location ----

    public static boolean hasLocationPermission(Context context) {
        // Only the fine-location grant counts, so a device that granted coarse location alone
        // gives false.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** GPS or network location is switched on. */
    public static boolean isLocationServicesEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; a null LocationManager gives false.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Distance in metres (the unit of the centers' check-in radius). */
    public static float getDistance(Location from, Location to) {
        return from.distanceTo(to);
    }

    /**
     * The first address line for the location, or "latitude, longitude" when none is found.
     */
    public static String getAddressFromLocation(Location location, Context context) {
        try {
            // Asks the geocoder for at most one match; the location must not be null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // No geocoder answer: fall back to the coordinates.
        }
        // The doubles are joined with Java's default formatting, so latitude 1.5 and longitude 2.0
        // give "1.5, 2.0".
        return location.getLatitude() + ", " + location.getLongitude();
    }

    /** Extras for the demo directions prompt: the center's coordinates. */
    public static Bundle buildDirectionsExtras(String latitude, String longitude) {
        Bundle extras = new Bundle();
        extras.putString("center_latitude", latitude);
        extras.putString("center_longitude", longitude);
        return extras;
    }

    // ---- intents ----

    /** Opens a map app at the coordinates. */
    public static void openMap(Context context, String latitude, String longitude) {
        // The coordinates go in both as the geo point and as the query text, unencoded and exactly
        // as passed.
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the dialer with the number; the number is dialled as stored, so the country id is not
     * needed.
     */
    public static void dialPhone(Context context, String number, String countryId) {
        // Uri.fromParts takes the number as the scheme-specific part and encodes it, so characters
        // such as # pass through.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    private static void startActivity(Context context, Intent intent) {
        // Works like ActivityLauncher.launch, but also catches the case where no installed app
        // handles the intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles it: nothing opens.
        }
    }

    // ---- messages and text ----

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** A snackbar that stays until its action is tapped. */
    public static void showSnackbar(View view, String message, String actionText) {
        // The action's listener is empty, so tapping the action only dismisses the snackbar.
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction(actionText, v -> {
        }).show();
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideKeyboard(Context context) {
        // Needs an Activity with a focused view, because the keyboard is hidden through that
        // view's window token; otherwise nothing happens.
        if (!(context instanceof Activity) || ((Activity) context).getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
    }

    /** HTML configuration text as plain text for a dialog; null gives "". */
    public static String formatHtmlMessage(String message) {
        // toString drops the HTML styling spans, and trim removes the whitespace that block tags
        // leave at the ends.
        return TextUtils.isEmpty(message) ? "" : Html.fromHtml(message).toString().trim();
    }

    /** An amount in the device locale's currency, e.g. "$12.50". */
    public static String formatCurrency(double amount) {
        // Reads the default locale's currency on every call, so the same amount prints with a
        // different symbol and separators on devices in other regions.
        return NumberFormat.getCurrencyInstance().format(amount);
    }

    /** A price with currency; null gives "". */
    public static String getPricewithCurrency(Double price) {
        return price == null ? "" : formatCurrency(price);
    }
}
