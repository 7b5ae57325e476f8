/*
 * Gson request body with a single int status. If setStatus is never called, the body carries 0.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request to set the status of an appointment group.
 */
public class AppointmentStatusRequest {
    /** An AppointmentStatus value. */
    @SerializedName("status")
    @Expose
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
