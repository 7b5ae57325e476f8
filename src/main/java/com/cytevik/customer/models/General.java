/*
 * Gson model of one primitive flag, so a missing enable_self_pay key reads false; toString prints
 * only that flag.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * General section of the organisation settings.
 */
public class General {
    @SerializedName("enable_self_pay")
    @Expose
    private boolean enableSelfPay;

    public boolean getEnableSelfPay() {
        return enableSelfPay;
    }

    @Override
    public String toString() {
        return "General{" +
                "enableSelfPay=" + enableSelfPay +
                '}';
    }
}
