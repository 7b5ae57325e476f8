/*
 * Gson wrapper for the Authorization entries under "authorizations". The list is null, not empty,
 * when the key is absent.
 */
package com.cytevik.customer.models.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The guest's autopay authorizations.
 */
public class AuthorizationResponseModel {
    @SerializedName("authorizations")
    @Expose
    private List<Authorization> authorizations;

    public List<Authorization> getAuthorizations() {
        return authorizations;
    }
}
