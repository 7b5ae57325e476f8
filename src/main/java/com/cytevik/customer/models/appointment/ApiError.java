/*
 * Gson model of an error that is also Serializable, so it can be placed in a Bundle or Intent;
 * statusCode is boxed and stays null when the JSON has none.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Error part of an API answer.
 */
public class ApiError implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status_code")
    @Expose
    private Integer statusCode;

    public String getMessage() {
        return message;
    }

    public Integer getStatusCode() {
        return statusCode;
    }
}
