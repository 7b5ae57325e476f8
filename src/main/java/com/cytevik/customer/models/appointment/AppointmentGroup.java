/*
 * Holds one appointment group as an invoice reply carries it inside InvoiceResponse. Gson fills
 * the private fields by reflection from the snake_case keys, and the object can travel by Java
 * serialization. With no accessors, its values are reached only by reflection.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The appointment of an invoice. It has the JSON fields of Appointment, so
 * AppUtils.toAppointment can copy it into an Appointment with a Gson round trip.
 */
public class AppointmentGroup implements Serializable {
    /**
     * Kept fixed so that Java serialization still accepts stored instances after fields are added;
     * a field missing from the stream takes its default value.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("appointment_group_id")
    @Expose
    private String appointmentGroupId;
    @SerializedName("invoice_id")
    @Expose
    private String invoiceId;
    @SerializedName("invoice_status")
    @Expose
    private Integer invoiceStatus;
    /**
     * Primitive, so a missing key gives 0 guests, not null; invoiceStatus is boxed and stays null
     * instead.
     */
    @SerializedName("no_of_guests")
    @Expose
    private int noOfGuests;
    @SerializedName("feedback_submitted")
    @Expose
    private boolean feedbackSubmitted;
    @SerializedName("feedback_expired")
    @Expose
    private boolean feedbackExpired;
    @SerializedName("center")
    @Expose
    private Center center;
    @SerializedName("guest")
    @Expose
    private Guest guest;
    @SerializedName("appointment_services")
    @Expose
    private List<AppointmentService> appointmentServices;
    /** The forms as sent (maps keep this Serializable); AppUtils.toAppointment reads them as DigitalFormModel. */
    @SerializedName("forms")
    @Expose
    private List<Map<String, Object>> forms;
}
