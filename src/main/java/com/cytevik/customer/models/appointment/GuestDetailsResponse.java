/*
 * Wraps the guest object of the reply; getGuest returns null when the key is missing.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the guest details request.
 */
public class GuestDetailsResponse {
    @SerializedName("guest")
    @Expose
    private Guest guest;

    public Guest getGuest() {
        return guest;
    }
}
