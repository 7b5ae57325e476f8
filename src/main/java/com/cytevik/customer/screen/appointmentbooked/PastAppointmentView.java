/*
 * Holds the row-action enum and the callback interface for the past-appointments list; it has no
 * state and no logic of its own.
 */
package com.cytevik.customer.screen.appointmentbooked;

import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;

/**
 * What AppointmentBookedPresenter reports back to the past-appointments list, and the row actions
 * PastAppointmentFragmentAdapter announces.
 */
public class PastAppointmentView {

    /**
     * Passed to AppointmentActionListener.onAppointmentAction before each row button's own
     * callback, one value per button.
     */
    public enum AppointmentAction {REBOOK, FEEDBACK, FORMS}

    public interface PastAppointmentCallback {
        void onAppointmentsLoaded(PastAppointmentResponse response);

        /**
         * position is the index of the service in the appointment's service list.
         */
        void onServiceVariantLoaded(ServiceVariantListingResponse response, Appointment appointment, int position);

        void showNoData();

        void setLoading(boolean isLoading);

        void setRebookLoading(boolean isLoading);
    }
}
