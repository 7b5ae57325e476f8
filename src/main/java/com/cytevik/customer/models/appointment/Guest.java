/*
 * Holds the guest's id, names and membership status as Gson reads them. The values are read-only
 * through getters, and the class is Serializable so it can travel inside an appointment group.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The guest (customer).
 */
public class Guest implements Serializable {
    /**
     * Fixed so that serialized guests still deserialize after fields are added; new fields then
     * take their default values.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("membership_status")
    @Expose
    private String membershipStatus;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** "active" or "expired"; null when the guest has no membership. */
    public String getMembershipStatus() {
        return membershipStatus;
    }
}
