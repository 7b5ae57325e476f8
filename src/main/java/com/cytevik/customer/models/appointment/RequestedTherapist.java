/*
 * Describes a requested therapist, either read by Gson from JSON or built by hand through the
 * setters, which cover id, name, display name and gender. Several name forms are kept side by side
 * as sent; nothing here derives one from another.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The therapist (or gender placeholder) requested for a service.
 */
public class RequestedTherapist implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    /** A Gender value. */
    @SerializedName("gender")
    @Expose
    private int gender;

    /**
     * Null for a therapist built by hand until setId is called.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * The field is a primitive int, so a therapist built without this call, or read without the
     * key, has gender 0.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }
}
