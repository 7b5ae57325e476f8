/*
 * Read-only Gson model of a configuration JSON: text labels the screens can show and on/off
 * switches for features. Each value comes straight from one JSON key through a getter, and nothing
 * is computed or checked here. A missing boolean key reads as false and a missing text key as
 * null, so callers must supply their own fallback for any label the backend leaves out.
 */
package com.cytevik.customer.models.customjson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app's feature flags and labels (custom JSON configuration).
 */
public class JsonDataModel {
    /**
     * The serialized name must match the backend key character for character. Any mismatch leaves
     * the field null and raises no error.
     */
    @SerializedName("appointment_lable")
    @Expose
    private String appointmentLable;
    @SerializedName("quickbook_tagline")
    @Expose
    private String quickbookTagline;
    /**
     * These booleans are primitives, so a key absent from the JSON leaves them false. A feature
     * stays off unless the backend turns it on.
     */
    @SerializedName("enable_member_price")
    @Expose
    private boolean enableMemberPrice;
    @SerializedName("enable_gift_card")
    @Expose
    private boolean enableGiftCard;
    @SerializedName("enable_classes")
    @Expose
    private boolean enableClasses;
    @SerializedName("demo_mode_enabled")
    @Expose
    private boolean demoModeEnabled;
    @SerializedName("enable_quick_book")
    @Expose
    private boolean enableQuickBook;
    @SerializedName("enable_center_selection_upfront")
    @Expose
    private boolean enableCenterSelectionUpfront;
    @SerializedName("enable_prerequisites")
    @Expose
    private boolean enablePrerequisites;
    @SerializedName("enable_appointment_reschedule")
    @Expose
    private boolean enableAppointmentReschedule;
    @SerializedName("enable_appointment_cancellation")
    @Expose
    private boolean enableAppointmentCancellation;
    /**
     * The flag is independent of the message field below. A true flag with no message key still
     * gives callers a null string.
     */
    @SerializedName("display_appointment_cancellation_alert")
    @Expose
    private boolean displayAppointmentCancellationAlert;
    @SerializedName("appointment_cancellation_message")
    @Expose
    private String appointmentCancellationMessage;
    @SerializedName("self_checkin_success_message")
    @Expose
    private String selfCheckinSuccessMessage;
    @SerializedName("enable_guest_custom_form")
    @Expose
    private boolean enableGuestCustomForm;
    @SerializedName("therapist_label")
    @Expose
    private String therapistLabel;
    @SerializedName("self_checkin_label")
    @Expose
    private String selfCheckinLabel;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("support_text")
    @Expose
    private String supportText;
    @SerializedName("center_label")
    @Expose
    private String centerLabel;
    @SerializedName("addons_label")
    @Expose
    private String addonsLabel;
    @SerializedName("forms_label")
    @Expose
    private String formsLabel;
    @SerializedName("provider_label")
    @Expose
    private String providerLabel;

    public String getAppointmentLable() {
        return appointmentLable;
    }

    public String getQuickbookTagline() {
        return quickbookTagline;
    }

    /**
     * Gson maps fields through their serialized names, not through getters. The get and is
     * prefixes can be renamed without affecting parsing, but callers would need to change.
     */
    public boolean getEnableMemberPrice() {
        return enableMemberPrice;
    }

    public boolean getEnableGiftCard() {
        return enableGiftCard;
    }

    public boolean getEnableClasses() {
        return enableClasses;
    }

    /**
     * Uses the is prefix, unlike most boolean getters here.
     */
    public boolean isDemoModeEnabled() {
        return demoModeEnabled;
    }

    public boolean getEnableQuickBook() {
        return enableQuickBook;
    }

    public boolean getEnableCenterSelectionUpfront() {
        return enableCenterSelectionUpfront;
    }

    /**
     * Also uses the is prefix, which makes the getter name isEnablePrerequisites.
     */
    public boolean isEnablePrerequisites() {
        return enablePrerequisites;
    }

    public boolean getEnableAppointmentReschedule() {
        return enableAppointmentReschedule;
    }

    public boolean getEnableAppointmentCancellation() {
        return enableAppointmentCancellation;
    }

    public boolean getDisplayAppointmentCancellationAlert() {
        return displayAppointmentCancellationAlert;
    }

    public String getAppointmentCancellationMessage() {
        return appointmentCancellationMessage;
    }

    public String getSelfCheckinSuccessMessage() {
        return selfCheckinSuccessMessage;
    }

    public boolean getEnableGuestCustomForm() {
        return enableGuestCustomForm;
    }

    public String getTherapistLabel() {
        return therapistLabel;
    }

    public String getSelfCheckinLabel() {
        return selfCheckinLabel;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSupportText() {
        return supportText;
    }

    public String getCenterLabel() {
        return centerLabel;
    }

    public String getAddonsLabel() {
        return addonsLabel;
    }

    public String getFormsLabel() {
        return formsLabel;
    }

    public String getProviderLabel() {
        return providerLabel;
    }
}
