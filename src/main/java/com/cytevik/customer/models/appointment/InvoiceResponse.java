/*
 * Either part may be null, since Gson sets only the keys the reply actually has. Callers therefore
 * need to check getError and a null group. The class is Serializable, so the group can be stored
 * with Java serialization.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Answer of an invoice request: the invoice's appointment group or an error.
 */
public class InvoiceResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("error")
    @Expose
    private ApiError error;
    @SerializedName("appointment_group")
    @Expose
    private AppointmentGroup appointmentGroup;

    public ApiError getError() {
        return error;
    }

    public AppointmentGroup getAppointmentGroup() {
        return appointmentGroup;
    }
}
