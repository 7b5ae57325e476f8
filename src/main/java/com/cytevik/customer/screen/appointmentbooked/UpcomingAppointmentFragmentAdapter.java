/*
 * Shows upcoming appointments as cards in a RecyclerView, each with center name, start time, a
 * service list that can expand, a digital-form banner, and check-in, self-pay, map and call
 * actions. bindAppointment fills one card and hands the service rows to bindServiceList,
 * addServiceRow and fillServiceRow. After the check-in button's visibility is decided,
 * updateSelfCheckInState sets its state from the appointment's statuses. Taps are logged to
 * AnalyticsTracker and then passed to the AppointmentActionListener, which is the fragment given
 * to the constructor. displayedServices and expanded are adapter-wide state rewritten on each row
 * bind, and each bind ends by posting the card's height on the EventBus.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytevik.customer.common.CustomImageButton;
import com.cytevik.customer.events.CardHeightEvent;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.enums.AppointmentStatus;
import com.cytevik.customer.models.enums.GenderAnotherDeprecated;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.LabelFormatter;
import com.cytevik.customer.utils.SelfCheckInManager;
import com.cytevik.jonnylevi.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpcomingAppointmentFragmentAdapter extends RecyclerView.Adapter {
    /**
     * The constructor assigns the caller's list reference rather than a copy. getItemCount and
     * every bind read it by position.
     */
    private List<Appointment> appointments = new ArrayList<>();
    /**
     * Shared by all rows: bindServiceList refills it with the non-add-on services of whichever row
     * it ran for last, and bindAppointment reads its size right after that to set the
     * more-services text.
     */
    private List<AppointmentService> displayedServices = new ArrayList<>();
    private AppointmentActionListener listener;
    private Context context;
    /**
     * Read only when the form banner is tapped, to report a notification origin.
     */
    private String source;
    /**
     * Set to true only just before an expanding rebuild of the service list. bindServiceList sets
     * it back to false when it ends, so every other bind lays the list out collapsed.
     */
    private boolean expanded = false;

    /**
     * The listener parameter is typed as the fragment, which is why the click handlers can cast
     * listener back to UpcomingAppointmentFragment to read its tag.
     */
    public UpcomingAppointmentFragmentAdapter(List<Appointment> appointments, Context context, UpcomingAppointmentFragment listener, String source) {
        this.appointments = appointments;
        this.context = context;
        this.listener = listener;
        this.source = source;
    }

    /**
     * Callbacks through which card events reach the screen; each tap handler in bindAppointment
     * calls one of these after logging its analytics event.
     */
    public interface AppointmentActionListener {
        void onAppointmentMore(Appointment appointment);

        /**
         * status is an AppointmentStatus value. It comes from the check-in button's tag, or is
         * SELF_PAY for the self-pay button.
         */
        void onSelfCheckInTapped(Appointment appointment, int status, String therapistName);

        /**
         * position is the adapter position the card was bound at.
         */
        void onDigitalFormTapped(ArrayList<DigitalFormModel> digitalForms, int position, Appointment appointment);

        /**
         * Called during binding, not on a tap, each time a row whose center allows self check-in
         * is bound, rebinds included.
         */
        void onSelfCheckInAvailable(Appointment appointment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this adapter's ViewHolder.
        bindAppointment((ViewHolder) holder, position);
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself. viewType
     * is not used, so every row has the same layout.
     */
    public UpcomingAppointmentFragmentAdapter.ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_homescreen_upcoming_appts, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Fills one card in a fixed order: header and date, map and call buttons, header visibility
     * for the ongoing appointment, the form banner, the check-in and self-pay handlers, the
     * service list and its toggle, then check-in visibility and state, and finally the height
     * post. Listeners are set again on each bind because holders are reused for other positions.
     */
    public void bindAppointment(ViewHolder holder, final int position) {

        final Appointment appointment = appointments.get(position);

        AppointmentService appointmentService = null;

        // The loop takes the first service that is not an add-on. With no such service,
        // appointmentService stays null, the date is left empty and the therapist label is empty.
        for (AppointmentService service : appointment.getAppointmentServices()) {
            if (service != null && service.getAddOn() != null && !service.getAddOn()) {
                appointmentService = service;
                break;
            }
        }
        String startTime = null;
        if (appointmentService != null) {
            if (appointmentService.getStartTimeInCenter() != null) {
                startTime = appointmentService.getStartTimeInCenter();
            }
        }

        // Center name and date are written only when a start time is known; otherwise they are
        // cleared, so a reused holder shows none of another appointment's.
        if (startTime != null) {

            if (appointment.getCenter() != null) {
                holder.itemUpcomingserviceCentername.setText(appointment.getCenter().getName());
                holder.itemUpcomingserviceCentername.setContentDescription(appointment.getCenter().getName() + ": " + position);
            }

            // The output pattern follows the device's 24-hour setting: the same input prints its
            // time as HH:mm in 24-hour mode, or as h:mm with an AM/PM marker otherwise.
            if (DateUtils.is24HourFormat(holder.itemUpcomingserviceDate.getContext())) {
                holder.itemUpcomingserviceDate.setText(DateUtils.formatDate(startTime, "yyyy-M-d'T'HH:mm:ss", "EEEE, d MMM, yyyy HH:mm"));
            } else {
                holder.itemUpcomingserviceDate.setText(DateUtils.formatDate(startTime, "yyyy-M-d'T'HH:mm:ss", "EEEE, d MMM, yyyy h:mm a"));
            }
        } else {
            holder.itemUpcomingserviceCentername.setText("");
            holder.itemUpcomingserviceDate.setText("");
        }
        holder.itemUpcomingserviceDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appointment.getCenter() != null) {
                    // The coordinates are turned into strings by string concatenation before being
                    // handed to openMap. With no center, the tap does nothing.
                    AppUtils.openMap(context, appointment.getCenter().getGeoLatitude() + "", appointment.getCenter().getGeoLongitude() + "");
                }
            }
        });
        holder.itemUpcomingserviceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appointment.getCenter() != null && appointment.getCenter().getPhone1() != null) {
                    AppUtils.dialPhone(context, appointment.getCenter().getPhone1().getNumber(), appointment.getCenter().getPhone1().getCountryId());
                }
            }
        });

        // The search runs over the whole list on every row bind. The row matching the result loses
        // its header whichever position is being bound.
        Appointment appointmentNow = AppUtils.findOngoingAppointment(appointments);

        holder.itemUpcomingserviceCall.setTextCustom(String.format(context.getResources().getString(R.string.call_center_lable)));

        // The appointment returned by findOngoingAppointment has no header and no more-options
        // button. INVISIBLE keeps the button's space in the layout, while GONE collapses the
        // header.
        if (appointmentNow != null && appointmentNow.equals(appointment)) {
            holder.itemUpcomingserviceMore.setVisibility(View.INVISIBLE);
            holder.aptHeader.setVisibility(View.GONE);
        } else {
            holder.itemUpcomingserviceMore.setVisibility(View.VISIBLE);
            holder.aptHeader.setVisibility(View.VISIBLE);
        }
        holder.itemUpcomingserviceMore.setContentDescription(context.getResources().getString(R.string.click_for_more_option) + "for " + position);
        holder.itemUpcomingserviceCall.setContentDescription(context.getResources().getString(R.string.call) + "for position " + position);
        holder.itemUpcomingserviceDirection.setContentDescription(context.getResources().getString(R.string.direction) + "for position " + position);
        holder.itemUpcomingserviceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event's From value is home when the hosting fragment's tag equals
                // fragment_upcomimg, and upcoming otherwise. The listener is then told which
                // appointment was tapped.
                if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("fragment_upcomimg")) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("From", "home");
                    AnalyticsTracker.track(AnalyticsEvents.Upcoming.MORE_OPTIONS, params);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("From", "upcoming");
                    AnalyticsTracker.track(AnalyticsEvents.Upcoming.MORE_OPTIONS, params);
                }
                listener.onAppointmentMore(appointment);
            }
        });
        // Old service rows are removed up front, so a reused holder never shows another
        // appointment's services even before bindServiceList runs.
        holder.serviceListLl.removeAllViews();
        // The form banner exists only behind this feature flag. With the flag off, or with no
        // forms, the banner is hidden.
        if (AppGlobals.getInstance().getFeatureFlags().getEnableGuestCustomForm()) {

            final ArrayList<DigitalFormModel> digitalForms = AppUtils.getDigitalForms(appointment);

            if (digitalForms != null && digitalForms.size() > 0) {

                holder.itemUpcomingserviceFormFull.setVisibility(View.VISIBLE);

                // Completed styling needs every form done: with 3 forms and 2 completed, the
                // counts 2 and 3 differ, so the required styling is shown.
                if (AppUtils.countCompletedForms(digitalForms) == digitalForms.size()) {
                    showFormCompleted(holder, position);
                } else {
                    showFormRequired(holder, position);
                }
            } else {
                holder.itemUpcomingserviceFormFull.setVisibility(View.GONE);
            }

            holder.itemUpcomingserviceFormFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One event per tap: "home", else the source-based one below. Here the
                    // notification case reads the adapter's source, while the check-in and
                    // self-pay handlers read the fragment tag.
                    if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("fragment_upcomimg")) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("From", "home");
                        AnalyticsTracker.track(AnalyticsEvents.FormEvents.FORM_TAPPED, params);
                    } else if (source != null && source.equalsIgnoreCase("self_checkin_notification")) {
                        HashMap<String, Object> paramsnotification = new HashMap<>();
                        paramsnotification.put("From", "notification");
                        AnalyticsTracker.track(AnalyticsEvents.FormEvents.FORM_TAPPED, paramsnotification);
                    } else {
                        HashMap<String, Object> paramsupcoming = new HashMap<>();
                        paramsupcoming.put("From", "upcoming");
                        AnalyticsTracker.track(AnalyticsEvents.FormEvents.FORM_TAPPED, paramsupcoming);
                    }
                    listener.onDigitalFormTapped(digitalForms, position, appointment);
                }
            });
        } else {
            holder.itemUpcomingserviceFormFull.setVisibility(View.GONE);
        }

        // When the computed label contains the any string, the plain therapist label from
        // LabelFormatter is used instead; otherwise the computed label is kept. Both the check-in
        // and the self-pay taps pass this value to the listener.
        final String therapistName = getTherapistLabel(appointmentService).contains(context.getString(R.string.any))
                ? LabelFormatter.getTherapistLabel() : getTherapistLabel(appointmentService);

        // The tag is read when tapped, not when bound, so the handler sees the status that
        // updateSelfCheckInState last set on this holder. CHECKIN logs an undo event and NEW logs
        // a check-in event.
        holder.selfCheckInBtn.setOnClickListener(view -> {


            HashMap<String, Object> params = new HashMap<>();

            if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("fragment_upcomimg")) {
                params.put("From", "home");

            } else if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("self_checkin_notification")) {
                params.put("From", "notification");
            } else {
                params.put("From", "upcoming");
            }
            if (holder.selfCheckInBtn.getTag() != null && ((Integer) holder.selfCheckInBtn.getTag()) == AppointmentStatus.CHECKIN.getValue()) {
                AnalyticsTracker.track(AnalyticsEvents.CheckInEvents.UNDO_CHECK_IN, params);

            } else if (holder.selfCheckInBtn.getTag() != null && ((Integer) holder.selfCheckInBtn.getTag()) == AppointmentStatus.NEW.getValue()) {
                AnalyticsTracker.track(AnalyticsEvents.CheckInEvents.CHECK_IN, params);

            }

            // Any non-null tag is forwarded, even one that logged no event. With no tag, nothing
            // is logged and the listener is not called.
            if (holder.selfCheckInBtn.getTag() != null) {
                listener.onSelfCheckInTapped(appointment, (Integer) holder.selfCheckInBtn.getTag(), therapistName);
            }
        });


        // Self-pay always reports the SELF_PAY status, whatever tag the check-in button holds, and
        // reuses the therapist label computed above.
        holder.selfPayBtn.setOnClickListener(view -> {

            HashMap<String, Object> params = new HashMap<>();

            if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("fragment_upcomimg")) {
                params.put("From", "home");

            } else if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("self_checkin_notification")) {
                params.put("From", "notification");
            } else {
                params.put("From", "upcoming");
            }
            AnalyticsTracker.track(AnalyticsEvents.SelfPayEvents.SELF_PAY, params);
            listener.onSelfCheckInTapped(appointment, AppointmentStatus.SELF_PAY.getValue(), therapistName);

        });


        // The rebuild happens before the size check below, so displayedServices holds this row's
        // non-add-on services when it is read.
        bindServiceList(holder, position);

        // If there are more services than 1, set the text appropriately
        if (displayedServices.size() > 1) {
            // For example, 3 non-add-on services give a count of 2 and the plural text formatted
            // with 2. 2 services give a count of 1 and the singular text, which takes no number.
            int moreServicesCount = displayedServices.size() - 1;
            String moreServicesText;
            if (moreServicesCount == 1) {
                moreServicesText = context.getString(R.string.more_service_text);
            } else {
                moreServicesText = String.format(context.getString(R.string.more_services_text), String.valueOf(moreServicesCount));
            }
            holder.moreServices.setText(moreServicesText);
            holder.moreServices.setVisibility(View.VISIBLE);
            // One map per bind is shared by every tap on this button, and each tap overwrites From
            // and Type before tracking.
            final HashMap<String, Object> param = new HashMap<>();
            // Set click listener to expand/collapse services
            holder.moreServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && ((UpcomingAppointmentFragment) listener).getTag() != null && ((UpcomingAppointmentFragment) listener).getTag().equalsIgnoreCase("fragment_upcomimg")) {
                        param.put("From", "home");
                    } else {
                        param.put("From", "upcoming");
                    }
                    // The button's current text decides the direction: matching hide_services
                    // means the list is open and gets collapsed, and any other text means it gets
                    // expanded.
                    if (holder.moreServices.getText().toString().equalsIgnoreCase(context.getString(R.string.hide_services))) {
                        param.put("Type", "hide");
                        AnalyticsTracker.track(AnalyticsEvents.AppointmentEvents.TOGGLE_SERVICES, param);
                        // Collapse the list by keeping only the first service
                        if (!displayedServices.isEmpty()) {
                            AppointmentService firstService = displayedServices.get(0);
                            displayedServices.clear();
                            displayedServices.add(firstService);
                            // notifyItemChanged makes the RecyclerView rebind this position, and
                            // that bind rebuilds the list collapsed and resets the button text.
                            notifyItemChanged(position); // Refresh the current item
                        }
                        // Update the button text to indicate that more services can be shown
                        if (moreServicesCount == 1) {
                            holder.moreServices.setText(context.getString(R.string.more_service_text));
                        } else {
                            holder.moreServices.setText(String.format(context.getString(R.string.more_services_text), String.valueOf(moreServicesCount)));
                        }
                    } else {
                        param.put("Type", "show");
                        AnalyticsTracker.track(AnalyticsEvents.AppointmentEvents.TOGGLE_SERVICES, param);
                        // Expand the list by setting the flag to true and re-binding the list
                        expanded = true;
                        // With expanded true, bindServiceList attaches every service row and then
                        // puts the flag back to false.
                        bindServiceList(holder, position);
                        // The card grows once all rows are attached, so its new height is posted
                        // again.
                        postCardHeight(holder);
                        // Update the button text to indicate that services can be hidden
                        holder.moreServices.setText(R.string.hide_services);
                    }
                }
            });
        } else {
            holder.moreServices.setVisibility(View.GONE);
        }
        // Runs on every bind, so the listener hears about the same appointment again each time its
        // row is rebound.
        if (AppUtils.isSelfCheckInEnabled() && appointment.getCenter() != null && appointment.getCenter().isSelfCheckInEnable()) {
            listener.onSelfCheckInAvailable(appointment);
        }
        // Demo mode alone is enough to show the button. Otherwise the services, invoice status,
        // global and center switches and location permission must all agree, and
        // isSelfCheckinAllowed must be non-null and true.
        if ((AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().isDemoModeEnabled())
                || (AppUtils.canShowSelfCheckIn(appointment.getAppointmentServices(), appointment.getInvoiceStatus(), appointment)
                && AppUtils.isSelfCheckInEnabled()
                && appointment.getCenter() != null
                && appointment.getCenter().isSelfCheckInEnable()
                && AppUtils.hasLocationPermission(context)
                &&(AppUtils.isSelfCheckinAllowed() !=null && AppUtils.isSelfCheckinAllowed()))) {
            holder.selfCheckInBtn.setVisibility(View.VISIBLE);
            // The check-in manager is started for this appointment only when isCheckInExpired
            // returns true for it.
            if (AppUtils.isCheckInExpired(appointment)) {
                SelfCheckInManager.getInstance().start(context, appointment);
            }
        } else {
            holder.selfCheckInBtn.setVisibility(View.GONE);
            // SelfCheckInManager is a single shared instance. A row that hides its button stops it
            // only when it watches this row's appointment.
            SelfCheckInManager.getInstance().stop(appointment.getAppointmentGroupId());
        }
        // Must follow the visibility decision above: updateSelfCheckInState can hide the button
        // for started or closed statuses, and its footer copies the visibility already set.
        updateSelfCheckInState(holder, appointment);
        postCardHeight(holder);
    }

    /**
     * Completed and required styling set the same four views and both show the proceed arrow, so a
     * reused banner keeps nothing of the other state. They differ in icon, background colour and
     * text, and the position is prefixed to the content description.
     */
    private void showFormCompleted(ViewHolder holder, int position) {
        holder.itemUpcomingserviceFormImage.setImageResource(R.drawable.ic_filled);
        holder.itemUpcomingserviceProceedArrow.setVisibility(View.VISIBLE);
        holder.itemUpcomingserviceFormFull.setBackgroundColor(context.getResources().getColor(R.color.form_submitted_color));
        holder.itemUpcomingserviceFormText.setText(context.getResources().getString(R.string.form_completed));
        holder.itemUpcomingserviceFormText.setContentDescription(position + " " + context.getResources().getString(R.string.form_completed));
    }

    private void showFormRequired(ViewHolder holder, int position) {
        holder.itemUpcomingserviceFormImage.setImageResource(R.drawable.ic_unfilled);
        holder.itemUpcomingserviceProceedArrow.setVisibility(View.VISIBLE);
        holder.itemUpcomingserviceFormFull.setBackgroundColor(context.getResources().getColor(R.color.form_not_submitted));
        holder.itemUpcomingserviceFormText.setText(context.getResources().getString(R.string.form_submission_required_lable));
        holder.itemUpcomingserviceFormText.setContentDescription(position + " " + context.getResources().getString(R.string.form_submission_required_lable));
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    // Posts the card's laid-out height (plus margins) once, after the next layout pass
    private void postCardHeight(UpcomingAppointmentFragmentAdapter.ViewHolder holder) {
        holder.upcomingApptCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = holder.upcomingApptCardView.getMeasuredHeight();
                // The cast requires the card's parent to give it RelativeLayout parameters; any
                // other parent type makes it throw.
                RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) holder.upcomingApptCardView.getLayoutParams();

                // Each margin counts seven times: a card measured at 400 pixels with 8-pixel top
                // and bottom margins yields 400 + 56 + 56 = 512.
                height = height + ll.bottomMargin * 7 + ll.topMargin * 7;

                CardHeightEvent event = new CardHeightEvent();
                event.height = height;
                EventBus.getDefault().post(event);
                // Removing the listener inside its own callback is what limits it to one post.
                // Each call to postCardHeight adds a fresh listener.
                holder.upcomingApptCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Lists only services whose add-on flag is non-null and false; a null add-on flag skips the
     * service.
     */
    private void bindServiceList(ViewHolder holder, int position) {
        Appointment appointment = appointments.get(position);
        holder.serviceListLl.removeAllViews();
        // displayedServices is emptied before the loop because addServiceRow reads its size after
        // each add to tell the first row from the rest.
        displayedServices.clear();

        // Iterate through appointment services
        for (AppointmentService service : appointment.getAppointmentServices()) {
            if (service.getAddOn() != null && !service.getAddOn()) {
                // Add the service to the displayed services
                displayedServices.add(service);
                addServiceRow(holder, service, appointment);
            }
        }

        // Reset the expanded flag
        expanded = false;
    }

    /**
     * Collapsed trace with three services: the first call sees size 1, so its row is attached. The
     * second and third see sizes 2 and 3, so their rows are marked GONE and never attached. When
     * expanded, all three are attached and visible.
     */
    private void addServiceRow(ViewHolder holder, AppointmentService service, Appointment appointment) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_service_list, holder.serviceListLl, false);
        RelativeLayout rl = view.findViewById(R.id.rlservice_list);
        fillServiceRow(view, service, appointment);
        rl.setVisibility(View.VISIBLE);
        // Decide whether the row is shown
        if (!expanded && displayedServices.size() > 1) {
            // Collapsed view: hide rows beyond the first one
            rl.setVisibility(View.GONE);
        }
        if (!expanded && displayedServices.size() == 1) {
            // Collapsed view: add only the first row
            holder.serviceListLl.addView(view);
        }

        if (expanded) {
            // When expanded, add all rows
            holder.serviceListLl.addView(view);
        }
    }

    /**
     * Builds the text of one service row from three parts. These are the service's display name,
     * or its plain name when that is null; the therapist label from getTherapistLabel; and the
     * add-on names for the service's appointment id.
     */
    private void fillServiceRow(View view, AppointmentService service, Appointment appointment) {
        TextView itemTherpistName = view.findViewById(R.id.item_therapist_name);
        TextView aptServiceName = view.findViewById(R.id.apt_service_name);
        TextView addonTextView = view.findViewById(R.id.addon_list);
        TextView addonNametextView = view.findViewById(R.id.addon_name);
        addonTextView.setVisibility(View.GONE);
        addonNametextView.setVisibility(View.GONE);

        // Set Therapist and Service Name
        String therapistName = getTherapistLabel(service);
        String serviceName = (service.getService().getDisplayName() != null) ? service.getService().getDisplayName() : service.getService().getName();
        aptServiceName.setText(serviceName);
        aptServiceName.setContentDescription(serviceName);
        itemTherpistName.setText(String.format(context.getString(R.string.with), therapistName));
        itemTherpistName.setContentDescription(String.format(context.getString(R.string.with), therapistName));

        // Group services by appointment
        HashMap<String, List<AppointmentService>> groupedServices = AppUtils.groupServicesByAppointment(appointment.getAppointmentServices());

        // Handle Addon Services
        String allAddonsNames = AppUtils.buildAddonNames(service.getAppointmentId(), groupedServices, false);
        // The add-on views stay hidden, as set at the top of this method, unless some add-on names
        // came back.
        if (!TextUtils.isEmpty(allAddonsNames) && allAddonsNames != null) {
            addonTextView.setVisibility(View.VISIBLE);
            addonNametextView.setVisibility(View.VISIBLE);
            addonNametextView.setText(String.format(context.getString(R.string.addons_label), LabelFormatter.getAddonsLabel()));
            addonTextView.setText(allAddonsNames);
        }
    }

    /**
     * Returns an empty string when the service or its requested therapist is null, or when the
     * gender value matches none of the four cases. SPECIFIC gives the therapist's display name,
     * falling back to the first name when the display name is empty. MALE, FEMALE and ANY fill the
     * matching string with the therapist label.
     */
    private String getTherapistLabel(AppointmentService appointmentService) {
        String therapistName = "";
        if (appointmentService != null && appointmentService.getRequestedTherapist() != null) {
            if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.SPECIFIC.getValue()) {
                therapistName = TextUtils.isEmpty(appointmentService.getRequestedTherapist().getDisplayName())
                        ? appointmentService.getRequestedTherapist().getFirstName()
                        : appointmentService.getRequestedTherapist().getDisplayName();
            } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.MALE.getValue()) {
                therapistName = String.format(context.getString(R.string.any_male_therapist), LabelFormatter.getTherapistLabel());
            } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.FEMALE.getValue()) {
                therapistName = String.format(context.getString(R.string.any_female_therapist), LabelFormatter.getTherapistLabel());
            } else if (appointmentService.getRequestedTherapistGender() == GenderAnotherDeprecated.ANY.getValue()) {
                therapistName = String.format(context.getResources().getString(R.string.any_therapist), LabelFormatter.getTherapistLabel());
            }
        }
        return therapistName;
    }

    /**
     * First restores full opacity, the enabled state and a hidden footer, so a reused holder keeps
     * no earlier dimming. Statuses are then applied in list order, and later ones can override
     * earlier text, tag and visibility. The tag is set only for NEW and CHECKIN; with neither
     * present, it keeps whatever value the holder already had.
     */
    private void updateSelfCheckInState(ViewHolder holder, Appointment appointment) {
        List<Integer> actions = AppUtils.getAppointmentStatuses(appointment);

        holder.selfCheckInBtn.setAlpha(1);
        holder.selfCheckInBtn.setEnabled(true);
        holder.itemUpcomingServiceFormTextFooter.setVisibility(View.GONE);

        for (int action : actions) {
            if (AppointmentStatus.NEW.getValue() == action) {
                holder.selfCheckInBtn.setTag(action);
                holder.selfCheckInBtn.setText(LabelFormatter.getSelfCheckinLabel());
                // A NEW appointment gets this treatment when demo mode is off, isCheckInExpired is
                // false, and self check-in is on both globally and at the center. The button is
                // then dimmed to 40% opacity and disabled, and the footer is shown whenever the
                // button is visible.
                if (AppGlobals.getInstance().getFeatureFlags() != null && !AppGlobals.getInstance().getFeatureFlags().isDemoModeEnabled()
                        && !AppUtils.isCheckInExpired(appointment) && AppUtils.isSelfCheckInEnabled() && appointment.getCenter() != null && appointment.getCenter().isSelfCheckInEnable()) {
                    holder.itemUpcomingServiceFormTextFooter.setVisibility(holder.selfCheckInBtn.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
                    holder.selfCheckInBtn.setAlpha((float) 0.4);
                    holder.selfCheckInBtn.setEnabled(false);
                }
            }

            if (AppointmentStatus.CHECKIN.getValue() == action) {
                holder.selfCheckInBtn.setTag(action);
                holder.selfCheckInBtn.setText(String.format(context.getString(R.string.undo_checkin_lable), LabelFormatter.getSelfCheckinLabel()));
                // Reaching CHECKIN, STARTED or CLOSED stops the shared manager for this
                // appointment group.
                SelfCheckInManager.getInstance().stop(appointment.getAppointmentGroupId());
            }
            if (AppointmentStatus.STARTED.getValue() == action) {
                holder.selfCheckInBtn.setVisibility(View.GONE);
                SelfCheckInManager.getInstance().stop(appointment.getAppointmentGroupId());
            }

            if (AppointmentStatus.CLOSED.getValue() == action) {
                holder.selfCheckInBtn.setText(context.getString(R.string.closed));
                holder.selfCheckInBtn.setVisibility(View.GONE);
                SelfCheckInManager.getInstance().stop(appointment.getAppointmentGroupId());
            }
            // Self-pay visibility is reset on every pass of the loop, so only the last status
            // decides it. A list ending with SELF_PAY, with all flags on, shows the button; any
            // other last status hides it, and an empty list leaves it as it was.
            if (AppointmentStatus.SELF_PAY.getValue() == action
                    && AppUtils.isSelfPayEnabled()
                    && appointment.getCenter() != null
                    && appointment.getCenter().isSelfPayEnable() && AppUtils.getSelfPayFlag() != null  && AppUtils.getSelfPayFlag() ) {
                holder.selfPayBtn.setVisibility(View.VISIBLE);
            }
            else {
                holder.selfPayBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views of one appointment card, bound by id through ButterKnife. The more-services link is
     * underlined once here, since holders are reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_apt_center_name)
        TextView itemUpcomingserviceCentername;
        @BindView(R.id.apt_header)
        RelativeLayout aptHeader;
        @BindView(R.id.apt_more)
        ImageView itemUpcomingserviceMore;
        @BindView(R.id.item_apt_date)
        TextView itemUpcomingserviceDate;
        @BindView(R.id.service_list_ll)
        LinearLayout serviceListLl;
        @BindView(R.id.item_upcomingservice_form_image)
        ImageView itemUpcomingserviceFormImage;
        @BindView(R.id.item_upcomingservice_proceed_arrow)
        ImageView itemUpcomingserviceProceedArrow;
        @BindView(R.id.item_upcomingservice_form_text)
        TextView itemUpcomingserviceFormText;
        @BindView(R.id.item_upcomingservice_form_full)
        RelativeLayout itemUpcomingserviceFormFull;
        @BindView(R.id.self_checkin_btn)
        TextView selfCheckInBtn;
        @BindView(R.id.self_pay_btn)
        TextView selfPayBtn;
        @BindView(R.id.item_upcomingservice_form_text_footer)
        TextView itemUpcomingServiceFormTextFooter;
        @BindView(R.id.item_upcomingservice_direction)
        CustomImageButton itemUpcomingserviceDirection;
        @BindView(R.id.item_upcomingservice_call)
        CustomImageButton itemUpcomingserviceCall;
        @BindView(R.id.lyt_direction_call_ll)
        LinearLayout lytDirectionCallLl;
        @BindView(R.id.upcoming_apptCardView)
        CardView upcomingApptCardView;
        @BindView(R.id.more)
        TextView moreServices;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            moreServices.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
