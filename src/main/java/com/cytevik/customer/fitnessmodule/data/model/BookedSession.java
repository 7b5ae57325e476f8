/*
 * Holds one booked class or workshop as Gson reads it from the sessions array of CheckInResponse.
 * Most fields come straight from the JSON and have only getters. The time zone, self check-in
 * flag, coordinates, early check-in value, radius and mode also have setters, so the center's
 * check-in values can overwrite what the session carried. Boxed fields are null when their key is
 * absent, while primitive ones keep 0 or false.
 */
package com.cytevik.customer.fitnessmodule.data.model;

import com.cytevik.customer.models.appointment.CenterTimeZone;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A class or workshop the guest has booked. CheckInUtils.applyCenterSettings copies the
 * center's check-in values onto it.
 */
public class BookedSession implements Serializable {
    /**
     * A fixed version, so a serialised copy still reads back after fields are added, as long as
     * existing fields keep their types.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("registration_id")
    @Expose
    private Integer registrationId;
    /**
     * Times and dates stay as the backend's strings; nothing here parses them, so their format is
     * whatever the server sends.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("session_date")
    @Expose
    private String sessionDate;
    @SerializedName("start_time_utc")
    @Expose
    private String startTimeUtc;
    /** 3 for a workshop. */
    @SerializedName("status_id")
    @Expose
    private Integer statusId;
    /** Session status; 1, 6 and 9 are left out of the check-in list. */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("workshop_name")
    @Expose
    private String workshopName;
    @SerializedName("class_name")
    @Expose
    private String className;
    @SerializedName("center_id")
    @Expose
    private String centerId;
    @SerializedName("center_name")
    @Expose
    private String centerName;
    @SerializedName("instructor_name")
    @Expose
    private String instructorName;
    /**
     * Primitive, so a missing or null can_cancel reads as false.
     */
    @SerializedName("can_cancel")
    @Expose
    private boolean canCancel;
    /** Row state of the booked list; transient, so neither Gson nor serialisation keeps it. */
    private transient boolean expanded;
    /**
     * Settable after parsing, unlike most fields.
     */
    @SerializedName("time_zone")
    @Expose
    private CenterTimeZone timeZone;
    /**
     * The getter returns this map itself, not a copy, so changes made through it alter the
     * session.
     */
    @SerializedName("instructor_image_urls")
    @Expose
    private HashMap<String, String> instructorImageUrls;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("class_description")
    @Expose
    private String classDescription;
    @SerializedName("class_image_urls")
    @Expose
    private HashMap<String, String> classImageUrls;
    @SerializedName("registration_status")
    @Expose
    private Integer registrationStatus;
    /** Waitlist position shown after the "waitlisted" status text. */
    @SerializedName("registration_status_text")
    @Expose
    private Integer registrationStatusText;
    /**
     * Boxed: null when the key is absent, until setSelfCheckInEnabled fills it; callers that unbox
     * getSelfCheckInSetting must check for null first.
     */
    @SerializedName("self_check_in_enabled")
    @Expose
    private Boolean selfCheckInEnabled;
    /** Check-in window in minutes; null means 30. */
    @SerializedName("check_in_window")
    @Expose
    private Integer checkInWindow;
    @SerializedName("custom_form_status")
    @Expose
    private String customFormStatus;
    /**
     * Primitive doubles, so a session without coordinates reads 0.0, 0.0 until the setters
     * overwrite them.
     */
    @SerializedName("geo_latitude")
    @Expose
    private double geoLatitude;
    @SerializedName("geo_longitude")
    @Expose
    private double geoLongitude;
    @SerializedName("allow_self_checkin_before")
    @Expose
    private Integer allowSelfCheckinBefore;
    /**
     * Primitive, so it is 0 when absent; only a setter is declared for it here.
     */
    @SerializedName("check_in_radius")
    @Expose
    private int checkInRadius;
    @SerializedName("check_in_mode")
    @Expose
    private String checkInMode;

    /**
     * Null when absent; FitnessRepository passes it as the path id for cancelling and for self
     * check-in.
     */
    public Integer getRegistrationId() {
        return registrationId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public String getStartTimeUtc() {
        return startTimeUtc;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getWorkshopName() {
        return workshopName;
    }

    public String getClassName() {
        return className;
    }

    public String getCenterId() {
        return centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public boolean getCanCancel() {
        return canCancel;
    }

    /**
     * Left out of both JSON and serial form, so every freshly read session starts collapsed.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public CenterTimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(CenterTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public HashMap<String, String> getInstructorImageUrls() {
        return instructorImageUrls;
    }

    public String getDescription() {
        return description;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public HashMap<String, String> getClassImageUrls() {
        return classImageUrls;
    }

    public Integer getRegistrationStatus() {
        return registrationStatus;
    }

    public Integer getRegistrationStatusText() {
        return registrationStatusText;
    }

    public Boolean getSelfCheckInSetting() {
        return selfCheckInEnabled;
    }

    public void setSelfCheckInEnabled(Boolean selfCheckInEnabled) {
        this.selfCheckInEnabled = selfCheckInEnabled;
    }

    public Integer getCheckInWindow() {
        return checkInWindow;
    }

    public String getCustomFormStatus() {
        return customFormStatus;
    }

    public double getGeoLatitude() {
        return geoLatitude;
    }

    public double getGeoLongitude() {
        return geoLongitude;
    }

    public void setGeoLatitude(double geoLatitude) {
        this.geoLatitude = geoLatitude;
    }

    public void setGeoLongitude(double geoLongitude) {
        this.geoLongitude = geoLongitude;
    }

    public void setAllowSelfCheckinBefore(Integer allowSelfCheckinBefore) {
        this.allowSelfCheckinBefore = allowSelfCheckinBefore;
    }

    public void setCheckInRadius(int checkInRadius) {
        this.checkInRadius = checkInRadius;
    }

    public String getCheckInMode() {
        return checkInMode;
    }

    public void setCheckInMode(String checkInMode) {
        this.checkInMode = checkInMode;
    }
}
