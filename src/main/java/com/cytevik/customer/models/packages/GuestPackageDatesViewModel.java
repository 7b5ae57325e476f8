/*
 * Gson model with a package's start and end as java.util.Date. How the JSON strings become dates
 * depends on the date format of the Gson instance that parses them.
 */
package com.cytevik.customer.models.packages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * Start and end of a guest's package.
 */
public class GuestPackageDatesViewModel {
    @SerializedName("start")
    @Expose
    private Date start;
    @SerializedName("end")
    @Expose
    private Date end;

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
