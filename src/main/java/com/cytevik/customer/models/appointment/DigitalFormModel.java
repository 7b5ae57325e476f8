/*
 * Holds a form's id, name and two flags. Gson fills it from JSON, and Android passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same order
 * (id, name, service flag, submitted flag), or values land in the wrong fields.
 */
package com.cytevik.customer.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A digital form to be filled for an appointment.
 */
public class DigitalFormModel implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("is_service_form")
    @Expose
    private boolean serviceForm;
    @SerializedName("is_submitted")
    @Expose
    private boolean submitted;

    public DigitalFormModel() {
    }

    protected DigitalFormModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Booleans travel as ints. Any non-zero value reads back as true, matching the 1 or 0 that
        // writeToParcel writes.
        serviceForm = in.readInt() != 0;
        submitted = in.readInt() != 0;
    }

    /**
     * Parcelable requires this exact field name, CREATOR. Android calls it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<DigitalFormModel> CREATOR = new Creator<DigitalFormModel>() {
        @Override
        public DigitalFormModel createFromParcel(Parcel in) {
            return new DigitalFormModel(in);
        }

        @Override
        public DigitalFormModel[] newArray(int size) {
            return new DigitalFormModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isServiceForm() {
        return serviceForm;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(serviceForm ? 1 : 0);
        dest.writeInt(submitted ? 1 : 0);
    }
}
