/*
 * Shows each past appointment as a RecyclerView row and passes every button press to an
 * AppointmentActionListener. The adapter keeps its own list: the constructor fills it, addItems
 * appends to it and clearItems empties it, and each change redraws the whole list. While binding a
 * row it picks the appointment's first main service, which gives the start time shown and the
 * service handed to rebook. Every click first reports a PastAppointmentView.AppointmentAction and
 * then calls the matching listener method. Before rebook is called, the center is converted and
 * stored in AppGlobals.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.jonnylevi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per past appointment: date, center, main services, and the rebook, feedback and forms
 * actions, which go to the listener.
 */
public class PastAppointmentFragmentAdapter extends RecyclerView.Adapter<PastAppointmentFragmentAdapter.ViewHolder> {
    /**
     * This is the adapter's own list: the constructor copies the caller's items into it, so later
     * changes to the caller's list do not reach the rows, and only addItems and clearItems change
     * it.
     */
    private final List<Appointment> appointments = new ArrayList<>();
    private final Context context;
    private final AppointmentActionListener listener;

    public PastAppointmentFragmentAdapter(List<Appointment> appointments, Context context, AppointmentActionListener listener) {
        this.appointments.addAll(appointments);
        this.context = context;
        this.listener = listener;
    }

    /**
     * For every click onAppointmentAction runs first, then one other method: rebook or
     * showNotBookable for the rebook button, openFeedback for feedback, and openDigitalForms for
     * forms.
     */
    public interface AppointmentActionListener {
        void onAppointmentAction(PastAppointmentView.AppointmentAction action);

        void rebook(AppointmentService service, CenterNew center, Appointment appointment);

        void showNotBookable();

        void openDigitalForms(ArrayList<DigitalFormModel> forms, int position, Appointment appointment);

        void openFeedback(String appointmentGroupId, Appointment appointment);
    }

    /**
     * Adds the items after the existing ones; notifyDataSetChanged rebinds every row, not only the
     * new ones.
     */
    public void addItems(List<Appointment> items) {
        appointments.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        appointments.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_past_appointment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Appointment appointment = appointments.get(position);
        AppointmentService firstService = null;
        StringBuilder names = new StringBuilder();
        if (appointment.getAppointmentServices() != null) {
            for (AppointmentService service : appointment.getAppointmentServices()) {
                // A null or false add-on flag marks a main service, as in the rebook flow.
                if (service.getAddOn() == null || !service.getAddOn()) {
                    // Only the first main service in list order supplies the start time and the
                    // rebook service; later main services only add their names.
                    if (firstService == null) {
                        firstService = service;
                    }
                    // The names are joined with ", ": main services A and C around an add-on B
                    // give "A, C".
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    // The display name is used when it is set; otherwise the service's plain name.
                    names.append(service.getService().getDisplayName() != null ? service.getService().getDisplayName() : service.getService().getName());
                }
            }
        }
        // With no services, or only add-ons, there is no start time and the date text is left
        // empty.
        String startTime = firstService != null ? firstService.getStartTimeInCenter() : null;
        // The date is parsed with "yyyy-M-d'T'HH:mm:ss" and shown with weekday, day, month and
        // year, then the time in the device's 12- or 24-hour style.
        String pattern = DateUtils.is24HourFormat(context) ? "EEEE, d MMM, yyyy HH:mm" : "EEEE, d MMM, yyyy h:mm a";
        holder.date.setText(startTime != null ? DateUtils.formatDate(startTime, "yyyy-M-d'T'HH:mm:ss", pattern) : "");
        holder.center.setText(appointment.getCenter() != null ? appointment.getCenter().getName() : "");
        holder.services.setText(names.toString());

        // An effectively final copy for the click lambda, which cannot capture firstService
        // because the loop reassigns it.
        final AppointmentService mainService = firstService;
        holder.rebook.setOnClickListener(v -> {
            listener.onAppointmentAction(PastAppointmentView.AppointmentAction.REBOOK);
            // Without a main service or a center the row cannot be rebooked; the REBOOK action has
            // already been reported at this point.
            if (mainService == null || appointment.getCenter() == null) {
                listener.showNotBookable();
                return;
            }
            // If conversion gives null, the global selected center keeps its old value and rebook
            // still receives null for the center.
            CenterNew center = AppUtils.convertCenter(appointment.getCenter());
            if (center != null) {
                AppGlobals.getInstance().setSelectedCenter(center);
            }
            listener.rebook(mainService, center, appointment);
        });

        // Hidden when feedback is expired or already submitted. Only Boolean.TRUE counts as
        // expired, so a null flag leaves the button visible.
        holder.feedback.setVisibility(Boolean.TRUE.equals(appointment.getFeedbackExpired()) || appointment.getFeedbackSubmitted() ? View.GONE : View.VISIBLE);
        holder.feedback.setOnClickListener(v -> {
            listener.onAppointmentAction(PastAppointmentView.AppointmentAction.FEEDBACK);
            listener.openFeedback(appointment.getAppointmentGroupId(), appointment);
        });

        final ArrayList<DigitalFormModel> forms = AppUtils.getDigitalForms(appointment);
        // Shown only for a non-empty forms list; null or an empty list hides the button.
        holder.forms.setVisibility(forms != null && forms.size() > 0 ? View.VISIBLE : View.GONE);
        holder.forms.setOnClickListener(v -> {
            listener.onAppointmentAction(PastAppointmentView.AppointmentAction.FORMS);
            // The position is read at click time, so it follows later moves of the row; it is
            // RecyclerView.NO_POSITION once the row has left the adapter.
            listener.openDigitalForms(forms, holder.getAdapterPosition(), appointment);
        });
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Looks up the row's six views once per inflated row, so rebinding a recycled row does no
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView center;
        final TextView services;
        final Button rebook;
        final Button feedback;
        final Button forms;

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.past_appt_date);
            center = view.findViewById(R.id.past_appt_center);
            services = view.findViewById(R.id.past_appt_services);
            rebook = view.findViewById(R.id.past_appt_rebook);
            feedback = view.findViewById(R.id.past_appt_feedback);
            forms = view.findViewById(R.id.past_appt_forms);
        }
    }
}
