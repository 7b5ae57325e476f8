/*
 * A top-level organization settings payload mapped by Gson. Five nested sections are each bound to
 * their JSON key via @SerializedName and reached through plain getters and setters. Any section
 * absent from the JSON stays null, so callers must check for null before reading into it.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cytevik.customer.MembershipSettings;
import com.cytevik.customer.models.setting.GuestSetting;

public class OrganizationCatalogSettingsResponse {


    @SerializedName("feedback_settings")
    @Expose
    private FeedbackSettings feedbackSettings;

    @SerializedName("app_settings")
    @Expose
    private AppSettings appSettings;

    @SerializedName("guest")
    @Expose
    private GuestSetting guest;

    @SerializedName("general")
    @Expose
    private General general;

    @SerializedName("membership_settings")
    @Expose
    private MembershipSettings membershipSettings;

    public FeedbackSettings getFeedbackSettings() {
        return feedbackSettings;
    }

    public void setFeedbackSettings(FeedbackSettings feedbackSettings) {
        this.feedbackSettings = feedbackSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public GuestSetting getGuest() {
        return guest;
    }

    public void setGuest(GuestSetting guest) {
        this.guest = guest;
    }

    public General getGeneral() {
        return general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    public MembershipSettings getMembershipSettings() {
        return membershipSettings;
    }

    public void setMembershipSettings(MembershipSettings membershipSettings) {
        this.membershipSettings = membershipSettings;
    }

    /**
     * Prints only the guest and general sections, so logged output does not show the feedback, app
     * or membership settings.
     */
    @Override
    public String toString() {
        return "OrganizationCatalogSettingsResponse{" +
                "guest=" + guest +
                ", general=" + general +
                '}';
    }

}
