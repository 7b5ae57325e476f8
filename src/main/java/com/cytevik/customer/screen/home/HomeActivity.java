/*
 * On a fresh start, loads org data into AppGlobals through a fixed chain of backend calls, then
 * adds HomeFragment with the launching intent's extras. Once that transaction is committed it
 * posts OrgSettingsEvent. Each step stores its answer and starts the next; a failed step is
 * skipped rather than ending the chain, so the home screen is still shown. The activity also
 * serves the fragment's listeners: it sets the toolbar title, opens the appointments and fitness
 * screens and shows the loader.
 */
package com.cytevik.customer.screen.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.common.ActivityListener;
import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.events.OrgSettingsEvent;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.screen.appointmentbooked.AppointmentBookedActivity;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.jonnylevi.R;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * The launcher: a toolbar with the center or organisation name and the quick-pass icon, above
 * the home screen. The intent's extras (notification arguments) go to HomeFragment.
 */
public class HomeActivity extends BaseActivity implements HomeFragment.HomeListeners.CenterNameListener,
        HomeFragment.HomeListeners.ShowAllListener, ActivityListener, AppointmentHostListener {

    /**
     * Set by the home screen through setCenterName.
     */
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // Only on a fresh start. After recreation the FragmentManager restores HomeFragment
        // itself, and running the chain again would add a second copy.
        if (savedInstanceState == null) {
            loadOrgConfig();
        }
    }

    /**
     * The home screen reads the org's config, template, settings, catalog, centers and the default
     * center's settings when its view is created and its cards bind, so the app's start loads them
     * first (once per process); a failed load leaves them to the home screen's org-data check.
     */
    private void loadOrgConfig() {
        // The chain sets the customer config first, so a non-null value means this process has
        // already loaded it, and the home screen is shown at once.
        if (AppGlobals.getInstance().getCustomerConfig() != null) {
            showHome();
            return;
        }
        // One answer feeds both the feature flags and the customer config. The chain then runs
        // template, settings, centers, catalog, default center settings and finally showHome.
        load(ApiClient.get().getOrgConfig(), body -> {
            AppGlobals.getInstance().setFeatureFlags(body);
            AppGlobals.getInstance().setCustomerConfig(body);
        }, this::loadOrgTemplate);
    }

    private void loadOrgTemplate() {
        load(ApiClient.get().getOrgTemplate(), AppGlobals.getInstance()::setOrgTemplate, this::loadOrgSettings);
    }

    private void loadOrgSettings() {
        load(ApiClient.get().getOrgSettings(), AppGlobals.getInstance()::setOrganizationSettings, this::loadCenters);
    }

    private void loadCenters() {
        // The eight arguments line up with HomePresenter.loadCenterCatalog's parameters: false,
        // the three section names, an empty search, the two AppFlags versions and an empty center
        // id.
        load(ApiClient.get().getCenters(false, "zone", "working_hours", "catalog_settings", "", AppFlags.zoneVersion,
                AppFlags.workingHoursVersion, ""), AppGlobals.getInstance()::setCenterResponse, this::loadOrgCatalog);
    }

    /** The catalog names the org's default center, whose settings the home card reads. */
    private void loadOrgCatalog() {
        load(ApiClient.get().getOrgCatalog(), AppGlobals.getInstance()::setOrgCatalog, this::loadDefaultCenterSettings);
    }

    private void loadDefaultCenterSettings() {
        OrganisationCatalogResModel catalog = AppGlobals.getInstance().getOrgCatalog();
        // With no catalog (for example after its load failed) or no organization in it, there is
        // no default center id, so the last call is skipped.
        if (catalog == null || catalog.getOrganization() == null) {
            showHome();
        } else {
            load(ApiClient.get().getCenterSettings(catalog.getOrganization().getDefaultCenterId()),
                    AppGlobals.getInstance()::setCenterSettings, this::showHome);
        }
    }

    /** Stores one piece of org data when it answers, then goes on either way. */
    private <T> void load(Call<T> call, final HomePresenterImpl.Store<T> store, final Runnable next) {
        // next runs on both paths, so each step starts exactly one follow-up and the chain always
        // reaches showHome.
        ApiClient.enqueue(call, new ApiClient.Answer<T>() {
            @Override
            public void onResult(T body) {
                // Stored before next runs, so the following step can read it;
                // loadDefaultCenterSettings reads the catalog stored here.
                store.put(body);
                next.run();
            }

            @Override
            public void onError(String message, String errorJson) {
                next.run();
            }
        });
    }

    private void showHome() {
        // Answers can arrive after the activity has begun finishing; the fragment is not added
        // then.
        if (!isFinishing()) {
            // runOnCommit posts the event only after HomeFragment has been added.
            // commitAllowingStateLoss lets an answer that arrives after state was saved still add
            // the fragment, but that change is not in the saved state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, HomeFragment.newInstance(getIntent().getExtras()), HomeFragment.TAG)
                    .runOnCommit(this::postOrgSettingsLoaded)
                    .commitAllowingStateLoss();
        }
    }

    /** The home screen loads the quick-book and catalog sections once the org settings are in. */
    private void postOrgSettingsLoaded() {
        // With no org settings stored, for example after a failed load, no event is posted.
        if (AppGlobals.getInstance().getOrganizationSettings() != null) {
            EventBus.getDefault().post(new OrgSettingsEvent());
        }
    }

    @Override
    public void setCenterName(String centerName) {
        toolbarTitle.setText(centerName);
    }

    @Override
    public void showAllAppointments() {
        // Opens the booked-appointments screen with no extras.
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
        // Passes the request on to BaseActivity's loader.
        showLoader(show);
    }

    public void showUpdatePrompt() {
        // The OK button has no listener, so the dialog only closes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_prompt_title)
                .setMessage(R.string.update_prompt_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
