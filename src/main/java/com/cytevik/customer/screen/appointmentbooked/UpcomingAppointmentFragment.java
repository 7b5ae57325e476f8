/*
 * Shows the customer's upcoming appointments, either a full list or a single appointment, and
 * handles the actions taken on them: cancel, reschedule, call, directions, self check-in or
 * undoing it, self-pay and digital forms. An AppointmentBookedPresenterImpl built in onCreateView
 * does the fetching, and results come back through the AppointmentBookedContract.View callbacks
 * such as onAppointmentsLoaded, onServiceVariantLoaded, onInvoiceResponse and
 * onAppointmentStatusUpdated. The adapter's action callbacks store the appointment being acted on
 * in the shared appointment field, which the bottom sheet, reschedule, check-in and click handlers
 * all read later. Rescheduling runs as a chain: loadServiceVariants sends one request per service,
 * onServiceVariantLoaded counts the replies, fetchInvoice runs once all have arrived, and
 * onInvoiceResponse opens the time slot screen. EventBus registration in onCreateView is paired
 * with unregistration in onDestroyView.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.cytevik.customer.events.SelfCheckinEvent;
import com.cytevik.customer.events.ProfileUpdatedEvent;
import com.cytevik.customer.events.PresenterReloadEvent;
import com.cytevik.customer.events.RefreshEvent;
import com.cytevik.customer.common.AutoPayHelper;
import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.common.CustomImageButton;
import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.helpers.AppointmentHelper;
import com.cytevik.customer.helpers.CustomerUtils;
import com.cytevik.customer.models.AppointmentStatusRequest;
import com.cytevik.customer.models.appointment.AddOn;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.AppointmentStatusResponse;
import com.cytevik.customer.models.appointment.AvailableTimeRequestModel;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.InvoiceResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.RequestedTherapist;
import com.cytevik.customer.models.appointment.ServiceBookedModel;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;
import com.cytevik.customer.models.appointment.Variant;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.models.enums.AppointmentStatus;
import com.cytevik.customer.models.enums.Gender;
import com.cytevik.customer.models.enums.GenderAnotherDeprecated;
import com.cytevik.customer.geofence.AppointmentNotificationHandler;
import com.cytevik.customer.screen.cancel.CancelAppointmentActivity;
import com.cytevik.customer.screen.checkout.CheckoutActivity;
import com.cytevik.customer.screen.help.CytevikGoActivity;
import com.cytevik.customer.screen.help.CytevikGoMapActivity;
import com.cytevik.customer.screen.service.ServiceSelectionActivity;
import com.cytevik.customer.screen.timeslot.TimeSlotActivity;
import com.cytevik.customer.screen.webview.digitalforms.HtmlFormWebActivity;
import com.cytevik.customer.utils.CacheUtils;
import com.cytevik.customer.utils.FeedbackPolicy;
import com.cytevik.customer.utils.LabelFormatter;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.DialogUtils;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.CrashLogs.ErrorReporter;
import logging.core.Logger;
import com.cytevik.jonnylevi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as three things at once: the click handler for the book-now, call and direction buttons,
 * the adapter's action listener for list rows, and the presenter's view. Presenter replies and
 * adapter taps both land on methods of this one object.
 */
public class UpcomingAppointmentFragment extends BaseFragment implements View.OnClickListener, UpcomingAppointmentFragmentAdapter.AppointmentActionListener, AppointmentBookedContract.View {

    /**
     * Holds the last fix delivered by startLocationUpdates. It stays null until a fix arrives, and
     * isWithinCheckinRadius treats null as a generic check-in error.
     */
    private Location currentLocation = null;
    /**
     * Read from the argument appointment's center in single mode, or forced to true in the demo
     * self check-in path. updateSelfCheckinVisibility uses it only when isSingleAppointment is
     * set.
     */
    private boolean selfCheckinEnabled;
    /**
     * The views bound here are only usable after ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.frgamnet_upcoming_full)
    CoordinatorLayout frgamnetUpcomingFull;
    @BindView(R.id.upcoming_aapointment_recyclerview)
    RecyclerView upcomingAapointmentRecyclerview;
    @BindView(R.id.upcoming_aapointment_booknow)
    Button upcomingAapointmentBooknow;
    @BindView(R.id.noTextData)
    TextView noTextData;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Label on the self check-in card. Its text is filled from LabelFormatter in onCreateView.
     */
    @BindView(R.id.selfCheckinText)
    TextView selfCheckinText;

    /**
     * Its visibility is decided by updateSelfCheckinVisibility and by showEmptyState. Tapping it
     * launches the activity opened by openCytevikGo.
     */
    @BindView(R.id.selfCheckinView)
    CardView selfCheckinView;

    /**
     * When true, only the first appointment is shown and pull-to-refresh is turned off.
     * onActivityResult also takes a different path after a cancellation.
     */
    private boolean isSingleAppointment;
    /**
     * The values this file compares against are "from_self_checkin" and "home_page". onCreateView
     * defaults the field to an empty string, so a missing argument matches neither value.
     */
    private String fromScreen;
    /**
     * Combined with isSingleAppointment, it makes refreshAppointments fetch ongoing appointments
     * instead of upcoming ones.
     */
    private boolean isOngoingAppointment;
    /**
     * The appointment currently being acted on. It is set by onAppointmentMore,
     * onSelfCheckInTapped, handleStatusChange and onSelfCheckInAvailable, and stays null until one
     * of them runs. The bottom sheet actions, onClick, the reschedule chain and the
     * SelfCheckinEvent handler all read it.
     */
    private Appointment appointment;
    private String appointmentGroupId;
    /**
     * Stored by onInvoiceResponse and passed unchanged to the time slot screen for rescheduling.
     */
    private InvoiceResponse invoiceResponse;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView cancelText;
    private TextView messageText;
    /**
     * Created in onCreateView. setPresenter leaves it untouched.
     */
    private AppointmentBookedContract.Presenter presenter;
    private CustomImageButton callButton;
    private CustomImageButton directionButton;
    private String serviceName;
    private String fragmentTag;
    private TextView rescheduleText;
    /**
     * The most recent adapter created by showAppointments or onInvoiceLoaded. The RefreshEvent
     * handler redraws it.
     */
    private UpcomingAppointmentFragmentAdapter adapter;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Counts successful variant replies during a reschedule. It is reset in loadServiceVariants
     * and compared against the number of package-filtered services to decide when the invoice is
     * fetched.
     */
    private int processedServiceCount;
    /**
     * The attached activity, cast in onAttach. setLoading forwards to it.
     */
    private AppointmentHostListener host;
    /**
     * Set to true when a check-in is requested and to false when an undo is requested.
     * onAppointmentStatusUpdated uses it to pick between check-in and undo messages.
     */
    private boolean selfCheckinInProgress;

