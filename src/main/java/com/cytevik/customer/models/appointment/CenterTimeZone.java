/*
 * Carries only the numeric id of the center's time zone. The Integer is null when the key is
 * absent, and nothing here maps it to a zone.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Time zone of a center, by id.
 */
public class CenterTimeZone implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getId() {
        return id;
    }
}
