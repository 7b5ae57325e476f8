/*
 * Write-only Gson request body. Callers fill a time window, the guest id, a flag for including
 * guest information and the user's coordinates through setters, then the whole object is
 * serialized. There are no getters and nothing is checked, so any field left unset goes out at its
 * default.
 */
package com.cytevik.customer.models.queue.waittime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * Request for today's queue wait times.
 */
public class GetWaitTimeForQueueRequest {
    /**
     * Dates are written in the serializing Gson instance's date format. Unset dates are null and
     * are left out unless that instance serializes nulls.
     */
    @SerializedName("start_time")
    @Expose
    private Date startTime;
    @SerializedName("end_time")
    @Expose
    private Date endTime;
    @SerializedName("show_guest_information")
    @Expose
    private boolean showGuestInformation;
    @SerializedName("guest_id")
    @Expose
    private String guestId;
    /**
     * The coordinates are primitive doubles, so values never set are sent as 0.0 rather than
     * omitted.
     */
    @SerializedName("user_geo_latitude")
    @Expose
    private double userGeoLatitude;
    @SerializedName("user_geo_longitude")
    @Expose
    private double userGeoLongitude;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setShowGuestInformation(boolean showGuestInformation) {
        this.showGuestInformation = showGuestInformation;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public void setUserGeoLatitude(double userGeoLatitude) {
        this.userGeoLatitude = userGeoLatitude;
    }

    public void setUserGeoLongitude(double userGeoLongitude) {
        this.userGeoLongitude = userGeoLongitude;
    }
}
