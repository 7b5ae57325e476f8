/*
 * Gson model holding one flag. It is boxed, so getEnableFeedback returns null when the JSON has no
 * enable_feedback key.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Feedback section of the organisation settings.
 */
public class FeedbackSettings {
    @SerializedName("enable_feedback")
    @Expose
    private Boolean enableFeedback;

    public Boolean getEnableFeedback() {
        return enableFeedback;
    }
}
