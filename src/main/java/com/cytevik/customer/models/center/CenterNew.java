/*
 * Describes a center with its names, extra settings and location. Gson reads it, and setters can
 * change every field except displayName. Unlike the appointment package's Center, it is not
 * Serializable, and its coordinates sit in a CenterLocation rather than in plain doubles.
 */
package com.cytevik.customer.models.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A center of the organisation as the center list and catalog give it.
 */
public class CenterNew {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("additional_info")
    @Expose
    private AdditionalInfo additionalInfo;
    @SerializedName("location")
    @Expose
    private CenterLocation location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Has no setter, so a center built by hand keeps a null display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public CenterLocation getLocation() {
        return location;
    }

    public void setLocation(CenterLocation location) {
        this.location = location;
    }
}
