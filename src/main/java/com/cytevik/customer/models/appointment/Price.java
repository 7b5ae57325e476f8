/*
 * Holds only the sales amount, as a double. A missing key reads as 0.0, which looks the same as a
 * service that costs nothing.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Price of a service.
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("sales")
    @Expose
    private double sales;

    public double getSales() {
        return sales;
    }
}
