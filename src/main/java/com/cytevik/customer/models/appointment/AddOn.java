/*
 * Gson model of a service add-on, filled mostly through setters; only name and mandatory have
 * getters.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Objects;

/**
 * An add-on of a service. Equal when the ids are equal.
 */
public class AddOn {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private Price price;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("appointment_id")
    @Expose
    private String appointmentId;
    @SerializedName("is_mandatory")
    @Expose
    private boolean mandatory;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Identity rests on the id alone. Two add-ons with the same id but different names or
        // prices are equal, and two with null ids are equal too, since Objects.equals treats two
        // nulls as equal. instanceof rejects null.
        return o instanceof AddOn && Objects.equals(id, ((AddOn) o).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which keeps hashCode consistent with equals in
        // hash sets and maps.
        return Objects.hashCode(id);
    }
}
