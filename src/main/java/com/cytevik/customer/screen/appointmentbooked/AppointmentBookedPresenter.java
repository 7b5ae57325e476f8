/*
 * Paging state lives in the shared static AppFlags.pageNumber, not in this object, and every
 * answer goes to a PastAppointmentCallback. The empty-list check treats page 1 as the first page,
 * so that counter must be 1 when a fresh list starts. Rebook variants follow a separate path that
 * only clears the rebook loader.
 */
package com.cytevik.customer.screen.appointmentbooked;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.utils.AppFlags;

/**
 * Loads the guest's past appointments page by page (page AppFlags.pageNumber, advanced after each
 * non-empty page) and the variants needed to rebook one of them.
 */
public class AppointmentBookedPresenter {

    /**
     * Sent with every request but never compared with the page's length. A short final page still
     * advances the page number, and the next call then returns empty.
     */
    private static final int PAGE_SIZE = 10;

    private final PastAppointmentView.PastAppointmentCallback view;

    public AppointmentBookedPresenter(PastAppointmentView.PastAppointmentCallback view) {
        this.view = view;
    }

    public void loadAppointments() {
        // Captured once, so the answer is judged against the page that was requested even if
        // AppFlags.pageNumber changes while the call runs.
        final int page = AppFlags.pageNumber;
        view.setLoading(true);
        ApiClient.enqueue(ApiClient.get().getAppointments(ApiClient.guestId(), "past", page, PAGE_SIZE),
                new ApiClient.Answer<PastAppointmentResponse>() {
                    @Override
                    public void onResult(PastAppointmentResponse body) {
                        view.setLoading(false);
                        boolean empty = body.getAppointments() == null || body.getAppointments().isEmpty();
                        // Three cases: an empty page 1 shows no data. An empty page 3 is still
                        // passed to the view, and the counter stays at 3. A page 3 with items
                        // moves the next request to page 4.
                        if (empty && page == 1) {
                            view.showNoData();
                            return;
                        }
                        if (!empty) {
                            AppFlags.pageNumber = page + 1;
                        }
                        view.onAppointmentsLoaded(body);
                    }

                    @Override
                    public void onError(String message, String errorJson) {
                        view.setLoading(false);
                        // Failures after the first page only end the loader, so the list already
                        // shown stays as it is.
                        if (page == 1) {
                            view.showNoData();
                        }
                    }
                });
    }

    /**
     * Only ever clears the rebook loader, so turning it on is left to the caller. The appointment
     * and position are passed back unchanged.
     */
    public void fetchServiceVariants(String serviceId, String centerId, String therapistId, final Appointment appointment, final int position) {
        ApiClient.enqueue(ApiClient.get().getServiceVariants(centerId, serviceId, therapistId),
                new ApiClient.Answer<ServiceVariantListingResponse>() {
                    @Override
                    public void onResult(ServiceVariantListingResponse body) {
                        view.setRebookLoading(false);
                        view.onServiceVariantLoaded(body, appointment, position);
                    }

                    @Override
                    public void onError(String message, String errorJson) {
                        // The error body is parsed into the same type and delivered only if it
                        // carries an error, so the view receives the backend's error. An
                        // unparsable body, or one without an error, ends silently.
                        ServiceVariantListingResponse body = ApiClient.parse(errorJson, ServiceVariantListingResponse.class);
                        view.setRebookLoading(false);
                        if (body != null && body.getError() != null) {
                            view.onServiceVariantLoaded(body, appointment, position);
                        }
                    }
                });
    }
}
