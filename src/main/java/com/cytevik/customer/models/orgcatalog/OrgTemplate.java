/*
 * Gson model of the home-screen template: two URLs and a classes switch, all read through getters.
 */
package com.cytevik.customer.models.orgcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Template of the organisation's home screen. The URLs are empty when the JSON leaves them out.
 */
public class OrgTemplate {
    /**
     * The "" default comes from the field initializer, which runs because Gson builds the object
     * through its no-argument constructor. A key sent as JSON null still replaces it with null.
     */
    @SerializedName("giftcard_url")
    @Expose
    private String giftcardUrl = "";
    @SerializedName("classes_url")
    @Expose
    private String classesUrl = "";
    /** "true" when classes are offered. */
    @SerializedName("classes_enabled")
    @Expose
    private String classesEnabled;

    public String getGiftcardUrl() {
        return giftcardUrl;
    }

    public String getClassesUrl() {
        return classesUrl;
    }

    /**
     * Returns the raw string, so callers must compare text rather than test a boolean. The value
     * is null when the key is absent.
     */
    public String getClassesEnabled() {
        return classesEnabled;
    }
}
