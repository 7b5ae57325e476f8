/*
 * Built by callers and turned into the request body by Gson. Setting the id to "abc" gives
 * {"appointment_group_id":"abc"}. Left unset, the key is dropped, because Gson skips nulls by
 * default.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Request for the free time slots of a reschedule.
 */
public class AvailableTimeRequestModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("appointment_group_id")
    @Expose
    private String appointmentGroupId;

    public void setAppointmentGroupId(String appointmentGroupId) {
        this.appointmentGroupId = appointmentGroupId;
    }
}
