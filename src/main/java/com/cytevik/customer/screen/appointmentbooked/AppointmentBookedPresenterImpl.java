/*
 * Each answer goes through ViewAnswer, which turns loading off and drops the answer once onDestroy
 * has cleared the view. Invoice and variant requests parse error bodies into their normal types
 * and deliver them as results. All other failures end in onNoData. The appointment-group and
 * variant requests never turn loading on, yet their answers still turn it off.
 */
package com.cytevik.customer.screen.appointmentbooked;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.models.AppointmentStatusRequest;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.AppointmentStatusResponse;
import com.cytevik.customer.models.appointment.InvoiceResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;

/**
 * Loads and changes the guest's upcoming and ongoing appointments through the backend. Answers
 * arriving after onDestroy are dropped.
 */
public class AppointmentBookedPresenterImpl implements AppointmentBookedContract.Presenter {

    /**
     * Not final because onDestroy sets it to null and every answer checks it again. Methods that
     * call setLoading first must not run after onDestroy, since view is then null.
     */
    private AppointmentBookedContract.View view;

    public AppointmentBookedPresenterImpl(AppointmentBookedContract.View view) {
        this.view = view;
    }

    /** Ends the view's loading and delivers the answer while a view is attached. */
    private abstract class ViewAnswer<T> implements ApiClient.Answer<T> {
        /**
         * Final so every subclass keeps the null check. Error paths that recover call onResult to
         * get the same handling.
         */
        @Override
        public final void onResult(T body) {
            if (view != null) {
                view.setLoading(false);
                deliver(body);
            }
        }

        @Override
        public void onError(String message, String errorJson) {
            if (view != null) {
                view.setLoading(false);
                view.onNoData();
            }
        }

        /**
         * Runs only while a view is attached, so implementations can use view without checking it.
         */
        abstract void deliver(T body);
    }

    /** Invoice answers: an error body is delivered too, since the views read its error. */
    private ViewAnswer<InvoiceResponse> invoiceAnswer(final boolean invoice) {
        return new ViewAnswer<InvoiceResponse>() {
            @Override
            void deliver(InvoiceResponse body) {
                // true comes from fetchInvoice and goes to onInvoiceResponse. false comes from
                // group loads and goes to onInvoiceLoaded.
                if (invoice) {
                    view.onInvoiceResponse(body);
                } else {
                    view.onInvoiceLoaded(body);
                }
            }

            @Override
            public void onError(String message, String errorJson) {
                // An error body that parses is treated as a normal result: loading is turned off
                // and the body reaches the view. Only when parsing gives null does this fall back
                // to onNoData.
                InvoiceResponse body = ApiClient.parse(errorJson, InvoiceResponse.class);
                if (body != null) {
                    onResult(body);
                } else {
                    super.onError(message, errorJson);
                }
            }
        };
    }

    @Override
    public void fetchUpcomingAppointments() {
        view.setLoading(true);
        ApiClient.enqueue(ApiClient.get().getUpcomingAppointments(ApiClient.guestId(), null, null),
                new ViewAnswer<UpcomingAppointmentResponse>() {
                    @Override
                    void deliver(UpcomingAppointmentResponse body) {
                        view.onAppointmentsLoaded(body);
                    }
                });
    }

    @Override
    public void fetchOngoingAppointments() {
        view.setLoading(true);
        // Uses the same appointments call as the past list, with "ongoing" in place of "past" and
        // no page or size. The answer reaches the view through onPastAppointmentsLoaded.
        ApiClient.enqueue(ApiClient.get().getAppointments(ApiClient.guestId(), "ongoing", null, null),
                new ViewAnswer<PastAppointmentResponse>() {
                    @Override
                    void deliver(PastAppointmentResponse body) {
                        view.onPastAppointmentsLoaded(body);
                    }
                });
    }

    /** May be called off the main thread; the answer arrives on the main thread. */
    @Override
    public void loadAppointmentGroup(String appointmentGroupId) {
        // Does not turn loading on, yet the answer still calls setLoading(false) through
        // ViewAnswer.
        ApiClient.enqueue(ApiClient.get().getAppointmentGroup(appointmentGroupId), invoiceAnswer(false));
    }

    /** The id is a geofence's request id: the appointment group id. */
    @Override
    public void loadAppointment(String appointmentGroupId) {
        // Only forwards, so both entry points share one request and one answer path.
        loadAppointmentGroup(appointmentGroupId);
    }

    @Override
    public void fetchInvoice(String invoiceId) {
        view.setLoading(true);
        ApiClient.enqueue(ApiClient.get().getInvoice(invoiceId), invoiceAnswer(true));
    }

    @Override
    public void fetchServiceVariants(String serviceId, String centerId, String therapistId, final AppointmentService appointmentService) {
        // Any error body that parses is delivered here. AppointmentBookedPresenter's version also
        // requires the body to carry an error.
        ApiClient.enqueue(ApiClient.get().getServiceVariants(centerId, serviceId, therapistId),
                new ViewAnswer<ServiceVariantListingResponse>() {
                    @Override
                    void deliver(ServiceVariantListingResponse body) {
                        view.onServiceVariantLoaded(body, appointmentService);
                    }

                    @Override
                    public void onError(String message, String errorJson) {
                        ServiceVariantListingResponse body = ApiClient.parse(errorJson, ServiceVariantListingResponse.class);
                        if (body != null) {
                            onResult(body);
                        } else {
                            super.onError(message, errorJson);
                        }
                    }
                });
    }

    @Override
    public void updateAppointmentStatus(String appointmentGroupId, AppointmentStatusRequest request) {
        view.setLoading(true);
        ApiClient.enqueue(ApiClient.get().updateAppointmentStatus(appointmentGroupId, request),
                new ViewAnswer<AppointmentStatusResponse>() {
                    @Override
                    void deliver(AppointmentStatusResponse body) {
                        view.onAppointmentStatusUpdated(body);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops delivery of answers still in flight; the requests themselves are not cancelled.
        view = null;
    }
}
