/*
 * Wraps the invoice returned by checkout; getInvoice is null if the reply lacks that key.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the checkout request.
 */
public class CheckoutResponseModel {
    @SerializedName("invoice")
    @Expose
    private Invoice invoice;

    public Invoice getInvoice() {
        return invoice;
    }
}
