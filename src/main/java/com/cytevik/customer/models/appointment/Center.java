/*
 * Describes the center where an appointment takes place, as Gson reads it from the appointment
 * JSON: where it is, its time zone, which self-service features it allows, and how to reach it.
 * The values are read-only through getters. The class is Serializable together with its nested
 * types, one of which, AdditionalInfo, comes from the center package.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cytevik.customer.models.center.AdditionalInfo;
import java.io.Serializable;

/**
 * The center of an appointment.
 */
public class Center implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("city")
    @Expose
    private String city;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0 and cannot be told apart from a real
     * zero latitude or longitude.
     */
    @SerializedName("geo_latitude")
    @Expose
    private double geoLatitude;
    @SerializedName("geo_longitude")
    @Expose
    private double geoLongitude;
    @SerializedName("time_zone")
    @Expose
    private CenterTimeZone timeZone;
    @SerializedName("additional_info")
    @Expose
    private AdditionalInfo additionalInfo;
    /** Minutes before the start from which self check-in is allowed. */
    @SerializedName("allow_self_checkin_before")
    @Expose
    private Integer allowSelfCheckinBefore;
    /** Radius around the center within which self check-in is allowed. */
    @SerializedName("allow_self_checkin_within_radius")
    @Expose
    private Integer allowSelfCheckinWithinRadius;
    /**
     * Primitive flags are false when their key is missing, so self check-in, auto pay and self pay
     * stay off unless the server sends true.
     */
    @SerializedName("self_check_in_enable")
    @Expose
    private boolean selfCheckInEnable;
    @SerializedName("auto_pay_enable")
    @Expose
    private boolean autoPayEnable;
    @SerializedName("self_pay_enable")
    @Expose
    private boolean selfPayEnable;
    @SerializedName("phone1")
    @Expose
    private Phone phone1;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public double getGeoLatitude() {
        return geoLatitude;
    }

    public double getGeoLongitude() {
        return geoLongitude;
    }

    public CenterTimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Null when the key was absent. The boxed type keeps "not set" distinct from 0, so check it
     * before unboxing; the same holds for getAllowSelfCheckinWithinRadius.
     */
    public Integer getAllowSelfCheckinBefore() {
        return allowSelfCheckinBefore;
    }

    public Integer getAllowSelfCheckinWithinRadius() {
        return allowSelfCheckinWithinRadius;
    }

    public boolean isSelfCheckInEnable() {
        return selfCheckInEnable;
    }

    public boolean isAutoPayEnable() {
        return autoPayEnable;
    }

    public boolean isSelfPayEnable() {
        return selfPayEnable;
    }

    public Phone getPhone1() {
        return phone1;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }
}
