/*
 * Holds two center settings, read by Gson and with no setters. It is Serializable so it can be
 * stored inside Center.
 */
package com.cytevik.customer.models.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Additional settings of a center.
 */
public class AdditionalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Boolean, null when the key is absent, so unboxing getCollectFeedback without a check
     * can throw.
     */
    @SerializedName("collect_feedback")
    @Expose
    private Boolean collectFeedback;
    /** Minutes before the start within which cancelling costs a fee (and rescheduling is refused). */
    @SerializedName("cancellation_fee_duration")
    @Expose
    private int cancellationFeeDuration;

    public Boolean getCollectFeedback() {
        return collectFeedback;
    }

    public int getCancellationFeeDuration() {
        return cancellationFeeDuration;
    }
}
