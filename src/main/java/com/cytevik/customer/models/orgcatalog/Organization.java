/*
 * Gson model of the organisation: its name, two default center ids (one general and one for gift
 * cards) and an optional banner parsed as AnnouncementBanner. All values are read through getters
 * with no defaults.
 */
package com.cytevik.customer.models.orgcatalog;

import com.cytevik.customer.models.appointment.AnnouncementBanner;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation.
 */
public class Organization {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("default_center_id")
    @Expose
    private String defaultCenterId;
    /**
     * Kept separate from defaultCenterId, so the two can name different centers. Both are null
     * when their keys are absent.
     */
    @SerializedName("default_gift_card_center_id")
    @Expose
    private String defaultGiftCardCenterId;
    @SerializedName("announcement_banner")
    @Expose
    private AnnouncementBanner announcementBanner;

    public String getName() {
        return name;
    }

    public String getDefaultCenterId() {
        return defaultCenterId;
    }

    public String getDefaultGiftCardCenterId() {
        return defaultGiftCardCenterId;
    }

    public AnnouncementBanner getAnnouncementBanner() {
        return announcementBanner;
    }
}
