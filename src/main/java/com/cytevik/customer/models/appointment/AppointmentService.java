/*
 * Maps one service line of an appointment from JSON. Gson sets each field from its snake_case key,
 * and the getters hand the values out with no setters to change them. It is Serializable together
 * with the Service, RequestedTherapist and Price it holds, so a whole appointment group can be
 * written with Java serialization.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One service (or add-on) of an appointment.
 */
public class AppointmentService implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("appointment_id")
    @Expose
    private String appointmentId;
    @SerializedName("addon_appointment_id")
    @Expose
    private String addonAppointmentId;
    /**
     * Boxed, so this is null when the key is absent, and unboxing getAddOn() without a check
     * throws NullPointerException; comparing with Boolean.TRUE avoids that.
     */
    @SerializedName("is_add_on")
    @Expose
    private Boolean addOn;
    @SerializedName("service")
    @Expose
    private Service service;
    /**
     * Start and end are kept as the raw strings from the JSON; nothing in this class parses them.
     */
    @SerializedName("start_time_in_center")
    @Expose
    private String startTimeInCenter;
    @SerializedName("end_time_in_center")
    @Expose
    private String endTimeInCenter;
    /** A GenderAnotherDeprecated value. */
    @SerializedName("requested_therapist_gender")
    @Expose
    private int requestedTherapistGender;
    @SerializedName("requested_therapist")
    @Expose
    private RequestedTherapist requestedTherapist;
    @SerializedName("price")
    @Expose
    private Price price;
    /** An AppointmentProgress value. */
    @SerializedName("progress")
    @Expose
    private Integer progress;
    /** An AppointmentStatus value. */
    @SerializedName("status")
    @Expose
    private Integer status;

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getAddonAppointmentId() {
        return addonAppointmentId;
    }

    public Boolean getAddOn() {
        return addOn;
    }

    public Service getService() {
        return service;
    }

    public String getStartTimeInCenter() {
        return startTimeInCenter;
    }

    public String getEndTimeInCenter() {
        return endTimeInCenter;
    }

    /**
     * Returns 0 when the key was absent, because the field is a primitive int.
     */
    public int getRequestedTherapistGender() {
        return requestedTherapistGender;
    }

    public RequestedTherapist getRequestedTherapist() {
        return requestedTherapist;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Null when the key is absent, like getStatus; unboxing either without a check throws.
     */
    public Integer getProgress() {
        return progress;
    }

    public Integer getStatus() {
        return status;
    }
}
