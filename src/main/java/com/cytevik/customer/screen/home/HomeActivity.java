package com.cytevik.customer.screen.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cytevik.customer.common.ActivityListener;
import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedActivity;
import com.cytevik.jonnylevi.R;

/**
 * The launcher: a toolbar with the center or organisation name and the quick-pass icon, above
 * the home screen. The intent's extras (notification arguments) go to HomeFragment.
 */
public class HomeActivity extends BaseActivity implements HomeFragment.HomeListeners.CenterNameListener,
        HomeFragment.HomeListeners.ShowAllListener, ActivityListener, AppointmentHostListener {

    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbarTitle = findViewById(R.id.toolbar_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, HomeFragment.newInstance(getIntent().getExtras()), HomeFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void setCenterName(String centerName) {
        toolbarTitle.setText(centerName);
    }

    @Override
    public void showAllAppointments() {
        startActivity(new Intent(this, AppointmentBookedActivity.class));
    }

    /**
     * Without the "is_from fitness" extra the fitness screen shows the guest's booked classes.
     */
    @Override
    public void showAllClasses() {
        startActivity(new Intent(this, FitnessHomeActivity.class));
    }

    /**
     * Nothing on the toolbar depends on the guest's details.
     */
    @Override
    public void onGuestDetailsUpdated() {
    }

    @Override
    public void showLoading(boolean show) {
        showLoader(show);
    }

    public void showUpdatePrompt() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_prompt_title)
                .setMessage(R.string.update_prompt_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
