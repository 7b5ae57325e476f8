/*
 * Gson model of one autopay authorization: the amount due as a double and the invoice id it
 * belongs to. A missing amount reads as 0.0, not null.
 */
package com.cytevik.customer.models.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An autopay authorization of an invoice.
 */
public class Authorization {
    @SerializedName("auto_pay_due")
    @Expose
    private double autoPayDue;
    @SerializedName("invoice_id")
    @Expose
    private String invoiceId;

    public double getAutoPayDue() {
        return autoPayDue;
    }

    public String getInvoiceId() {
        return invoiceId;
    }
}
