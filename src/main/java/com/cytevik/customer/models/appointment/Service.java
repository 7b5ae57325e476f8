/*
 * Holds a service as booked, read by Gson from JSON. Setters cover only the prerequisite and
 * frequency fields, so those are the only parts code can change after reading. The class is
 * Serializable together with its Price and ServicePreRequisite list.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A catalog service as booked. Its JSON names match Variant's, so a Gson round trip turns one
 * into the other.
 */
public class Service implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * In a Gson round trip to Variant, only id, the two prerequisite flags, the validity days and
     * the prerequisites list carry over. On the way back, every other field returns as null, false
     * or 0.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("parent_service_id")
    @Expose
    private String parentServiceId;
    /**
     * hasVariant and variant are separate flags, read from "has_variant" and "is_variant". A
     * missing key leaves either one false.
     */
    @SerializedName("has_variant")
    @Expose
    private boolean hasVariant;
    @SerializedName("is_variant")
    @Expose
    private boolean variant;
    @SerializedName("enforce_pre_requisites")
    @Expose
    private boolean enforcePreRequisites;
    @SerializedName("club_pre_requisites")
    @Expose
    private boolean clubPreRequisites;
    /**
     * Primitive int, so 0 when the key is missing; catalogServiceFrequency and duration are boxed
     * and stay null instead.
     */
    @SerializedName("pre_requisite_validity_days")
    @Expose
    private int preRequisiteValidityDays;
    @SerializedName("prerequisites")
    @Expose
    private List<ServicePreRequisite> prerequisites;
    @SerializedName("catalog_service_frequency")
    @Expose
    private Integer catalogServiceFrequency;
    @SerializedName("enable_catalog_service_frequency")
    @Expose
    private boolean enableCatalogServiceFrequency;
    @SerializedName("price")
    @Expose
    private Price price;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("validity_days")
    @Expose
    private int validityDays;
    @SerializedName("is_tips_enabled_for_service")
    @Expose
    private boolean tipsEnabledForService;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getParentServiceId() {
        return parentServiceId;
    }

    public boolean getHasVariant() {
        return hasVariant;
    }

    public boolean isVariant() {
        return variant;
    }

    public boolean isEnforcePreRequisites() {
        return enforcePreRequisites;
    }

    /**
     * Variant has the same prerequisite setters, so the same settings can be written to either
     * type.
     */
    public void setEnforcePreRequisites(boolean enforcePreRequisites) {
        this.enforcePreRequisites = enforcePreRequisites;
    }

    public void setClubPreRequisites(boolean clubPreRequisites) {
        this.clubPreRequisites = clubPreRequisites;
    }

    public int getPreRequisiteValidityDays() {
        return preRequisiteValidityDays;
    }

    public void setPreRequisiteValidityDays(int preRequisiteValidityDays) {
        this.preRequisiteValidityDays = preRequisiteValidityDays;
    }

    public List<ServicePreRequisite> getPrerequisites() {
        return prerequisites;
    }

    public void setPrerequisites(List<ServicePreRequisite> prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setCatalogServiceFrequency(Integer catalogServiceFrequency) {
        this.catalogServiceFrequency = catalogServiceFrequency;
    }

    public void setEnableCatalogServiceFrequency(boolean enableCatalogServiceFrequency) {
        this.enableCatalogServiceFrequency = enableCatalogServiceFrequency;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Boxed, so null when the key is absent; unboxing without a check throws NullPointerException.
     */
    public Integer getDuration() {
        return duration;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public boolean isTipsEnabledForService() {
        return tipsEnabledForService;
    }
}
