/*
 * Hosts UpcomingAppointmentFragment as the whole content of the screen, passing it the group id
 * from the launching intent, and answers the fragment's loading requests through BaseActivity's
 * loader.
 */
package com.cytevik.customer.screen.selfcheckin;

import android.os.Bundle;

import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.screen.appointmentbooked.UpcomingAppointmentFragment;

/**
 * Target of the check-in notification: shows the appointment group named by the extra
 * "appointment_group_id" in the upcoming appointment screen, ready for self check-in.
 */
public class SelfCheckinActivity extends BaseActivity implements AppointmentHostListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation the fragment manager restores the
        // fragment, and replacing it again would build a fresh copy.
        if (savedInstanceState == null) {
            String appointmentGroupId = getIntent().getStringExtra("appointment_group_id");
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, UpcomingAppointmentFragment.newInstance(true, false,
                            null, "from_self_checkin", appointmentGroupId), "self_checkin_notification")
                    .commit();
        }
    }

    @Override
    public void showLoading(boolean show) {
        // AppointmentHostListener callback, forwarded unchanged.
        showLoader(show);
    }
}
