/*
 * Gson model of one schedule entry, either a class or a workshop, read from the server's JSON.
 * Each exposed field maps to the snake_case key in its annotation and is read only through a
 * getter. The boxed Boolean and Integer fields stay null when the JSON has no such key, so callers
 * must check them before unboxing. substituteInstructor is a primitive, so a missing key reads
 * false. expanded is the only writable state.
 */
package com.cytevik.customer.fitnessmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A class or workshop of the schedule.
 */
public class SessionItem {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("visible")
    @Expose
    private Boolean visible;
    /**
     * Start and end times are kept as the server's text, with no parsing here.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("instructor")
    @Expose
    private Instructor instructor;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("is_substitute_instructor")
    @Expose
    private boolean substituteInstructor;
    @SerializedName("show_cancel")
    @Expose
    private Boolean showCancel;
    /** Row state of the schedule list; transient, so neither Gson nor serialisation keeps it. */
    private transient boolean expanded;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("bookable")
    @Expose
    private Boolean bookable;
    /**
     * Capacity, waitlist and registration values are passed on as the server sends them and are
     * not interpreted in this class.
     */
    @SerializedName("capacity_status")
    @Expose
    private Integer capacityStatus;
    @SerializedName("waitlist_allowed")
    @Expose
    private Integer waitlistAllowed;
    @SerializedName("slots_left")
    @Expose
    private Integer slotsLeft;
    @SerializedName("registration_status")
    @Expose
    private Integer registrationStatus;
    @SerializedName("waitlist_position")
    @Expose
    private Integer waitlistPosition;

    public String getId() {
        return id;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Instructor getInstructor() {
        return instructor;
    }

    public String getName() {
        return name;
    }

    public boolean isSubstituteInstructor() {
        return substituteInstructor;
    }

    public Boolean getShowCancel() {
        return showCancel;
    }

    /**
     * Because the field is transient, Gson never sets it, so every freshly parsed item starts
     * collapsed.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * This is the model's only setter. The value lasts only as long as this object, so a list
     * loaded again from the server comes back with every row collapsed.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getBookable() {
        return bookable;
    }

    public Integer getCapacityStatus() {
        return capacityStatus;
    }

    public Integer getWaitlistAllowed() {
        return waitlistAllowed;
    }

    public Integer getSlotsLeft() {
        return slotsLeft;
    }

    public Integer getRegistrationStatus() {
        return registrationStatus;
    }

    public Integer getWaitlistPosition() {
        return waitlistPosition;
    }
}
