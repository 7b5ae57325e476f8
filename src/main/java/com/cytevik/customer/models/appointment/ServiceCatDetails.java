/*
 * Holds a service's or variant's prerequisite rules, frequency settings and add-ons as Gson reads
 * them; only the id can be set. Identity rests on the id alone, so the object works in a HashSet
 * or as a HashMap key only while that id stays put.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Objects;

/**
 * Catalog details of a service or variant. Equal when the ids are equal (used as a map key).
 */
public class ServiceCatDetails {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("is_variant")
    @Expose
    private boolean variant;
    @SerializedName("enforce_pre_requisites")
    @Expose
    private boolean enforcePreRequisites;
    @SerializedName("club_pre_requisites")
    @Expose
    private boolean clubPreRequisites;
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
    @SerializedName("add_ons")
    @Expose
    private List<AddOn> addOns;

    /**
     * Changing the id of an instance already stored as a hash key changes its hash code, and
     * lookups will no longer find it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public boolean isVariant() {
        return variant;
    }

    public boolean isEnforcePreRequisites() {
        return enforcePreRequisites;
    }

    public boolean isClubPreRequisites() {
        return clubPreRequisites;
    }

    public int getPreRequisiteValidityDays() {
        return preRequisiteValidityDays;
    }

    public List<ServicePreRequisite> getPrerequisites() {
        return prerequisites;
    }

    public Integer getCatalogServiceFrequency() {
        return catalogServiceFrequency;
    }

    public boolean isEnableCatalogServiceFrequency() {
        return enableCatalogServiceFrequency;
    }

    public List<AddOn> getAddOns() {
        return addOns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than getClass, so a subclass instance with the same id also
        // counts as equal. Two instances with null ids are equal too, since Objects.equals(null,
        // null) is true.
        return o instanceof ServiceCatDetails && Objects.equals(id, ((ServiceCatDetails) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id always gives the same hash, and a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
