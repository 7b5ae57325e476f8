/*
 * Gson model of a card's expiry, stored as separate year and month Integers. Both are null when
 * absent, and no range checks are made here.
 */
package com.cytevik.customer.models.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card.
 */
public class PaymentAccount {
    @SerializedName("expiration_year")
    @Expose
    private Integer expirationYear;
    @SerializedName("expiration_month")
    @Expose
    private Integer expirationMonth;

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }
}
