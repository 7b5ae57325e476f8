/*
 * Gson request body of three boxed flags, each set by the constructor or by its own setter.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request to update the guest's configuration. A null field is left unchanged.
 */
public class GuestUpdateConfigurationDetailsRequest {
    @SerializedName("accepted_tand_c")
    @Expose
    private Boolean acceptedTandC;
    @SerializedName("enable_self_pay")
    @Expose
    private Boolean enableSelfPay;
    @SerializedName("enable_self_check_in")
    @Expose
    private Boolean enableSelfCheckIn;

    /**
     * Arguments come in field order: terms, self-pay, self check-in. All three are Boolean, so a
     * swapped pair still compiles. Gson skips null fields by default; for example, (null, true,
     * null) sends only enable_self_pay.
     */
    public GuestUpdateConfigurationDetailsRequest(Boolean acceptedTandC, Boolean enableSelfPay, Boolean enableSelfCheckIn) {
        this.acceptedTandC = acceptedTandC;
        this.enableSelfPay = enableSelfPay;
        this.enableSelfCheckIn = enableSelfCheckIn;
    }

    public Boolean getAcceptedTandC() {
        return acceptedTandC;
    }

    public void setAcceptedTandC(Boolean acceptedTandC) {
        this.acceptedTandC = acceptedTandC;
    }

    public Boolean getEnableSelfPay() {
        return enableSelfPay;
    }

    public void setEnableSelfPay(Boolean enableSelfPay) {
        this.enableSelfPay = enableSelfPay;
    }

    public Boolean getEnableSelfCheckIn() {
        return enableSelfCheckIn;
    }

    public void setEnableSelfCheckIn(Boolean enableSelfCheckIn) {
        this.enableSelfCheckIn = enableSelfCheckIn;
    }
}
