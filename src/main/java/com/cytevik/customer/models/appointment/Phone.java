/*
 * Both parts are kept as strings exactly as sent, with no formatting or checks. The class is
 * Serializable so it can be stored along with the Center that holds it.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A phone number.
 */
public class Phone implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("country_id")
    @Expose
    private String countryId;

    public String getNumber() {
        return number;
    }

    public String getCountryId() {
        return countryId;
    }
}
