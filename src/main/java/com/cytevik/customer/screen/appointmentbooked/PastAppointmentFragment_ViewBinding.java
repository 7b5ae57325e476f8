/*
 * Fills the six view fields of PastAppointmentFragment from its inflated layout and sets them back
 * to null on unbind.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.jonnylevi.R;

public class PastAppointmentFragment_ViewBinding implements Unbinder {
    private PastAppointmentFragment target;

    public PastAppointmentFragment_ViewBinding(PastAppointmentFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing or the view is not of the
        // stated type; the string names the field in that message.
        target.pastAapointmentRecyclerview = Utils.findRequiredViewAsType(source, R.id.past_aapointment_recyclerview, "field 'pastAapointmentRecyclerview'", RecyclerView.class);
        target.noTextData = Utils.findRequiredViewAsType(source, R.id.noTextData, "field 'noTextData'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.progressbarRebook = Utils.findRequiredViewAsType(source, R.id.progressbarRebook, "field 'progressbarRebook'", ProgressBar.class);
        target.pastAapointmentFullLl = Utils.findRequiredViewAsType(source, R.id.past_aapointment_full_ll, "field 'pastAapointmentFullLl'", LinearLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        PastAppointmentFragment target = this.target;
        // A second unbind throws, since target is cleared on the first; nulling the fields drops
        // the fragment's references to the old views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pastAapointmentRecyclerview = null;
        target.noTextData = null;
        target.progressbar = null;
        target.progressbarRebook = null;
        target.pastAapointmentFullLl = null;
        target.refreshLayout = null;
    }
}
