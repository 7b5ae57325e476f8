/*
 * Gson model of an appointment that also moves between screens as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, since a Parcel has no
 * keys, and Android rebuilds the object through CREATOR. Nested models travel as Serializable, and
 * the forms travel as a typed list of DigitalFormModel.
 */
package com.cytevik.customer.models.appointment;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * One booked appointment (a group of services at one center).
 * Parcelable for Bundles and Intents; the nested Serializable models are written with writeSerializable.
 */
public class Appointment implements Parcelable {
    @SerializedName("appointment_group_id")
    @Expose
    private String appointmentGroupId;
    @SerializedName("invoice_id")
    @Expose
    private String invoiceId;
    @SerializedName("invoice_status")
    @Expose
    private Integer invoiceStatus;
    @SerializedName("no_of_guests")
    @Expose
    private int noOfGuests;
    @SerializedName("feedback_submitted")
    @Expose
    private boolean feedbackSubmitted;
    @SerializedName("feedback_expired")
    @Expose
    private boolean feedbackExpired;
    @SerializedName("center")
    @Expose
    private Center center;
    @SerializedName("guest")
    @Expose
    private Guest guest;
    @SerializedName("appointment_services")
    @Expose
    private List<AppointmentService> appointmentServices;
    /** Digital forms the guest has to fill for this appointment. */
    @SerializedName("forms")
    @Expose
    private ArrayList<DigitalFormModel> forms;

    /**
     * No-argument constructor, used when building the object without a Parcel.
     */
    public Appointment() {
    }

    @SuppressWarnings("unchecked")
    protected Appointment(Parcel in) {
        // Reads in exactly the order writeToParcel writes. A new field must be added at the same
        // place on both sides, or every later value is read wrongly.
        appointmentGroupId = in.readString();
        invoiceId = in.readString();
        // readValue restores the boxed Integer and keeps null, which readInt could not do.
        invoiceStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        noOfGuests = in.readInt();
        // Booleans travel as the ints 1 and 0, and any non-zero value reads as true.
        feedbackSubmitted = in.readInt() != 0;
        feedbackExpired = in.readInt() != 0;
        center = (Center) in.readSerializable();
        guest = (Guest) in.readSerializable();
        // Cast back to ArrayList because writeToParcel always writes either an ArrayList copy or
        // null.
        appointmentServices = (ArrayList<AppointmentService>) in.readSerializable();
        // Pairs with writeTypedList; a null list written there comes back as null.
        forms = in.createTypedArrayList(DigitalFormModel.CREATOR);
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public String getAppointmentGroupId() {
        return appointmentGroupId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public Integer getInvoiceStatus() {
        return invoiceStatus;
    }

    public int getNoOfGuests() {
        return noOfGuests;
    }

    public boolean getFeedbackSubmitted() {
        return feedbackSubmitted;
    }

    public boolean getFeedbackExpired() {
        return feedbackExpired;
    }

    public Center getCenter() {
        return center;
    }

    public Guest getGuest() {
        return guest;
    }

    public List<AppointmentService> getAppointmentServices() {
        return appointmentServices;
    }

    public ArrayList<DigitalFormModel> getForms() {
        return forms;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the answer is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentGroupId);
        dest.writeString(invoiceId);
        dest.writeValue(invoiceStatus);
        dest.writeInt(noOfGuests);
        dest.writeInt(feedbackSubmitted ? 1 : 0);
        dest.writeInt(feedbackExpired ? 1 : 0);
        dest.writeSerializable(center);
        dest.writeSerializable(guest);
        // Copied into an ArrayList, which is Serializable, whatever List implementation the field
        // holds; null stays null.
        dest.writeSerializable(appointmentServices == null ? null : new ArrayList<>(appointmentServices));
        dest.writeTypedList(forms);
    }
}
