package com.cytevik.customer.models.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Additional settings of a center.
 */
public class AdditionalInfo {
    @SerializedName("collect_feedback")
    @Expose
    private Boolean collectFeedback;
    /** Hours before the start within which cancelling costs a fee. */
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
