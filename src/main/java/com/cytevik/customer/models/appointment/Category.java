/*
 * Holds one catalog category. Only the name is mapped, so Gson ignores any other keys in the
 * category JSON.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A category of the service catalog.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
