/*
 * Describes one prerequisite service by id, with its validity days and whether it is currently
 * met, as Gson reads it. validityDays is boxed and is null when absent.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A service that has to be done before another one.
 */
public class ServicePreRequisite implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("validity_days")
    @Expose
    private Integer validityDays;
    @SerializedName("is_prerequisite_valid")
    @Expose
    private boolean prerequisiteValid;

    public String getId() {
        return id;
    }

    public Integer getValidityDays() {
        return validityDays;
    }

    public boolean isPrerequisiteValid() {
        return prerequisiteValid;
    }

    /**
     * Overwrites the flag read from "is_prerequisite_valid"; after this call the JSON value is
     * gone.
     */
    public void setPrerequisiteValid(boolean prerequisiteValid) {
        this.prerequisiteValid = prerequisiteValid;
    }
}
