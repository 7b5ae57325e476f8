/*
 * Reads the server's yes or no answer to a status change. The Boolean is null when the key is
 * missing, so compare it with Boolean.TRUE rather than unboxing it.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of an appointment status update.
 */
public class AppointmentStatusResponse {
    @SerializedName("is_appointment_status_set")
    @Expose
    private Boolean isAppointmentStatusSet;

    public Boolean getIsAppointmentStatusSet() {
        return isAppointmentStatusSet;
    }
}