    /**
     * Packs the five values under keys that onCreateView reads back. The appointment travels as a
     * Parcelable.
     */
    public static UpcomingAppointmentFragment newInstance(boolean isSingleAppointment, boolean isOnGoingAppt, Appointment appointment, String fromScreen, String appointmentGroupId) {
        Bundle args = new Bundle();
        UpcomingAppointmentFragment fragment = new UpcomingAppointmentFragment();
        args.putBoolean("is_single_appt", isSingleAppointment);
        args.putBoolean("is_ongoing_appt", isOnGoingAppt);
        args.putParcelable("appointment", appointment);
        args.putString("from_screen", fromScreen);
        args.putString("appointment_group_id", appointmentGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting activity implements
        // AppointmentHostListener.
        host = (AppointmentHostListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booked_upcoming_appointment, container, false);
        // Binding must happen before any field annotated with @BindView is touched below.
        ButterKnife.bind(this, view);
        fragmentTag = getTag();
        // Registration has to match the unregister in onDestroyView. Registering twice without
        // unregistering makes EventBus throw.
        EventBus.getDefault().register(this);

        // Fills the book-now button text with the appointment label taken from the feature flags.
        upcomingAapointmentBooknow.setText(String.format(getString(R.string.past_appt_booknow_lable), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
        Appointment argAppointment = null;
        // Without arguments, the boolean fields keep false and the string fields keep their
        // previous values.
        if (getArguments() != null) {
            isSingleAppointment = getArguments().getBoolean("is_single_appt", false);
            isOngoingAppointment = getArguments().getBoolean("is_ongoing_appt", false);
            fromScreen = getArguments().getString("from_screen", "");
            argAppointment = getArguments().getParcelable("appointment");
            appointmentGroupId = getArguments().getString("appointment_group_id", "");
        }

        // Passes this fragment in as the view so that every presenter reply comes back to the
        // callbacks below.
        presenter = new AppointmentBookedPresenterImpl(this);

        // Decides how the appointments are loaded. In single mode, unless the source is the self
        // check-in screen, the argument appointment is wrapped in a local response without any
        // network call. A self check-in with a group id loads that group. A self check-in with no
        // group id in demo mode shows the argument appointment with self check-in forced on. Every
        // other case fetches the upcoming list.
        if (isSingleAppointment && argAppointment != null && !fromScreen.equalsIgnoreCase("from_self_checkin")) {

            if (argAppointment.getCenter() != null) {
                selfCheckinEnabled = argAppointment.getCenter().isSelfCheckInEnable();
            }

            UpcomingAppointmentResponse response = new UpcomingAppointmentResponse();
            List<Appointment> appointments = new ArrayList<>();
            appointments.add(argAppointment);
            response.setAppointments(appointments);
            onAppointmentsLoaded(response);

            // The membership alert check runs only on the local single-appointment path.
            checkMembershipExpiry();
        } else if (fromScreen.equalsIgnoreCase("from_self_checkin") && !TextUtils.isEmpty(appointmentGroupId)) {
            // The group request is handed to CacheUtils.runInBackground instead of being called
            // directly.
            CacheUtils.runInBackground(() -> fetchAppointmentsByGroup());
        } else if (fromScreen.equalsIgnoreCase("from_self_checkin") && TextUtils.isEmpty(appointmentGroupId) && AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().isDemoModeEnabled()) {
            selfCheckinEnabled = true;
            UpcomingAppointmentResponse response = new UpcomingAppointmentResponse();
            List<Appointment> appointments = new ArrayList<>();
            appointments.add(argAppointment);
            response.setAppointments(appointments);
            onAppointmentsLoaded(response);
        } else {
            presenter.fetchUpcomingAppointments();
        }
        // The sheet is built once per view creation, after the data branch has been chosen. Its
        // actions are re-targeted each time onAppointmentMore sets the appointment.
        setupBottomSheet();

        upcomingAapointmentBooknow.setOnClickListener(this);

        // This is the first visibility pass. onResume and showEmptyState repeat it.
        updateSelfCheckinVisibility();

        selfCheckinText.setText(String.format(getString(R.string.configurable_text), LabelFormatter.getSelfCheckinLabel()));

        selfCheckinView.setOnClickListener(v -> onSelfCheckinClick(v));

        // In list mode pull-to-refresh reloads the list. In single mode the gesture is disabled
        // and any spinner is cleared.
        if (!isSingleAppointment) {
            refreshLayout.setOnRefreshListener(() -> onPullRefresh());
        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }
        return view;
    }

    private void fetchAppointmentsByGroup() {
        // Sends the group id that newInstance stored. The result arrives through a presenter
        // callback.
        presenter.loadAppointmentGroup(appointmentGroupId);
    }

    private void onSelfCheckinClick(View v) {
        openCytevikGo();
    }

    /**
     * Runs only while the spinner is showing. It cancels all WorkManager work for the app and
     * prunes finished work records before fetching the upcoming list again.
     */
    private void onPullRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            WorkManager.getInstance().cancelAllWork();
            WorkManager.getInstance().pruneWork();
            presenter.fetchUpcomingAppointments();
        }
    }

    /**
     * Launches nothing when the fragment is detached. The target activity receives from_screen set
     * to "upcoming".
     */
    private void openCytevikGo() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CytevikGoActivity.class);
            intent.putExtra("from_screen", "upcoming");
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a fresh single location fix every time the fragment starts, so currentLocation
        // is refreshed before any check-in tap.
        startLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The visibility rule reads location permission and location-services state, and these can
        // change while the fragment is paused.
        updateSelfCheckinVisibility();

    }

    private void setupBottomSheet() {
        // Passing null as the parent is deliberate, because the dialog supplies the container once
        // setContentView is called.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dialog_cancel, null);

        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(bottomSheetView);

        // The content's parent only exists after setContentView. BottomSheetBehavior.from needs
        // that container, not the inflated layout itself.
        View parent = (View) bottomSheetView.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(parent);
        cancelText = bottomSheetView.findViewById(R.id.bottonsheet_cancel_txt);
        callButton = bottomSheetView.findViewById(R.id.item_bottonsheet_call);
        directionButton = bottomSheetView.findViewById(R.id.item_bottonsheet_direction);
        rescheduleText = bottomSheetView.findViewById(R.id.bottonsheet_reschedule_appt);
        messageText = bottomSheetView.findViewById(R.id.bottonsheet_message_txt);

        // This analytics event fires each time the sheet is built, not each time it is opened.
        HashMap<String, String> params = new HashMap<>();
        params.put("From", "upcoming");
        AnalyticsTracker.track(AnalyticsEvents.Upcoming.MORE_OPTIONS, params);

        // The explanatory message appears when either action is disabled. Both disabled selects
        // the reschedule text. Only cancellation disabled fills the cancel template with the
        // cancel label. Only reschedule disabled fills the same template with the reschedule
        // label.
        if (!AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentReschedule() || !AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentCancellation()) {
            messageText.setVisibility(View.VISIBLE);
            if (!AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentReschedule() && !AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentCancellation()) {
                messageText.setText(String.format(getString(R.string.more_info_reschedule_text), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            } else if (!AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentCancellation()) {
                messageText.setText(String.format(getString(R.string.more_info_cancel_text), getString(R.string.cancel_lable_lowercase), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            } else {
                messageText.setText(String.format(getString(R.string.more_info_cancel_text), getString(R.string.reschedule_text), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            }
        }

        // Both buttons go to onClick, which switches on the view id.
        directionButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        callButton.setTextCustom(getString(R.string.call_center_lable));

        setupCancelClick();

        setupRescheduleClick();

        // Sets the flag-driven baseline. updateActionButtons later adjusts it for the specific
        // appointment.
        updateBottomSheetButtons();
    }

    private void setupRescheduleClick() {
        rescheduleText.setOnClickListener(v -> onRescheduleClick(v));
    }

    /**
     * Reads the appointment field, so it depends on onAppointmentMore having stored the
     * appointment the sheet was opened for.
     */
    private void onRescheduleClick(View v) {
        List<Appointment> appointmentList = new ArrayList<>();
        appointmentList.add(appointment);
        // The appointment is wrapped in a list to reuse AppUtils.findOngoingAppointment. Once any
        // service has started, rescheduling is refused.
        if (AppUtils.findOngoingAppointment(appointmentList) == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "upcoming");
            AnalyticsTracker.track(AnalyticsEvents.Upcoming.RESCHEDULE_CLICK, params);
            // Begins the reschedule chain. It ends in openTimeSlotReschedule once every variant
            // reply and the invoice have arrived.
            loadServiceVariants();
        } else {
            // The dialog callback posts a ProfileUpdatedEvent no matter which answer is given.
            DialogUtils.showSingleButtonDialog(getActivity(), getString(R.string.reschedule_service_time_started), getString(R.string.ok_lable), false, isConfirmed -> postRefreshEvent(isConfirmed));
        }
        // The sheet closes on both paths, including while variant requests are still pending.
        bottomSheetDialog.dismiss();
    }

    /**
     * Ignores isConfirmed and always posts the same event.
     */
    private static void postRefreshEvent(boolean isConfirmed) {
        EventBus.getDefault().post(new ProfileUpdatedEvent());
    }

    private void setupCancelClick() {
        // One list instance is captured by the click lambda and reused on every tap. onCancelClick
        // clears it first.
        List<AppointmentService> selectedServices = new ArrayList<>();
        cancelText.setOnClickListener(v -> onCancelClick(selectedServices, v));
    }

    /**
     * Collects the appointment's main services, skipping add-ons, and takes the first one's
     * display name, or its name when the display name is null. With no main services, serviceName
     * keeps whatever value it had before and the cancel screen is not opened. When the
     * cancellation-alert flag is set, a confirm dialog comes first. Otherwise the cancel screen
     * opens directly.
     */
    private void onCancelClick(List<AppointmentService> selectedServices, View v) {
        trackSourceEvent();
        selectedServices.clear();
        if (appointment != null && appointment.getAppointmentServices() != null && appointment.getAppointmentServices().size() > 0) {
            for (AppointmentService appointmentService : appointment.getAppointmentServices()) {
                if (!appointmentService.getAddOn()) {
                    selectedServices.add(appointmentService);
                }
            }
        }
        if (selectedServices.size() > 0) {
            // For example, with services [add-on X, main A, main B], the list becomes [A, B], the
            // size sent is 2, and the start time comes from A.
            serviceName = selectedServices.get(0).getService().getDisplayName() != null ? selectedServices.get(0).getService().getDisplayName() : selectedServices.get(0).getService().getName();
        }

        // The activity check applies only to the dialog path. openCancelAppointment checks it
        // again on its own.
        if (getActivity() != null && AppGlobals.getInstance().getFeatureFlags().getDisplayAppointmentCancellationAlert()) {
            DialogUtils.showConfirmDialog(getActivity(), AppGlobals.getInstance().getFeatureFlags().getAppointmentCancellationMessage(), getString(R.string.ok_lable),
                    getString(R.string.cancel_lable), isConfirmed -> onCancelConfirmed(selectedServices, isConfirmed));
        } else {
            if (selectedServices.size() > 0) {
                openCancelAppointment(appointment, appointment.getAppointmentGroupId(), appointment.getCenter().getId(), serviceName,
                        selectedServices.size(), selectedServices.get(0).getStartTimeInCenter());
            }
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Both answers close the sheet. Only a confirmation with at least one main service opens the
     * cancel screen.
     */
    private void onCancelConfirmed(List<AppointmentService> selectedServices, boolean isConfirmed) {
        if (isConfirmed) {
            if (selectedServices.size() > 0) {
                openCancelAppointment(appointment, appointment.getAppointmentGroupId(), appointment.getCenter().getId(), serviceName,
                        selectedServices.size(), selectedServices.get(0).getStartTimeInCenter());
            }
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Maps the source screen to the analytics "From" value: "from_self_checkin" becomes
     * "notification", "home_page" becomes "home", and anything else becomes "upcoming".
     */
    private void trackSourceEvent() {
        if (fromScreen.equalsIgnoreCase("from_self_checkin")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "notification");
            AnalyticsTracker.track(AnalyticsEvents.Upcoming.CANCEL_CLICK, params);
        } else if (fromScreen.equalsIgnoreCase("home_page")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "home");
            AnalyticsTracker.track(AnalyticsEvents.Upcoming.CANCEL_CLICK, params);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "upcoming");
            AnalyticsTracker.track(AnalyticsEvents.Upcoming.CANCEL_CLICK, params);
        }
    }

    /**
     * Call and direction are always shown. Cancel is hidden when cancellation is disabled, and
     * reschedule is hidden when rescheduling is disabled. Because nothing here sets them back to
     * visible, only updateActionButtons and updateRescheduleVisibility can show them again.
     */
    private void updateBottomSheetButtons() {
        directionButton.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);

        if (!AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentCancellation()) {
            callButton.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
        }
        if (!AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentReschedule()) {
            rescheduleText.setVisibility(View.GONE);
        }
    }

    /**
     * Last request of the reschedule chain. It is skipped when there is no appointment or no
     * invoice id, and the reply arrives in onInvoiceResponse.
     */
    private void fetchInvoice() {
        if (appointment != null && appointment.getInvoiceId() != null)
            presenter.fetchInvoice(appointment.getInvoiceId());
    }

    /**
     * Resets the global selected services and the reply counter, sets the global center from the
     * appointment, then sends one variant request per package-filtered service. Services with
     * variants ask for their parent service id. Only a SPECIFIC therapist request sends a
     * therapist id; all others send "". With an empty filtered list no request is sent and the
     * chain stops here.
     */
    private void loadServiceVariants() {
        AppGlobals.getInstance().getSelectedServices().clear();
        processedServiceCount = 0;
        AppGlobals.getInstance().setSelectedCenter(AppUtils.convertCenter(appointment.getCenter()));
        List<AppointmentService> packageFilterServiceList = AppUtils.filterPackageServices(appointment.getAppointmentServices());
        for (int i = 0; i < packageFilterServiceList.size(); i++) {
            // The loading state is switched on once per request. onServiceVariantLoaded switches
            // it off when the counter reaches the service count.
            setLoading(true);
            // For example, a variant service with parent id P and own id V queries P. A plain
            // service with id S queries S.
            String serviceId = packageFilterServiceList.get(i) != null && packageFilterServiceList.get(i).getService().getHasVariant() ? packageFilterServiceList.get(i).getService().getParentServiceId() : packageFilterServiceList.get(i).getService().getId();
            String therapistId = (packageFilterServiceList.get(i).getRequestedTherapistGender() == GenderAnotherDeprecated.SPECIFIC.getValue() ? packageFilterServiceList.get(i).getRequestedTherapist().getId() : "");
            presenter.fetchServiceVariants(serviceId, appointment.getCenter().getId(), therapistId, packageFilterServiceList.get(i));
        }
    }

    // Shows the expired membership alert only once until the membership is active again
    private void checkMembershipExpiry() {
        if (FeedbackPolicy.isMembershipExpired() && !SharedPrefs.getBoolean("show_alert_expired_zenotigo", false)) {
            DialogUtils.showMessage(getActivity(), getString(R.string.membership_expired), getString(R.string.membership_expired_message));
            SharedPrefs.putBoolean("show_alert_expired_zenotigo", true);
        }
        if (FeedbackPolicy.isMembershipActive()) {
            SharedPrefs.putBoolean("show_alert_expired_zenotigo", false);
        }
    }

    @Override
    public void onAppointmentsLoaded(UpcomingAppointmentResponse response) {
        showAppointments(response);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Handles one reply of the reschedule chain. A success increments processedServiceCount and
     * builds a ServiceBookedModel that is added to the global selected services. An error shows a
     * toast and leaves the counter unchanged, so that round never reaches fetchInvoice. For
     * example, with three filtered services and three successes the counter reaches 3 and the
     * invoice is fetched. With one failure it stops at 2.
     */
    @Override
    public void onServiceVariantLoaded(ServiceVariantListingResponse response,
                                       AppointmentService appointmentService) {
        if (response.getError() == null) {
            processedServiceCount++;
            // Serializes the appointment's service to JSON and reads it back as a Variant, which
            // copies every field whose JSON name the two classes share.
            String serviceJson = new Gson().toJson(appointmentService.getService());
            Variant variant = new Gson().fromJson(serviceJson, Variant.class);
            // The global variant map is keyed by the catalogue service returned in this reply.
            AppGlobals.getInstance().getVariantMap().put(response.getService(), variant);
            ServiceBookedModel serviceBookedModel = new ServiceBookedModel();
            serviceBookedModel.setRequestedTherapist(buildRequestedTherapist(appointmentService));
            serviceBookedModel.setAppointmentId(appointmentService.getAppointmentId());
            // Catalogue details are filed as variant details or as plain service details,
            // depending on the catalogue entry.
            if (response.getService().isVariant()) {
                serviceBookedModel.setServiceVariantCatDetails(response.getService());
            } else {
                serviceBookedModel.setServiceCatDetails(response.getService());
            }
            // When prerequisites are enforced, they are copied onto the Variant for a catalogue
            // variant, or otherwise onto the appointment's own service object. The list itself is
            // attached to the model whenever it is non-null.
            if (response.getService().getPrerequisites() != null) {
                if (response.getService().isVariant() && response.getService().isEnforcePreRequisites()) {

                    variant.setEnforcePreRequisites(response.getService().isEnforcePreRequisites());
                    variant.setClubPreRequisites(response.getService().isClubPreRequisites());
                    variant.setPreRequisiteValidityDays(response.getService().getPreRequisiteValidityDays());
                    variant.setPrerequisites(response.getService().getPrerequisites());
                } else if (response.getService().isEnforcePreRequisites()) {

                    appointmentService.getService().setEnforcePreRequisites(response.getService().isEnforcePreRequisites());
                    appointmentService.getService().setClubPreRequisites(response.getService().isClubPreRequisites());
                    appointmentService.getService().setPreRequisiteValidityDays(response.getService().getPreRequisiteValidityDays());
                    appointmentService.getService().setPrerequisites(response.getService().getPrerequisites());
                }
                serviceBookedModel.setServicePrequisiteList(response.getService().getPrerequisites());
            }
            // This branch tests the appointment's service rather than the catalogue entry. Only
            // the non-variant branch copies the catalogue frequency settings.
            if (appointmentService.getService().isVariant()) {
                serviceBookedModel.setVariant(variant);
            } else {
                serviceBookedModel.setService(appointmentService.getService());
                serviceBookedModel.getService().setCatalogServiceFrequency(response.getService().getCatalogServiceFrequency());
                serviceBookedModel.getService().setEnableCatalogServiceFrequency(response.getService().isEnableCatalogServiceFrequency());
            }
            // Gathers add-ons from the whole appointment whose addonAppointmentId matches this
            // service's appointment id. Each one is kept only if the catalogue's add-on list
            // contains an equal AddOn, as judged by AddOn.equals.
            ArrayList<AddOn> addOnList = new ArrayList<>();
            for (AppointmentService appointmentService1 : appointment.getAppointmentServices()) {
                if (appointmentService1.getAddOn() && appointmentService.getAppointmentId().equalsIgnoreCase(appointmentService1.getAddonAppointmentId())) {
                    AddOn addOn = new AddOn();
                    addOn.setId(appointmentService1.getService().getId());
                    addOn.setName(appointmentService1.getService().getDisplayName() != null ? appointmentService1.getService().getDisplayName() : appointmentService1.getService().getName());
                    addOn.setPrice(appointmentService1.getService().getPrice());
                    addOn.setDuration(appointmentService1.getService().getDuration());
                    addOn.setAppointmentId(appointmentService1.getAppointmentId());
                    addOn.setMandatory(false);
                    if (response.getService().getAddOns().contains(addOn)) {
                        addOnList.add(addOn);
                    }
                }
            }
            serviceBookedModel.setAddOn(addOnList);
            AppGlobals.getInstance().getSelectedServices().add(serviceBookedModel);
            // The filtered list is recomputed on each reply, and the chain continues only when the
            // count matches it exactly.
            if (processedServiceCount == AppUtils.filterPackageServices(appointment.getAppointmentServices()).size()) {
                setLoading(false);
                fetchInvoice();
            }
        } else {
            String errorMessage = response.getError().getMessage();
            AppUtils.showToast(getActivity(), errorMessage);
        }
    }

    /**
     * Maps the requested therapist gender code to a RequestedTherapist. SPECIFIC reuses the
     * appointment's own object and overwrites its name with its display name. ANY, MALE and FEMALE
     * build a placeholder whose id is the Gender value as a string, for example ANY.getValue()
     * followed by "". Any other code returns null.
     */
    private RequestedTherapist buildRequestedTherapist(AppointmentService appointmentService) {
        RequestedTherapist requestedTherapist = null;
        if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.SPECIFIC.getValue()) {
            requestedTherapist = appointmentService.getRequestedTherapist();
            requestedTherapist.setName(requestedTherapist.getDisplayName());
        } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.ANY.getValue()) {
            requestedTherapist = new RequestedTherapist();
            requestedTherapist.setName(String.format(getString(R.string.any_therapist), LabelFormatter.getTherapistLabel()));
            requestedTherapist.setDisplayName(String.format(getString(R.string.any_therapist), LabelFormatter.getTherapistLabel()));
            requestedTherapist.setGender(Gender.ANY.getValue());
            requestedTherapist.setId(Gender.ANY.getValue() + "");
        } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.MALE.getValue()) {
            requestedTherapist = new RequestedTherapist();
            requestedTherapist.setName(getString(R.string.any_male));
            requestedTherapist.setDisplayName(getString(R.string.any_male));
            requestedTherapist.setGender(Gender.MALE.getValue());
            requestedTherapist.setId(Gender.MALE.getValue() + "");
        } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.FEMALE.getValue()) {
            requestedTherapist = new RequestedTherapist();
            requestedTherapist.setName(getString(R.string.any_female));
            requestedTherapist.setDisplayName(getString(R.string.any_female));
            requestedTherapist.setGender(Gender.FEMALE.getValue());
            requestedTherapist.setId(Gender.FEMALE.getValue() + "");
        }
        return requestedTherapist;
    }

    /**
     * Does nothing when the response or its list is null. A non-empty list gets a new adapter,
     * holding just the first entry in single mode. An empty list cancels all of the app's
     * notifications through NotificationManagerCompat.cancelAll and all WorkManager work before
     * the empty state is shown.
     */
    private void showAppointments(UpcomingAppointmentResponse response) {
        if (response != null && response.getAppointments() != null) {
            if (response.getAppointments().size() > 0) {
                List<Appointment> appointments = new ArrayList<>();
                if (isSingleAppointment) {
                    appointments.add(response.getAppointments().get(0));
                } else {
                    appointments = response.getAppointments();
                }
                // A fresh adapter and layout manager are created on every load instead of reusing
                // the existing ones.
                final UpcomingAppointmentFragmentAdapter adapter = new UpcomingAppointmentFragmentAdapter(appointments, getActivity(), this, fragmentTag);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

                upcomingAapointmentRecyclerview.setLayoutManager(linearLayoutManager);
                upcomingAapointmentRecyclerview.setAdapter(adapter);

                this.adapter = adapter;
                showEmptyState(response);
            } else {
                NotificationManagerCompat.from(getContext()).cancelAll();
                WorkManager.getInstance().cancelAllWork();
                showEmptyState(response);
            }
        }
    }

    /**
     * A null response means the appointment was cancelled: the cancelled text is shown and
     * book-now is hidden. An empty list shows the no-data text together with book-now. Anything
     * else shows the list and re-evaluates the self check-in card.
     */
    private void showEmptyState(UpcomingAppointmentResponse response) {
        if (response == null) {
            noTextData.setText(String.format(getString(R.string.appt_details_cancel_text), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            noTextData.setVisibility(View.VISIBLE);
            upcomingAapointmentRecyclerview.setVisibility(View.GONE);
            upcomingAapointmentBooknow.setVisibility(View.GONE);
            selfCheckinView.setVisibility(View.GONE);
        } else if (response.getAppointments() != null && response.getAppointments().size() < 1) {
            noTextData.setText(String.format(getString(R.string.booking_appt_nodata_txt), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            noTextData.setVisibility(View.VISIBLE);
            upcomingAapointmentRecyclerview.setVisibility(View.GONE);
            upcomingAapointmentBooknow.setVisibility(View.VISIBLE);
            selfCheckinView.setVisibility(View.GONE);
        } else {
            noTextData.setVisibility(View.GONE);
            upcomingAapointmentRecyclerview.setVisibility(View.VISIBLE);
            upcomingAapointmentBooknow.setVisibility(View.GONE);

            updateSelfCheckinVisibility();

        }
    }

    private void updateSelfCheckinVisibility() {
        // The self check-in card is hidden when automatic check-in can run or self check-in is turned off
        if (((AppUtils.isGeofenceCheckinEnabled() && AppUtils.isGeofenceCheckinOptedIn()) || AppUtils.isAutoCheckinEnabled()) && AppUtils.hasLocationPermission(getActivity()) && AppUtils.isLocationServicesEnabled(getActivity()) || AppUtils.isSelfCheckinAllowed() != null && !AppUtils.isSelfCheckinAllowed()) {
            selfCheckinView.setVisibility(View.GONE);
        } else {
            // In single mode the card follows selfCheckinEnabled. In list mode it is shown. If
            // neither condition holds, the existing visibility is left as it is.
            if (AppUtils.isCytevikGoEnabled() && isSingleAppointment && AppUtils.isSelfCheckinAllowed() != null && AppUtils.isSelfCheckinAllowed()) {
                selfCheckinView.setVisibility(selfCheckinEnabled ? View.VISIBLE : View.GONE);
            } else if (AppUtils.isCytevikGoEnabled() && AppUtils.isSelfCheckinAllowed() != null && AppUtils.isSelfCheckinAllowed()) {
                selfCheckinView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNoData() {
        noTextData.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);

    }

    /**
     * Shows a snackbar only when the response carries an error. Responses without an error are
     * ignored here.
     */
    public void onInvoiceError(InvoiceResponse response) {
        if (response.getError() != null) {
            String errorMessage = response.getError().getMessage();
            AppUtils.showSnackbar(frgamnetUpcomingFull, errorMessage, getString(R.string.ok_lable));
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        host.showLoading(isLoading);
    }

    private String actionLabel;

    @Override
    public void onAppointmentStatusUpdated(AppointmentStatusResponse response) {
        // A one-element array lets the anonymous callback store a message that the nested dialog
        // listener reads later, since captured locals must be effectively final.
        final String[] messageHolder = {""};
        boolean isAutoPayEnable = false;
        if (appointment != null && appointment.getCenter() != null) {
            isAutoPayEnable = appointment.getCenter().isAutoPayEnable();
        }
        if (response.getIsAppointmentStatusSet() != null && response.getIsAppointmentStatusSet().booleanValue()) {
            // Requires non-null feature flags because the success message is read from them.
            if (selfCheckinInProgress && AppGlobals.getInstance().getFeatureFlags() != null) {
                new AppointmentNotificationHandler().cancelCheckinNotifications(appointment.getAppointmentGroupId());
                String alertMsg = AppUtils.formatHtmlMessage(AppGlobals.getInstance().getFeatureFlags().getSelfCheckinSuccessMessage());
                setLoading(true);
                // Autopay applies only when it is enabled globally, enabled on the center, a saved
                // payment method exists, and the customer has not opted out. The same four
                // conditions guard the undo branch.
                if (AppUtils.isAutoPayEnabled() && isAutoPayEnable && AppUtils.hasSavedPaymentMethod() && !AppUtils.isAutoPayOptedOut()) {
                    AutoPayHelper.getInstance().requestAuthorization(appointment, false, new AutoPayHelper.AuthorizationCallback() {
                        @Override
                        public void onAuthorizationResult(boolean success, boolean isConfirmed, String message) {
                            setLoading(false);
                            if (success) {
                                if (isConfirmed)
                                    messageHolder[0] = String.format(getString(R.string.autopay_authorization_success_message), message, AppGlobals.getInstance().getFeatureFlags().getAppointmentLable());
                                else
                                    messageHolder[0] = String.format(getString(R.string.autopay_authorization_failure_message), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable(), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable());

                                // The first dialog shows the check-in message, and closing it
                                // opens the second, which shows the authorization outcome. Only
                                // closing the second dialog refreshes the list.
                                CustomerUtils.showThreeButtonAlert(getContext(), alertMsg, getString(R.string.ok), getString(R.string.cacel), getString(R.string.alert_1_of_2), new DialogUtils.AlertDialogListener() {
                                    @Override
                                    public void onClickDialog(boolean isConfirmed) {
                                        CustomerUtils.showThreeButtonAlert(getContext(), messageHolder[0], getString(R.string.ok), getString(R.string.cacel), getString(R.string.alert_2_of_2), new DialogUtils.AlertDialogListener() {
                                            @Override
                                            public void onClickDialog(boolean isConfirmed) {
                                                refreshAppointments();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // A failed authorization skips the outcome dialog and shows just
                                // the check-in message.
                                DialogUtils.showSingleButtonDialog(getContext(), alertMsg, getString(R.string.ok_lable), false, new DialogUtils.AlertDialogListener() {
                                    @Override
                                    public void onClickDialog(boolean isConfirmed) {
                                        refreshAppointments();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    setLoading(false);
                    DialogUtils.showSingleButtonDialog(getContext(), AppUtils.formatHtmlMessage(AppGlobals.getInstance().getFeatureFlags().getSelfCheckinSuccessMessage()), getString(R.string.ok_lable), false, new DialogUtils.AlertDialogListener() {
                        @Override
                        public void onClickDialog(boolean isConfirmed) {
                            refreshAppointments();
                        }
                    });
                }
            } else if (!selfCheckinInProgress && AppUtils.isAutoPayEnabled() && isAutoPayEnable && AppUtils.hasSavedPaymentMethod() && !AppUtils.isAutoPayOptedOut()) {
                setLoading(true);
                // Formats the first service's start time in the center using the device's clock
                // style. A start at 14:30 becomes "14:30" in 24-hour mode or "2:30 PM" with h:mm
                // a, where the AM/PM text depends on the locale.
                String time = DateUtils.is24HourFormat(getContext()) ? DateUtils.formatDate(appointment.getAppointmentServices().get(0).getStartTimeInCenter(), "yyyy-M-d'T'HH:mm:ss", "HH:mm") : DateUtils.formatDate(appointment.getAppointmentServices().get(0).getStartTimeInCenter(), "yyyy-M-d'T'HH:mm:ss", "h:mm a");
                AutoPayHelper.getInstance().requestAuthorization(appointment, true, new AutoPayHelper.AuthorizationCallback() {
                    @Override
                    public void onAuthorizationResult(boolean success, boolean isConfirmed, String message) {
                        setLoading(false);
                        String appointmentLabel = AppGlobals.getInstance().getFeatureFlags().getAppointmentLable();
                        if (success) {
                            if (isConfirmed) {
                                String timeString = DateUtils.getAdjustedTime(time);
                                DialogUtils.showSingleButtonDialog(getContext(), String.format(getString(R.string.undo_checkin_successful_auth), LabelFormatter.getSelfCheckinLabel(), appointmentLabel, time, LabelFormatter.getSelfCheckinLabel(), timeString), getString(R.string.ok), false, new DialogUtils.AlertDialogListener() {
                                    @Override
                                    public void onClickDialog(boolean isConfirmed) {
                                        refreshAppointments();
                                    }
                                });
                            } else {
                                DialogUtils.showSingleButtonDialog(getContext(), String.format(getString(R.string.undo_checkin_auth_failure), LabelFormatter.getSelfCheckinLabel(), appointmentLabel, time), getString(R.string.ok), false, new DialogUtils.AlertDialogListener() {
                                    @Override
                                    public void onClickDialog(boolean isConfirmed) {
                                        refreshAppointments();
                                    }
                                });
                            }
                        } else {
                            // A failed authorization during an undo shows no dialog and refreshes
                            // straight away.
                            refreshAppointments();
                        }
                    }
                });
            } else {
                // Reached by an undo without autopay, and also by a check-in whose feature flags
                // are null.
                setLoading(false);
                String time = DateUtils.is24HourFormat(getContext()) ? DateUtils.formatDate(appointment.getAppointmentServices().get(0).getStartTimeInCenter(), "yyyy-M-d'T'HH:mm:ss", "HH:mm") : DateUtils.formatDate(appointment.getAppointmentServices().get(0).getStartTimeInCenter(), "yyyy-M-d'T'HH:mm:ss", "h:mm a");
                String timeString = DateUtils.getAdjustedTime(time);
                DialogUtils.showSingleButtonDialog(getContext(), String.format(getString(R.string.undo_checkin_with_no_auth), LabelFormatter.getSelfCheckinLabel(), LabelFormatter.getSelfCheckinLabel(), timeString), getString(R.string.ok), false, new DialogUtils.AlertDialogListener() {
                    @Override
                    public void onClickDialog(boolean isConfirmed) {
                        refreshAppointments();
                    }
                });
            }
        }
    }

    public void refreshAppointments() {
        // Ongoing appointments are fetched only when the fragment was opened for a single ongoing
        // appointment. Every other case fetches the upcoming list.
        if (isSingleAppointment && isOngoingAppointment) {
            presenter.fetchOngoingAppointments();
        } else {
            presenter.fetchUpcomingAppointments();
        }
    }

    @Override
    public void onPastAppointmentsLoaded(PastAppointmentResponse response) {
        // Wraps the past-appointment list in an upcoming response so that showAppointments can
        // render it unchanged.
        UpcomingAppointmentResponse upcomingAppointmentResponse = new UpcomingAppointmentResponse();
        upcomingAppointmentResponse.setAppointments(response.getAppointments());
        showAppointments(upcomingAppointmentResponse);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onInvoiceLoaded(InvoiceResponse response) {
        if (response != null && response.getAppointmentGroup() != null) {
            List<Appointment> appointments = new ArrayList<>();
            appointments.add(AppUtils.toAppointment(response.getAppointmentGroup()));
            final UpcomingAppointmentFragmentAdapter adapter = new UpcomingAppointmentFragmentAdapter(appointments, getActivity(), this, fragmentTag);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

            upcomingAapointmentRecyclerview.setLayoutManager(linearLayoutManager);
            upcomingAapointmentRecyclerview.setAdapter(adapter);

            this.adapter = adapter;
            if (appointments.size() > 0) {
                Appointment firstAppointment = appointments.get(0);
                AppointmentService firstService = null;
                if (firstAppointment.getAppointmentServices() != null && firstAppointment.getAppointmentServices().size() > 0)
                    firstService = firstAppointment.getAppointmentServices().get(0);
                int minutesToStart = AppUtils.getMinutesToStart(firstService);
                if (minutesToStart < AppFlags.MIN_CHECKIN_MINUTES) {
                    DialogUtils.showMessage(getActivity(), "", getString(R.string.checkin_delay_message));
                }
            }
        }
    }

    @Override
    public void onInvoiceResponse(InvoiceResponse response) {
        if (response != null) {
            if (response.getError() != null) {
                onInvoiceError(response);
                return;
            }
            invoiceResponse = response;
            openTimeSlotReschedule();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
        setLoading(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(AppointmentBookedContract.Presenter presenter) {

    }

    @Override
    public void onAppointmentMore(Appointment appointment) {
        Logger.debug("click event on more");
        this.appointment = appointment;
        // The sheet opens fully expanded
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.show();
        updateActionButtons();
    }

    /**
     * Visits every status of the appointment in order, and each one can change visibility, so a
     * later status can undo an earlier one. For example, [CLOSED, NEW] for a single guest first
     * hides both actions, then NEW shows cancel again if the flag allows it and re-checks
     * reschedule. With more than one guest only reschedule is hidden, and cancel keeps its
     * previous state.
     */
    private void updateActionButtons() {
        List<Integer> statuses = AppUtils.getAppointmentStatuses(appointment);
        for (int status : statuses) {
            if (AppointmentStatus.CLOSED.getValue() == status) {
                cancelText.setVisibility(View.GONE);
                rescheduleText.setVisibility(View.GONE);
            } else {
                if (appointment.getNoOfGuests() > 1) {
                    rescheduleText.setVisibility(View.GONE);
                } else {
                    cancelText.setVisibility(AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentCancellation() ? View.VISIBLE : View.GONE);
                    updateRescheduleVisibility();
                }
            }
        }
    }

    /**
     * Looks the center up by id, using "" when the id is missing, and takes its cancellation fee
     * duration as the time limit, defaulting to 0. Nothing changes if the center is not found or
     * rescheduling is disabled. Otherwise reschedule is shown when isReschedulable allows it, and
     * when it does not, the explanatory message replaces it.
     */
    private void updateRescheduleVisibility() {
        String centerId = "";
        if (appointment != null && appointment.getCenter() != null && appointment.getCenter().getId() != null) {
            centerId = appointment.getCenter().getId();
        }
        CenterNew center = AppUtils.getCenterById(centerId);
        int cancelTime = 0;
        if (center != null && center.getAdditionalInfo() != null) {
            cancelTime = center.getAdditionalInfo().getCancellationFeeDuration();
        }
        if (center != null && AppGlobals.getInstance().getFeatureFlags().getEnableAppointmentReschedule()) {
            if (AppUtils.isReschedulable(appointment.getAppointmentServices(), cancelTime)) {
                rescheduleText.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
            } else {
                rescheduleText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(String.format(getString(R.string.more_info_cancel_text), getString(R.string.reschedule_text), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
            }
        }
    }

    @Override
    public void onSelfCheckInTapped(Appointment appointment, int status, String label) {
        actionLabel = label;
        handleStatusChange(appointment, status);
    }

    @Override
    public void onDigitalFormTapped(ArrayList<DigitalFormModel> digitalFormDataList, int position, Appointment appointment) {
        if (digitalFormDataList != null && digitalFormDataList.size() > 1) {
            Intent intent = new Intent(getActivity(), HtmlFormWebActivity.class);
            intent.putExtra("form_data", digitalFormDataList.get(0));
            intent.putExtra("is_multiple_forms", true);
            intent.putParcelableArrayListExtra("form_data_list", digitalFormDataList);
            intent.putExtra("appointment", appointment);
            startActivityForResult(intent, 117);
            return;
        } else if (digitalFormDataList != null && digitalFormDataList.size() > 0) {
            Intent intent = new Intent(getActivity(), HtmlFormWebActivity.class);
            intent.putExtra("form_data", digitalFormDataList.get(0));
            intent.putExtra("is_multiple_forms", false);
            intent.putParcelableArrayListExtra("form_data_list", digitalFormDataList);
            intent.putExtra("appointment", appointment);
            intent.putExtra("is_service_form", digitalFormDataList.get(0).isServiceForm());
            startActivityForResult(intent, 117);
            return;
        }
    }

    @Override
    public void onSelfCheckInAvailable(Appointment appointment) {
        this.appointment = appointment;
        new AppointmentNotificationHandler().scheduleCheckinNotifications(getContext(), this.appointment);

    }


    /**
     * Negative statuses are ignored. NEW is treated as a check-in request and is sent only when
     * the user is within the radius. CHECKIN is treated as an undo and sends NEW. CLOSED shows a
     * toast. SELF_PAY opens checkout only when the organization setting and the local self-pay
     * switch both allow it, asking for confirmation first when canProceedToSelfPay refuses.
     */
    private void handleStatusChange(Appointment appointment, int status) {
        this.appointment = appointment;
        AppointmentStatusRequest requestModel = new AppointmentStatusRequest();
        if (status > -1) {
            if (AppointmentStatus.NEW.getValue() == status) {
                // The new request is asynchronous, so the radius check that follows reads the
                // currentLocation already stored. The fix from this request arrives later through
                // the callback.
                startLocationUpdates();
                if (isWithinCheckinRadius(appointment)) {
                    selfCheckinInProgress = true;
                    requestModel.setStatus(AppointmentStatus.CHECKIN.getValue());
                    presenter.updateAppointmentStatus(appointment.getAppointmentGroupId(), requestModel);
                }
            } else if (AppointmentStatus.CHECKIN.getValue() == status) {
                selfCheckinInProgress = false;
                requestModel.setStatus(AppointmentStatus.NEW.getValue());
                presenter.updateAppointmentStatus(appointment.getAppointmentGroupId(), requestModel);
            } else if (AppointmentStatus.CLOSED.getValue() == status) {
                AppUtils.showToast(getActivity(), getString(R.string.appointment_closed));
            } else if (AppointmentStatus.SELF_PAY.getValue() == status && AppGlobals.getInstance().getOrganizationSettings().getGeneral().getEnableSelfPay() && AppUtils.isSelfPayEnabled() != null && AppUtils.isSelfPayEnabled()) {
                if (AppointmentHelper.canProceedToSelfPay(appointment, false)) {
                    openCheckout();
                } else {
                    DialogUtils.showConfirmDialog(getContext(), String.format(getString(R.string.selfpay_alert_msg), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable(), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()), getString(R.string.paynow), getString(R.string.cacel), new DialogUtils.AlertDialogListener() {
                        @Override
                        public void onClickDialog(boolean isConfirmed) {
                            if (isConfirmed) {
                                openCheckout();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing without an activity or location permission, in which case currentLocation keeps
     * its previous value. It asks for a single high-accuracy update, and the callback keeps the
     * last non-null location in the delivered batch.
     */
    private void startLocationUpdates() {
        if (getActivity() != null && AppUtils.hasLocationPermission(getActivity())) {
            LocationRequest mLocationRequest;
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(30000L);
            mLocationRequest.setNumUpdates(1);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationCallback mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            currentLocation = location;
                        }
                    }
                }
            };
            LocationServices.getFusedLocationProviderClient(getActivity()).requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        }
    }

    /**
     * Takes the center's radius, or AppFlags.DEFAULT_CHECKIN_RADIUS when none is set, and checks
     * in order: permission, center coordinates, a current fix, then distance. A latitude or
     * longitude of exactly 0.0 counts as unset. Each failure logs its own event and opens the
     * center map. A missing center returns false silently.
     */
    private boolean isWithinCheckinRadius(Appointment appointment) {
        if (appointment.getCenter() != null) {
            Integer allowedRadius;
            if (appointment.getCenter().getAllowSelfCheckinWithinRadius() != null) {
                allowedRadius = appointment.getCenter().getAllowSelfCheckinWithinRadius();
            } else {
                allowedRadius = AppFlags.DEFAULT_CHECKIN_RADIUS;
            }
            Location centerLocation = new Location("location_provider");
            centerLocation.setLatitude(appointment.getCenter().getGeoLatitude());
            centerLocation.setLongitude(appointment.getCenter().getGeoLongitude());
            String centerId = appointment.getCenter().getId();
            String centerName = appointment.getCenter().getName();
            if (!AppUtils.hasLocationPermission(getActivity())) {
                logSelfCheckinError(String.format(getResources().getString(R.string.checkin_message_for_providing_location_access), getString(R.string.app_name)), centerId, centerName, AnalyticsEvents.SelfCheckin.NO_PERMISSION);
                openMapForCenter(appointment);
            } else if (appointment.getCenter().getGeoLatitude() == 0.0 || appointment.getCenter().getGeoLongitude() == 0.0) {
                logSelfCheckinError(String.format(getString(R.string.checkin_message_for_center_location_not_set), LabelFormatter.getCenterLabel()), centerId, centerName, AnalyticsEvents.SelfCheckin.LOCATION_NOT_SET);
                openMapForCenter(appointment);
            } else if (currentLocation == null) {
                logSelfCheckinError(getString(R.string.checkin_message_for_generic_error), centerId, centerName, AnalyticsEvents.SelfCheckin.GENERIC_ERROR);
                openMapForCenter(appointment);
            } else if (AppUtils.getDistance(currentLocation, centerLocation) > allowedRadius) {
                logSelfCheckinError(String.format(getString(R.string.checkin_message_for_user_away_from_center), LabelFormatter.getCenterLabel()), centerId, centerName, AnalyticsEvents.SelfCheckin.AWAY_FROM_CENTER);
                openMapForCenter(appointment);
            } else if (AppUtils.getDistance(currentLocation, centerLocation) < allowedRadius) {
                return true;
            } else {
                logSelfCheckinError(getString(R.string.checkin_message_for_generic_error), centerId, centerName, AnalyticsEvents.SelfCheckin.RADIUS_MISMATCH);
                openMapForCenter(appointment);
            }
        }
        return false;
    }

    /**
     * Sends the whole appointment to the map screen, which is used whenever a check-in attempt
     * fails.
     */
    private void openMapForCenter(Appointment appointment) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CytevikGoMapActivity.class);
            intent.putExtra("appointment", appointment);
            startActivity(intent);
        }
    }

    /**
     * Passes the invoice, group and center ids. The start time is added as invoice_date only when
     * the first service is not an add-on.
     */
    private void openCheckout() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CheckoutActivity.class);
            intent.putExtra("invoice_id", appointment.getInvoiceId());
            intent.putExtra("appointment_group_id", appointment.getAppointmentGroupId());
            intent.putExtra("center_id", appointment.getCenter().getId());
            if (appointment.getAppointmentServices() != null && appointment.getAppointmentServices().size() > 0 && !appointment.getAppointmentServices().get(0).getAddOn()) {
                intent.putExtra("invoice_date", appointment.getAppointmentServices().get(0).getStartTimeInCenter());
            }
            com.cytevik.customer.utils.ActivityLauncher.launch(getActivity(), intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_bottonsheet_call:
            case R.id.item_upcomingservice_call:
                if (getActivity() != null) {
                    // Dials the center's first phone number together with its country id.
                    AppUtils.dialPhone(getActivity(), appointment.getCenter().getPhone1().getNumber(), appointment.getCenter().getPhone1().getCountryId());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("From", "upcoming");
                    AnalyticsTracker.track(AnalyticsEvents.Upcoming.CALL_CLICK, params);
                }
                break;
            case R.id.upcoming_aapointment_booknow: {
                Intent intent = new Intent(getActivity(), ServiceSelectionActivity.class);
                intent.putExtra("service_cat_data", AppGlobals.getInstance().getServiceCategories());
                intent.putExtra("service_cat_pager_position", 0);
                com.cytevik.customer.utils.ActivityLauncher.launch(getActivity(), intent);
            }
            break;
            case R.id.item_bottonsheet_direction:
            case R.id.item_upcomingservice_direction:
                AppUtils.openMap(this.getActivity(), "" + appointment.getCenter().getGeoLatitude(), "" + appointment.getCenter().getGeoLongitude());
                HashMap<String, String> params = new HashMap<>();
                params.put("From", "upcoming");
                AnalyticsTracker.track(AnalyticsEvents.Upcoming.DIRECTION_CLICK, params);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isSingleAppointment && requestCode == 109 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new PresenterReloadEvent());
            if (data != null && data.getExtras() != null && data.getExtras().getString("cancel_apt_authorization_error_message") != null && !TextUtils.isEmpty(data.getExtras().getString("cancel_apt_authorization_error_message"))) {
                DialogUtils.showMessage(getContext(), "", data.getExtras().getString("cancel_apt_authorization_error_message"));
            }
            showEmptyState(null);
        } else if ((requestCode == 109 || requestCode == 117) && resultCode == Activity.RESULT_OK) {
            Logger.info("form callback coming");
            EventBus.getDefault().post(new PresenterReloadEvent());
            if (data != null && data.getExtras() != null && data.getExtras().getString("cancel_apt_authorization_error_message") != null && !TextUtils.isEmpty(data.getExtras().getString("cancel_apt_authorization_error_message"))) {
                DialogUtils.showMessage(getContext(), "", data.getExtras().getString("cancel_apt_authorization_error_message"));
            }
            presenter.fetchUpcomingAppointments();
        } else if (requestCode == 109 && resultCode == Activity.RESULT_CANCELED && data != null && data.getExtras() != null) {
            if (data.getExtras().getString("cancel_apt_authorization_error_message") != null && !TextUtils.isEmpty(data.getExtras().getString("cancel_apt_authorization_error_message"))) {
                CustomerUtils.showThreeButtonAlert(getContext(), data.getExtras().getString("cancel_apt_authorization_error_message"), getString(R.string.ok_lable), getString(R.string.cacel), getString(R.string.alert_1_of_2), new DialogUtils.AlertDialogListener() {
                    @Override
                    public void onClickDialog(boolean isConfirmed) {
                        CustomerUtils.showThreeButtonAlert(getContext(), data.getExtras().getString("cancel_apt_error_message"), getString(R.string.ok_lable), getString(R.string.cacel), getString(R.string.alert_2_of_2), null);
                    }
                });
            } else {
                DialogUtils.showMessage(getContext(), "", data.getExtras().getString("cancel_apt_error_message"));
            }
        }
    }

    /**
     * Opened with request code 109, so its result comes back to onActivityResult.
     */
    private void openCancelAppointment(Appointment appointment, String appointmentGroupId, String centerId, String serviceName,
                                       int selectedServicesSize, String startTimeInCenter) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CancelAppointmentActivity.class);
            intent.putExtra("appointment", appointment);
            intent.putExtra("appointment_group_id", appointmentGroupId);
            intent.putExtra("center_id", centerId);
            intent.putExtra("service_name", serviceName);
            intent.putExtra("size", selectedServicesSize);
            intent.putExtra("start_time", startTimeInCenter);
            startActivityForResult(intent, 109);
        }
    }

    /**
     * Builds the slot request from the appointment's group id and passes along the invoice stored
     * by onInvoiceResponse. It runs only while the fragment is attached.
     */
    private void openTimeSlotReschedule() {

        if (getActivity() != null) {
            AvailableTimeRequestModel requestModel = AppUtils.buildTimeSlotRequest(appointment.getAppointmentGroupId());
            Intent intent = new Intent(getActivity(), TimeSlotActivity.class);
            intent.putExtra("timeslot_req_data", requestModel);
            intent.putExtra("is_reschedule_appointment", true);
            intent.putExtra("invoice_response", invoiceResponse);
            com.cytevik.customer.utils.ActivityLauncher.launch(getActivity(), intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelfCheckinEvent event) {
        selfCheckinInProgress = true;
        AppointmentStatusRequest requestModel = new AppointmentStatusRequest();
        requestModel.setStatus(AppointmentStatus.CHECKIN.getValue());
        presenter.updateAppointmentStatus(appointment.getAppointmentGroupId(), requestModel);
    }

    /**
     * Sends the message to the error reporter under the "SELF CHECKIN" tag with the center id and
     * name, and also to analytics under the given event name.
     */
    private void logSelfCheckinError(String errorMessage, String centerId, String centerName, String eventName) {
        ErrorReporter.getInstance().logWithExtras(errorMessage, "SELF CHECKIN", centerId, centerName);
        HashMap<String, String> params = new HashMap<>();
        params.put("error", errorMessage);
        AnalyticsTracker.track(eventName, params);
    }
}
