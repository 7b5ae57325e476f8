/*
 * Holds the id and prerequisite settings of a service variant as Gson reads them. Setters cover
 * the prerequisite fields only, and id has no setter.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A service variant. Its JSON names are those of Service (see Service).
 */
public class Variant {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("enforce_pre_requisites")
    @Expose
    private boolean enforcePreRequisites;
    /**
     * Written by setClubPreRequisites but with no getter in this class, so it is reached through
     * serialization, as in the round trip to Service.
     */
    @SerializedName("club_pre_requisites")
    @Expose
    private boolean clubPreRequisites;
    /**
     * Primitive int, so 0 when the key is missing, whereas ServicePreRequisite.validityDays is
     * boxed and stays null.
     */
    @SerializedName("pre_requisite_validity_days")
    @Expose
    private int preRequisiteValidityDays;
    @SerializedName("prerequisites")
    @Expose
    private List<ServicePreRequisite> prerequisites;

    public String getId() {
        return id;
    }

    public boolean isEnforcePreRequisites() {
        return enforcePreRequisites;
    }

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

    /**
     * Stores the caller's list as given, so later changes to that list show through this object.
     */
    public void setPrerequisites(List<ServicePreRequisite> prerequisites) {
        this.prerequisites = prerequisites;
    }
}
