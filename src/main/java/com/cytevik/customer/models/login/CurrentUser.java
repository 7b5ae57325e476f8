/*
 * Gson model that holds only the user's center id, read from the "center_id" key. It is null when
 * the key is absent.
 */
package com.cytevik.customer.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user.
 */
public class CurrentUser {
    @SerializedName("center_id")
    @Expose
    private String centerId;

    public String getCenterId() {
        return centerId;
    }
}
