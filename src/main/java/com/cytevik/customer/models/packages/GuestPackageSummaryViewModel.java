/*
 * Same shape as GuestPackageDetailsViewModel: nested start and end dates plus expiration days. The
 * boxed Integer stays null when its key is missing.
 */
package com.cytevik.customer.models.packages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Summary of a guest's package.
 */
public class GuestPackageSummaryViewModel {
    @SerializedName("date")
    @Expose
    private GuestPackageDatesViewModel date;
    @SerializedName("expiration_days")
    @Expose
    private Integer expirationDays;

    public GuestPackageDatesViewModel getDate() {
        return date;
    }

    public Integer getExpirationDays() {
        return expirationDays;
    }
}
