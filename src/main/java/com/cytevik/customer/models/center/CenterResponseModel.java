/*
 * Gson model of the organisation's centers, split into two lists read through getters. Either list
 * is null when its JSON key is absent.
 */
package com.cytevik.customer.models.center;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The centers of the organisation.
 */
public class CenterResponseModel {
    @SerializedName("centers")
    @Expose
    private List<CenterNew> centers;
    /**
     * Filled only from the "requested_centers" key and kept apart from centers.
     */
    @SerializedName("requested_centers")
    @Expose
    private List<CenterNew> requestedCenters;

    public List<CenterNew> getCenters() {
        return centers;
    }

    public List<CenterNew> getRequestedCenters() {
        return requestedCenters;
    }
}
