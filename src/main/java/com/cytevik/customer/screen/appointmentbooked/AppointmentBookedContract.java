/*
 * Each Presenter request ends in one or more View calls. setLoading wraps the requests that show
 * progress, and onNoData reports a failed load. After the presenter's onDestroy, no further View
 * calls arrive, so that method ties the presenter's lifetime to the view.
 */
package com.cytevik.customer.screen.appointmentbooked;

import com.cytevik.customer.models.AppointmentStatusRequest;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.AppointmentStatusResponse;
import com.cytevik.customer.models.appointment.InvoiceResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;

/**
 * A guest's booked appointments: the view that shows them and the presenter that loads and
 * changes them through the backend.
 */
public interface AppointmentBookedContract {

    interface View {
        void onAppointmentsLoaded(UpcomingAppointmentResponse response);

        void onServiceVariantLoaded(ServiceVariantListingResponse response, AppointmentService appointmentService);

        void onNoData();

        void setLoading(boolean isLoading);

        void onAppointmentStatusUpdated(AppointmentStatusResponse response);

        void onPastAppointmentsLoaded(PastAppointmentResponse response);

        void onInvoiceLoaded(InvoiceResponse response);

        /**
         * Answers a direct invoice fetch, while onInvoiceLoaded answers appointment-group loads.
         * In the implementation both can carry a parsed error body instead of data.
         */
        void onInvoiceResponse(InvoiceResponse response);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void fetchUpcomingAppointments();

        void fetchOngoingAppointments();

        void loadAppointmentGroup(String appointmentGroupId);

        /** The appointment of that appointment group, answered through onInvoiceLoaded. */
        void loadAppointment(String appointmentGroupId);

        void fetchInvoice(String invoiceId);

        /**
         * appointmentService is passed back unchanged with the variants, so the view knows which
         * service they belong to.
         */
        void fetchServiceVariants(String serviceId, String centerId, String therapistId, AppointmentService appointmentService);

        void updateAppointmentStatus(String appointmentGroupId, AppointmentStatusRequest request);

        /**
         * Clears the presenter's view reference, so answers still in flight are dropped. The view
         * should call it when it goes away.
         */
        void onDestroy();
    }
}
