/*
 * Gson model of two guest switches kept as boxed Booleans. A missing key gives null, and callers
 * must check for it before unboxing.
 */
package com.cytevik.customer.models.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Guest section of the organisation settings.
 */
public class GuestSetting {
    @SerializedName("enable_self_check_in")
    @Expose
    private Boolean enableSelfCheckIn;
    @SerializedName("enable_self_pay")
    @Expose
    private Boolean enableSelfPay;

    public Boolean getEnableSelfCheckIn() {
        return enableSelfCheckIn;
    }

    public Boolean getEnableSelfPay() {
        return enableSelfPay;
    }

    /**
     * Prints null fields as the word null, so a missing setting stays distinguishable from false.
     */
    @Override
    public String toString() {
        return "GuestSetting{" +
                "enableSelfCheckIn=" + enableSelfCheckIn +
                ", enableSelfPay=" + enableSelfPay +
                '}';
    }
}
