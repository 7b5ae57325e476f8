/*
 * Wraps the appointments array; the list is null when the key is absent. setAppointments replaces
 * whatever Gson read with a list the caller supplies.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Upcoming (or ongoing) appointments.
 */
public class UpcomingAppointmentResponse {
    @SerializedName("appointments")
    @Expose
    private List<Appointment> appointments;

    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        this.appointments = appointments;
    }
}
