/*
 * Gson model with a single id read from the "id" key. getId returns null when the key is absent.
 */
package com.cytevik.customer.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The guest as an employee record (used for queue wait times).
 */
public class GuestEmployee {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
