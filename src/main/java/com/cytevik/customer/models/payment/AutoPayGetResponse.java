/*
 * Gson model of the guest's autopay state: the preferred payment account and whether autopay is
 * on. A missing flag reads as false.
 */
package com.cytevik.customer.models.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The guest's autopay status.
 */
public class AutoPayGetResponse {
    @SerializedName("prefered_payment_account")
    @Expose
    private String preferedPaymentAccount;
    /**
     * The field's own name only affects the getter, getIsAutopayEnabled. Parsing follows the
     * serialized name.
     */
    @SerializedName("is_autopay_enabled")
    @Expose
    private boolean isAutopayEnabled;

    public String getPreferedPaymentAccount() {
        return preferedPaymentAccount;
    }

    public boolean getIsAutopayEnabled() {
        return isAutopayEnabled;
    }
}
