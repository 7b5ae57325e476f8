/*
 * Wraps a single appointment service under the "appointment_service" key; the getter returns null
 * when the line has no such object.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an invoice: the appointment service it bills.
 */
public class InvoiceService {
    @SerializedName("appointment_service")
    @Expose
    private AppointmentService appointmentService;

    public AppointmentService getAppointmentService() {
        return appointmentService;
    }
}
