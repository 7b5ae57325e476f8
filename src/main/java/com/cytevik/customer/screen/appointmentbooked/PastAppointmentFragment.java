/*
 * Shows the customer's past appointments in a paged, pull-to-refresh list and starts rebooking,
 * digital forms and feedback from its rows. The presenter loads pages and calls back into
 * onAppointmentsLoaded, setLoading and showNoData; the fragment filters each page, feeds the
 * adapter, and stops scroll paging once an empty page arrives. Rebooking clears the global
 * selected-services list, asks the presenter for service details per non-add-on service, and
 * builds one ServiceBookedModel per reply; when all replies are in, it opens add-on selection or
 * the therapist picker. Paging state is shared through AppFlags.pageNumber, and launched screens
 * report back through onActivityResult request codes.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.models.appointment.AddOn;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.RequestedTherapist;
import com.cytevik.customer.models.appointment.ServiceBookedModel;
import com.cytevik.customer.models.appointment.ServiceCatDetails;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.Variant;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.models.enums.Gender;
import com.cytevik.customer.models.enums.GenderAnotherDeprecated;
import com.cytevik.customer.screen.addon.AddonSelectionActivity;
import com.cytevik.customer.screen.feedback.FeedbackActivity;
import com.cytevik.customer.screen.therapist.TherapistPickerActivity;
import com.cytevik.customer.screen.webview.digitalforms.HtmlFormWebActivity;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.AppConfig;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.DialogUtils;
import com.cytevik.customer.utils.LabelFormatter;
import com.cytevik.customer.events.RefreshEvent;
import logging.core.Logger;
import com.cytevik.jonnylevi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PastAppointmentFragment extends BaseFragment implements View.OnClickListener, PastAppointmentFragmentAdapter.AppointmentActionListener, PastAppointmentView.PastAppointmentCallback {
    /**
     * The view fields below are filled by ButterKnife.bind in onCreateView and are null before
     * then.
     */
    @BindView(R.id.past_aapointment_recyclerview)
    RecyclerView pastAapointmentRecyclerview;
    @BindView(R.id.noTextData)
    TextView noTextData;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.progressbarRebook)
    ProgressBar progressbarRebook;
    @BindView(R.id.past_aapointment_full_ll)
    LinearLayout pastAapointmentFullLl;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    private AppointmentBookedPresenter presenter;
    private PastAppointmentFragmentAdapter adapter;
    private AppointmentHostListener listener;
    private Appointment selectedAppointment;
    /**
     * Set by openFeedback and read when the feedback screen returns under request 141, where it
     * must be non-null.
     */
    private Appointment rebookAppointment;
    private LinearLayoutManager layoutManager;
    /**
     * Set once a page comes back empty; blocks further scroll paging until a pull-to-refresh
     * clears it.
     */
    private boolean reachedEnd;
    /**
     * Counts successful service-detail replies for the current rebook; reset to 0 by rebook and
     * compared with AppUtils.getServiceCount in onServiceVariantLoaded.
     */
    private int processedCount;
    /**
     * True from view creation until setLoading(false) runs, so onResume re-shows the loader while
     * the first load is still pending.
     */
    private boolean loadOnResume = false;

    public PastAppointmentFragment() {
    }

    public static PastAppointmentFragment newInstance() {
        Bundle args = new Bundle();
        PastAppointmentFragment fragment = new PastAppointmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host context implements
        // AppointmentHostListener.
        listener = (AppointmentHostListener) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View fView = inflater.inflate(R.layout.fragment_booked_past_appointment, container, false);
        ButterKnife.bind(this, fView);
        presenter = new AppointmentBookedPresenter(this);
        // Page 1 before the first request, so setLoading uses the host's full-screen loader rather
        // than the inline bar.
        AppFlags.pageNumber = 1;
        loadOnResume = true;
        // The first page is requested here; the scroll listener below only asks for later pages.
        presenter.loadAppointments();
        // Registered here and unregistered in onDestroyView, so RefreshEvents reach only a
        // fragment whose view exists.
        EventBus.getDefault().register(this);
        layoutManager = new LinearLayoutManager(getActivity());
        pastAapointmentRecyclerview.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing rows and the end flag lets paging start over from page 1.
                if (adapter != null) {
                    adapter.clearItems();
                }
                reachedEnd = false;
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    // Resetting the shared page to 1 also routes loading to the host's loader in
                    // setLoading.
                    AppFlags.pageNumber = 1;
                    presenter.loadAppointments();
                }
                // The swipe spinner is stopped at once, whichever branch above ran.
                refreshLayout.setRefreshing(false);
            }
        });
        pastAapointmentRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Load the next page once the end of the list is reached
                if (progressbar.getVisibility() == View.GONE && !reachedEnd && AppFlags.pageNumber > 1) {
                    // Example: 5 visible rows starting at position 15 of 20 gives 20 >= 20, so the
                    // next page is requested. The GONE check keeps a second request from starting
                    // while the inline bar shows one in flight, and pageNumber > 1 leaves page 1
                    // to onCreateView and refresh.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        presenter.loadAppointments();
                    }
                }

            }
        });
        return fView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows the loader when the fragment resumes before the first load has finished.
        if (loadOnResume) {
            setLoading(true);
        }
    }

    @Override
    public void onAppointmentAction(PastAppointmentView.AppointmentAction action) {

    }

    @Override
    public void onAppointmentsLoaded(PastAppointmentResponse response) {
        // showAppointments ends by hiding the host loader again; the swipe spinner is stopped
        // after the list is updated.
        listener.showLoading(true);
        showAppointments(response);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onServiceVariantLoaded(ServiceVariantListingResponse response, Appointment appointment, int position) {
        // position is the index rebook sent with the request, so it picks the same service of the
        // appointment.
        AppointmentService service = appointment.getAppointmentServices().get(position);
        if (response.getError() == null) {
            // Only successful replies advance the counter; an error reply shows a snackbar and
            // leaves it short, so the next screen does not open for this rebook.
            processedCount = processedCount + 1;
            String serviceString = new Gson().toJson(service.getService());
            String requestedTherapistString = new Gson().toJson(service.getRequestedTherapist());
            // Round-tripping through JSON gives a new Variant object, so the setters below on
            // variant leave service.getService() unchanged.
            Variant variant = new Gson().fromJson(serviceString, Variant.class);
            // The variant is stored globally, keyed by the service details from the reply.
            AppGlobals.getInstance().getVariantMap().put(response.getService(), variant);

            ServiceBookedModel model = new ServiceBookedModel();
            model.setRequestedTherapist(buildRequestedTherapist(service));
            model.setAppointmentId(service.getAppointmentId());
            // For a variant reply the reply becomes the variant details, and the category details
            // carry only the parent service id.
            if (response.getService().isVariant()) {
                model.setServiceVariantCatDetails(response.getService());
                ServiceCatDetails serviceCatDetails = new ServiceCatDetails();
                serviceCatDetails.setId(service.getService().getParentServiceId());
                model.setServiceCatDetails(serviceCatDetails);
            } else {
                model.setServiceCatDetails(response.getService());
            }

            // Prerequisite rules from the reply are copied onto the variant or onto the booked
            // service, depending on whether the reply is a variant; the list itself goes on the
            // model whenever it is non-null.
            if (response.getService().getPrerequisites() != null) {
                if (response.getService().isVariant() && response.getService().isEnforcePreRequisites()) {
                    variant.setEnforcePreRequisites(response.getService().isEnforcePreRequisites());
                    variant.setClubPreRequisites(response.getService().isClubPreRequisites());
                    variant.setPreRequisiteValidityDays(response.getService().getPreRequisiteValidityDays());
                    variant.setPrerequisites(response.getService().getPrerequisites());
                } else if (response.getService().isEnforcePreRequisites()) {
                    service.getService().setEnforcePreRequisites(response.getService().isEnforcePreRequisites());
                    service.getService().setClubPreRequisites(response.getService().isClubPreRequisites());
                    service.getService().setPreRequisiteValidityDays(response.getService().getPreRequisiteValidityDays());
                    service.getService().setPrerequisites(response.getService().getPrerequisites());
                }

                model.setServicePrequisiteList(response.getService().getPrerequisites());
            }

            // Variant services book the parsed variant; others book the original service, updated
            // with the catalog frequency settings from the reply.
            if (service.getService().isVariant()) {
                model.setVariant(variant);
            } else {
                model.setService(service.getService());
                model.getService().setCatalogServiceFrequency(response.getService().getCatalogServiceFrequency());
                model.getService().setEnableCatalogServiceFrequency(response.getService().isEnableCatalogServiceFrequency());
            }

            ArrayList<AddOn> addOnList = new ArrayList<>();
            // Gathers every service sharing this service's appointment id; each becomes an AddOn
            // kept only if the reply's add-on list contains an equal entry, and a mandatory match
            // marks the model as having its mandatory add-on answered.
            List<AppointmentService> list = AppUtils.groupServicesByAppointment(appointment.getAppointmentServices()).get(service.getAppointmentId());
            if (list != null && list.size() > 0) {
                for (AppointmentService appointmentService : list) {
                    AddOn addOn = new AddOn();
                    addOn.setId(appointmentService.getService().getId());
                    addOn.setName(appointmentService.getService().getDisplayName() != null ? appointmentService.getService().getDisplayName() : appointmentService.getService().getName());
                    addOn.setPrice(appointmentService.getService().getPrice());
                    addOn.setDuration(appointmentService.getService().getDuration());
                    addOn.setAppointmentId(appointmentService.getAppointmentId());
                    addOn.setMandatory(false);
                    if (response.getService().getAddOns().contains(addOn)) {
                        int addOnIndex = response.getService().getAddOns().indexOf(addOn);
                        if (response.getService().getAddOns().get(addOnIndex).getMandatory()) {
                            model.setMandatoryAddOnAnswered(true);
                        }
                        addOnList.add(addOn);
                    }

                }
            }
            model.setAddOn(addOnList);
            // Each reply appends one model to the global list that rebook cleared.
            AppGlobals.getInstance().getSelectedServices().add(model);
            Log.d("Rebook>>", position + "count>>" + processedCount + "after>" + AppUtils.getServiceCount(appointment));
            // Continue only after every service of the appointment has been fetched
            if (processedCount == AppUtils.getServiceCount(appointment)) {
                // Example: with two services fetched, the first reply makes processedCount 1 and
                // stops here; the second makes it 2 and, if getServiceCount also gives 2, hides
                // the loader and opens the next screen.
                setLoading(false);
                // Mandatory add-ons go through AddonSelectionActivity first; its OK result under
                // request 129 then opens the therapist picker.
                if (AppUtils.isAddOnMandatory()) {
                    openAddonSelection();
                } else {
                    openTherapistPicker();
                }
            }
        } else {
            String errorMessage = response.getError().getMessage();
            AppUtils.showSnackbar(pastAapointmentFullLl, errorMessage);
        }
    }

    /**
     * Maps the requested-gender code to a therapist choice: SPECIFIC reuses the service's
     * therapist with its display name copied into name, while ANY, MALE and FEMALE build a generic
     * entry whose id is the Gender value as text. Any other code returns null.
     */
    private RequestedTherapist buildRequestedTherapist(AppointmentService service) {
        RequestedTherapist therapist = null;
        if (service.getRequestedTherapistGender() == GenderAnotherDeprecated.SPECIFIC.getValue()) {
            therapist = service.getRequestedTherapist();
            therapist.setName(therapist.getDisplayName());
        } else if (service.getRequestedTherapistGender() == GenderAnotherDeprecated.ANY.getValue()) {
            therapist = new RequestedTherapist();
            therapist.setName(String.format(getString(R.string.any_therapist), LabelFormatter.getTherapistLabel()));
            therapist.setDisplayName(String.format(getString(R.string.any_therapist), LabelFormatter.getTherapistLabel()));
            therapist.setGender(Gender.ANY.getValue());
            therapist.setId(Gender.ANY.getValue() + "");
        } else if (service.getRequestedTherapistGender() == GenderAnotherDeprecated.MALE.getValue()) {
            therapist = new RequestedTherapist();
            therapist.setName(getString(R.string.any_male));
            therapist.setDisplayName(getString(R.string.any_male));
            therapist.setGender(Gender.MALE.getValue());
            therapist.setId(Gender.MALE.getValue() + "");
        } else if (service.getRequestedTherapistGender() == GenderAnotherDeprecated.FEMALE.getValue()) {
            therapist = new RequestedTherapist();
            therapist.setName(getString(R.string.any_female));
            therapist.setDisplayName(getString(R.string.any_female));
            therapist.setGender(Gender.FEMALE.getValue());
            therapist.setId(Gender.FEMALE.getValue() + "");
        }
        return therapist;
    }

    /**
     * A null or empty page sets reachedEnd; a page with bookable rows creates the adapter on first
     * use and appends afterwards. The empty state is only evaluated while no adapter exists.
     */
    private void showAppointments(PastAppointmentResponse appointmentResponse) {
        if (appointmentResponse.getAppointments() != null && appointmentResponse.getAppointments().size() > 0) {
            List<Appointment> bookable = filterBookable(appointmentResponse);
            if (bookable.size() > 0) {
                if (adapter == null) {
                    adapter = new PastAppointmentFragmentAdapter(bookable, getActivity(), this);
                    pastAapointmentRecyclerview.setAdapter(adapter);
                    noTextData.setVisibility(View.GONE);
                } else {
                    adapter.addItems(bookable);
                }
            }

        } else {
            reachedEnd = true;
        }
        if (adapter == null) {
            showEmptyState(appointmentResponse);
        }
        listener.showLoading(false);
    }

    /**
     * Keeps, in their original order, only appointments for which AppUtils.getServiceCount is
     * above zero.
     */
    private List<Appointment> filterBookable(PastAppointmentResponse appointmentResponse) {
        List<Appointment> filterList = new ArrayList<>();
        if (appointmentResponse != null && appointmentResponse.getAppointments().size() > 0) {
            for (Appointment appoinment : appointmentResponse.getAppointments()) {
                if (AppUtils.getServiceCount(appoinment) >0){
                    filterList.add(appoinment);
                }
            }
        }
        return filterList;

    }


    /**
     * The text ends visible only when the page's list is non-null and empty; a null list, or a
     * page whose rows were all filtered out, hides it.
     */
    private void showEmptyState(PastAppointmentResponse appointmentResponse) {
        noTextData.setVisibility(View.VISIBLE);
        if (appointmentResponse.getAppointments() != null && appointmentResponse.getAppointments().size() < 1) {
            noTextData.setVisibility(View.VISIBLE);
        } else {
            noTextData.setVisibility(View.GONE);

        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showNoData() {
        // Shows the empty text and stops the swipe spinner, leaving any rows already in the
        // adapter.
        noTextData.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Any finished load clears loadOnResume, so onResume stops re-showing the loader.
        if (!isLoading) {
            loadOnResume = false;
        }
        // Page 1 uses the host's full-screen loader; later pages use the inline bar, whose
        // visibility also gates scroll paging.
        if (AppFlags.pageNumber == 1) {
            listener.showLoading(isLoading);
        } else {
            progressbar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setRebookLoading(boolean isLoading) {
        progressbarRebook.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the global model list and the counter, then requests variants for each service not
     * flagged as an add-on. Add-ons are attached later by grouping on appointment id. The center
     * id comes from center, otherwise from the current user, including when reading center throws.
     */
    @Override
    public void rebook(final AppointmentService service, CenterNew center, Appointment appointment) {
        this.selectedAppointment = appointment;
        String centerId;
        try {
            if (center != null) {
                centerId = center.getId();
            } else {
                centerId = AppGlobals.getInstance().getCurrentUser().getCenterId();
            }
        } catch (Exception e) {
            centerId = AppGlobals.getInstance().getCurrentUser().getCenterId();
            e.printStackTrace();
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("From", "rebook");
        AnalyticsTracker.track(AnalyticsEvents.Rebook.name, properties);
        // Clearing before any request keeps models from an earlier rebook out of the list that
        // onServiceVariantLoaded fills.
        AppGlobals.getInstance().getSelectedServices().clear();
        processedCount = 0;
        // Index i travels with each request so the reply can find its service; add-on services are
        // skipped, and a variant service is looked up by its parent service id.
        for (int i = 0; i < appointment.getAppointmentServices().size(); i++) {
            setRebookLoading(true);
            if (appointment.getAppointmentServices().get(i).getAddOn() == null || (appointment.getAppointmentServices().get(i).getAddOn() != null && appointment.getAppointmentServices().get(i).getAddOn() == false)) {
                String serviceToCall = appointment.getAppointmentServices().get(i) != null && appointment.getAppointmentServices().get(i).getService().getHasVariant() ? appointment.getAppointmentServices().get(i).getService().getParentServiceId() : appointment.getAppointmentServices().get(i).getService().getId();
                presenter.fetchServiceVariants(serviceToCall, centerId, "", appointment, i);
            }
        }
    }

    private void openAddonSelection() {
        Intent intent = new Intent(getActivity(), AddonSelectionActivity.class);
        intent.putExtra("is_mandatory", true);
        intent.putExtra("from_past_appt_screen", true);
        // Request code 129 brings the OK result back to onActivityResult, which then opens the
        // therapist picker.
        startActivityForResult(intent, 129);

    }

    private void openTherapistPicker() {
        // Skipped when the fragment is detached, since getActivity() is then null.
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getContext());
            Intent intent = new Intent(getActivity(), TherapistPickerActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void showNotBookable() {
        AppUtils.showSnackbar(pastAapointmentFullLl, String.format(getString(R.string.appointment_not_bookable), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void openDigitalForms(ArrayList<DigitalFormModel> guestForms, int position, Appointment appointment) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("From", "past");
        AnalyticsTracker.track(AnalyticsEvents.PastForm.name, properties);
        // More than one form opens in multi-form mode; exactly one opens singly with its
        // service-form flag; a null or empty list does nothing. Both use request 117, whose OK
        // result reloads the appointments.
        if (guestForms != null && guestForms.size() > 1) {
            Intent intent = new Intent(getActivity(), HtmlFormWebActivity.class);
            intent.putExtra("form_data", guestForms.get(0));
            intent.putExtra("appointment", appointment);
            intent.putExtra("is_multiple_forms", true);
            intent.putParcelableArrayListExtra("form_data_list", guestForms);
            startActivityForResult(intent, 117);
        } else if (guestForms != null && guestForms.size() > 0) {
            Intent intent = new Intent(getActivity(), HtmlFormWebActivity.class);
            intent.putExtra("form_data", guestForms.get(0));
            intent.putExtra("is_multiple_forms", false);
            intent.putExtra("appointment", appointment);
            intent.putParcelableArrayListExtra("form_data_list", guestForms);
            intent.putExtra("is_service_form", guestForms.get(0).isServiceForm());
            startActivityForResult(intent, 117);
        }
    }

    @Override
    public void openFeedback(String appointmentGroupId, Appointment appointment) {
        HashMap<String, String> properties = new HashMap<>();
        // Kept for the 141 result, which takes the group id and the services to rebook from it.
        rebookAppointment = appointment;
        properties.put("Type", "read");
        properties.put("From", "past");
        AnalyticsTracker.track(AnalyticsEvents.FeedbackRead.name, properties);
        String centerId = appointment.getCenter().getId();
        Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
        feedbackIntent.putExtra("appointment_group_id", appointmentGroupId);
        feedbackIntent.putExtra("center_id", centerId);
        feedbackIntent.putExtra("show_feedback_skip", false);
        startActivityForResult(feedbackIntent, 141);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; each case matches a request code used by this fragment.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 117:
                    presenter.loadAppointments();
                    Logger.info("form callback coming");
                    break;
                case 141:
                    HashMap<String, String> previousAppts = AppUtils.getRebookAlertMap();
                    String currentAppointmentGroupId = rebookAppointment.getAppointmentGroupId();
                    // The alert shows only when alerts are enabled, the feedback screen asked for
                    // it, and the stored flag for this group is "true"; saving "false" first
                    // limits it to once per group.
                    if (!AppConfig.rebookAlertDisabled && data.getBooleanExtra("rebook_alert", false) && previousAppts.containsKey(currentAppointmentGroupId) && previousAppts.get(currentAppointmentGroupId).equalsIgnoreCase("true")) {
                        AppUtils.saveRebookAlert(currentAppointmentGroupId, "false");
                        boolean isGoodRating = data.getBooleanExtra("good_rating", false);
                        String alertMessage = isGoodRating ? String.format(getString(R.string.rebook_alert_text_good_rating), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()) : String.format(getString(R.string.rebook_alert_text), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable());
                        DialogUtils.showConfirmDialog(getActivity(), alertMessage, getString(R.string.yes), getString(R.string.no), new DialogUtils.AlertDialogListener() {
                            @Override
                            public void onClickDialog(boolean isConfirmed) {
                                if (isConfirmed) {
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put("action", "yes");
                                    AnalyticsTracker.track(AnalyticsEvents.RebookAlertAction.name, properties);
                                    CenterNew center = AppUtils.convertCenter(rebookAppointment.getCenter());
                                    if (center != null) {
                                        AppGlobals.getInstance().setSelectedCenter(center);
                                    }
                                    // Rebooks the whole appointment with its first service and the
                                    // converted center; when the center is null, rebook falls back
                                    // to the user's center.
                                    rebook(rebookAppointment.getAppointmentServices().get(0),center,rebookAppointment);
                                } else {
                                    HashMap<String, String> properties = new HashMap<>();
                                    properties.put("action", "no");
                                    AnalyticsTracker.track(AnalyticsEvents.RebookAlertAction.name, properties);
                                }
                            }
                        });
                    }
                    break;
                case 129:
                    openTherapistPicker();
                    break;
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
