/*
 * Gson sets whichever of error and service the reply carries and leaves the other null, so callers
 * need to check both before use.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the service-variant request: the service's catalog details or an error.
 */
public class ServiceVariantListingResponse {
    @SerializedName("error")
    @Expose
    private ApiError error;
    @SerializedName("service")
    @Expose
    private ServiceCatDetails service;

    public ApiError getError() {
        return error;
    }

    public ServiceCatDetails getService() {
        return service;
    }
}
