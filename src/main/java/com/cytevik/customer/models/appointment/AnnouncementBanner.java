/*
 * Gson model of a banner. The primitive flag reads false when is_enabled is missing, and the title
 * and body stay null when absent.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Announcement shown on the home screen.
 */
public class AnnouncementBanner {
    @SerializedName("is_enabled")
    @Expose
    private boolean enabled;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("body")
    @Expose
    private String body;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
