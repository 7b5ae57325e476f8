/*
 * Loads one appointment group by its ID and hands the result to AppointmentNotificationHandler to
 * post a check-in notification. It acts as the View of an AppointmentBookedPresenterImpl.
 * addGeofenceCenter stores the context and starts the load through CacheUtils.runInBackground, and
 * the presenter reports back through onInvoiceLoaded. That callback reads the context stored
 * earlier, so a call made before the previous load returns replaces the context that the earlier
 * result will use.
 */
package com.cytevik.customer.geofence;

import android.content.Context;

import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.AppointmentStatusResponse;
import com.cytevik.customer.models.appointment.InvoiceResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedContract;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedPresenterImpl;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.CacheUtils;
import com.cytevik.customer.utils.CrashLogs;

/**
 * This class gets appointment data from the api to show a check-in notification.
 */
public class GeofenceAppointmentPresenter implements AppointmentBookedContract.View {

    /**
     * This class is the View for the presenter, so the result of loadAppointment comes back
     * through onInvoiceLoaded.
     */
    private AppointmentBookedContract.Presenter presenter = new AppointmentBookedPresenterImpl(this);

    /**
     * This field is set by addGeofenceCenter and read later in onInvoiceLoaded; it stays null
     * until addGeofenceCenter runs.
     */
    private Context context;

    private AppointmentNotificationHandler notificationHandler = new AppointmentNotificationHandler();

    //Add geofence center so that will fetch that center appointment to show notification
    public void addGeofenceCenter(final String appointmentGroupId, Context context) {

        this.context = context;

        // The load is handed to CacheUtils.runInBackground instead of running on the caller's
        // thread.
        CacheUtils.runInBackground(() -> loadAppointment(appointmentGroupId));
    }

    private void loadAppointment(String appointmentGroupId) {
        presenter.loadAppointment(appointmentGroupId);
    }

    @Override
    public void onInvoiceLoaded(InvoiceResponse appointmentInvoiceResponse) {

        // A response carrying an appointment group takes priority; the error branch runs only when
        // there is no group.
        if (appointmentInvoiceResponse != null && appointmentInvoiceResponse.getAppointmentGroup() != null) {

            // The group is converted to an Appointment, which is the type the notification handler
            // works with.
            Appointment appointment = AppUtils.toAppointment(appointmentInvoiceResponse
                    .getAppointmentGroup());

            //show check-in notification
            notificationHandler.handleAppointmentNotification(context, appointment);

        } else if(appointmentInvoiceResponse!= null && appointmentInvoiceResponse.getError() != null){
            // API errors are logged with message and status code, and no notification is shown. A
            // null response is ignored silently.
            CrashLogs.ErrorReporter.getInstance().log(String.format("Api Error, Error : %1$s, code: %2$s"
                    ,appointmentInvoiceResponse.getError().getMessage(),
                    appointmentInvoiceResponse.getError().getStatusCode()), "Geo Fence");
        }
    }

    /**
     * The remaining View callbacks are left empty. Only onInvoiceLoaded acts for
     * geofencing.
     */
    @Override
    public void onInvoiceResponse(InvoiceResponse invoiceResponse) {

    }

    public void onLoadFinished() {

    }

    @Override
    public void onAppointmentStatusUpdated(AppointmentStatusResponse appointmentStatusResponse) {
    }

    @Override
    public void onAppointmentsLoaded(UpcomingAppointmentResponse appointmentsListingResponse) {

    }

    @Override
    public void onPastAppointmentsLoaded(PastAppointmentResponse appointmentsListingResponse) {

    }

    @Override
    public void onServiceVariantLoaded(ServiceVariantListingResponse serviceVariantsResponse, AppointmentService appointmentService) {

    }

    @Override
    public void setPresenter(AppointmentBookedContract.Presenter presenter) {

    }

    public void updateTodayStatus(boolean isToday) {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }
}
