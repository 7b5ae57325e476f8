/*
 * Gson answer with one boxed flag. getSuccess returns null when the JSON lacks the success key, so
 * callers must not unbox it without a check.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the guest configuration update.
 */
public class GuestUpdateConfigurationDetailsResponse {
    @SerializedName("success")
    @Expose
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
