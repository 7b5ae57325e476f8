/*
 * Fills the eight view fields of UpcomingAppointmentFragment from its inflated layout, namely the
 * list, coordinator root, empty text, progress bar, book-now button and the self-check-in text and
 * card, and sets them back to null on unbind.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.jonnylevi.R;

public class UpcomingAppointmentFragment_ViewBinding implements Unbinder {
    private UpcomingAppointmentFragment target;

    public UpcomingAppointmentFragment_ViewBinding(UpcomingAppointmentFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from the layout or the
        // view is not of the stated type; the quoted string names the field in that message.
        target.upcomingAapointmentRecyclerview = Utils.findRequiredViewAsType(source, R.id.upcoming_aapointment_recyclerview, "field 'upcomingAapointmentRecyclerview'", RecyclerView.class);
        target.frgamnetUpcomingFull = Utils.findRequiredViewAsType(source, R.id.frgamnet_upcoming_full, "field 'frgamnetUpcomingFull'", CoordinatorLayout.class);
        target.noTextData = Utils.findRequiredViewAsType(source, R.id.noTextData, "field 'noTextData'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.upcomingAapointmentBooknow = Utils.findRequiredViewAsType(source, R.id.upcoming_aapointment_booknow, "field 'upcomingAapointmentBooknow'", Button.class);
        target.selfCheckinText = Utils.findRequiredViewAsType(source, R.id.selfCheckinText, "field 'selfCheckinText'", TextView.class);
        target.selfCheckinView = Utils.findRequiredViewAsType(source, R.id.selfCheckinView, "field 'selfCheckinView'", CardView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        UpcomingAppointmentFragment target = this.target;
        // A second unbind throws, since target is cleared on the first call; nulling every field
        // afterwards drops the fragment's references to views that are no longer shown.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.upcomingAapointmentRecyclerview = null;
        target.frgamnetUpcomingFull = null;
        target.noTextData = null;
        target.progressbar = null;
        target.upcomingAapointmentBooknow = null;
        target.selfCheckinText = null;
        target.selfCheckinView = null;
        target.refreshLayout = null;
    }
}
