/*
 * Fetches the home screen's data through ApiClient and routes each answer to the attached
 * HomeView, writing some results into AppGlobals and SharedPrefs along the way. Most loads are a
 * single enqueue whose callback extends ViewAnswer, so they share one rule: nothing reaches the
 * view after detachView has cleared the field. reportOrgErrors is the one coordinated flow. In it,
 * OrgReload counts a batch of requests and reports once the last one answers, and the org catalog
 * may be fetched first because the center-bound reloads need the center id it supplies. Upcoming
 * appointments are chained so the past list always arrives after them.
 */
package com.cytevik.customer.screen.home;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.api.ApiService;
import com.cytevik.customer.events.OrgSettingsEvent;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.models.AppUpdateRespose;
import com.cytevik.customer.models.appointment.CatalogServiceCategoryResponse;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.QuickbookAppointmentResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;
import com.cytevik.customer.models.center.CenterResponseModel;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.models.payment.AuthorizationResponseModel;
import com.cytevik.customer.models.payment.AutoPayGetResponse;
import com.cytevik.customer.models.payment.GetUserPaymentAccountsResponse;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.CmaApplication;
import com.cytevik.customer.utils.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

/**
 * Loads the home screen's data from the backend, one request per call, and answers through the
 * view; answers arriving after detachView are dropped.
 */
public class HomePresenterImpl implements HomeContract.HomePresenter {

    /**
     * The only state the callbacks share: set by the constructor, cleared by detachView, and
     * checked before every view call made from an answer.
     */
    private HomeContract.HomeView view;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
    }

    /**
     * Every request asks ApiClient.get anew; the presenter caches no service.
     */
    private static ApiService api() {
        return ApiClient.get();
    }

    /**
     * Reads the flag SocialLoginActivity writes on sign-in; a missing key means logged out.
     */
    private static boolean isLoggedIn() {
        return SharedPrefs.getBoolean("is_loggedin", false);
    }

    /** The selected center, else the organisation's default center, else "". */
    private static String selectedCenterId() {
        AppGlobals globals = AppGlobals.getInstance();
        String id = null;
        if (globals.getSelectedCenter() != null) {
            id = globals.getSelectedCenter().getId();
        }
        // The fallback runs only when there is no selected center or it has no id, and each link
        // of the org chain is null-checked.
        if (id == null && globals.getOrgCatalog() != null && globals.getOrgCatalog().getOrganization() != null) {
            id = globals.getOrgCatalog().getOrganization().getDefaultCenterId();
        }
        // Example: no selected center and a catalog whose default center is "c9" gives "c9"; with
        // neither, the result is "" and never null, so callers can call isEmpty on it.
        return id == null ? "" : id;
    }

    /** Delivers a result only while a view is attached; errors go to the view's message. */
    private abstract class ViewAnswer<T> implements ApiClient.Answer<T> {
        /**
         * Final, so no subclass can skip the attached check; deliver implementations therefore use
         * view without testing it.
         */
        @Override
        public final void onResult(T body) {
            if (view != null) {
                deliver(body);
            }
        }

        /**
         * Default error path; subclasses that override it to show another state must do their own
         * null check, as the ones below do.
         */
        @Override
        public void onError(String message, String errorJson) {
            if (view != null) {
                view.showMessage(message);
            }
        }

        /**
         * Runs only while view is non-null, with the body as received.
         */
        abstract void deliver(T body);
    }

    /** The org catalog (then onOrgCatalogLoaded) and the app-version check. */
    @Override
    public void loadOrgCatalog() {
        // A reply carrying an error body (errorJson set) counts as a failure, any other error as a
        // load error; no message text reaches the view on this path.
        ApiClient.enqueue(api().getOrgCatalog(), new ViewAnswer<OrganisationCatalogResModel>() {
            @Override
            void deliver(OrganisationCatalogResModel body) {
                storeOrgCatalog(body);
            }

            @Override
            public void onError(String message, String errorJson) {
                if (view != null) {
                    if (errorJson != null) {
                        view.onLoadFailed();
                    } else {
                        view.onLoadError();
                    }
                }
            }
        });
        // Sent right after the catalog request, not after its answer, so both run at once and the
        // version check goes out even when the catalog fails.
        checkAppVersion();
    }

    /** Asks the backend whether a newer app version is out (then onAppUpdateAvailable). */
    @Override
    public void checkAppVersion() {
        // Stays "" when the package lookup throws, so the check still goes out with an empty
        // version; String.valueOf turns a null versionName into "null".
        String version = "";
        try {
            CmaApplication app = CmaApplication.getInstance();
            version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ApiClient.enqueue(api().checkAppVersion("android", version), new ViewAnswer<JsonObject>() {
            @Override
            void deliver(JsonObject body) {
                // has is checked first because get returns null for a missing key; the same JSON
                // object is then parsed whole into AppUpdateRespose. A missing or false flag means
                // the view hears nothing.
                if (body.has("update_available") && body.get("update_available").getAsBoolean()) {
                    view.onAppUpdateAvailable(new Gson().fromJson(body, AppUpdateRespose.class));
                }
            }
        });
    }

    /** Stores the org catalog and hands it to the home screen. */
    private void storeOrgCatalog(OrganisationCatalogResModel body) {
        // Stored even when the view is gone, so later selectedCenterId calls see the catalog's
        // default center; only the callback depends on the view.
        AppGlobals.getInstance().setOrgCatalog(body);
        if (view != null) {
            view.onOrgCatalogLoaded(body);
        }
    }

    /** Stores one loaded piece of org data (also the start's, HomeActivity). */
    interface Store<T> {
        /**
         * Lets OrgReload.load take method references and lambdas that write into AppGlobals,
         * SharedPrefs or the event bus.
         */
        void put(T body);
    }

    /** One round of reloads: onSettingsUpdated when all succeed, else onLoadError/onLoadFailed. */
    private final class OrgReload {
        /**
         * Requests still out, plus one for the trailing finish call in reportOrgErrors; the view
         * is told when this reaches zero.
         */
        private int pending;
        /**
         * failed marks an answer that carried an error body and error marks one that did not;
         * error outranks failed when the round reports.
         */
        private boolean failed;
        private boolean error;

        <T> void load(Call<T> call, final Store<T> store) {
            // Every answer, success or not, calls finish exactly once, so pending reaches zero
            // only after all requests and the trailing call have run.
            ApiClient.enqueue(call, new ApiClient.Answer<T>() {
                @Override
                public void onResult(T body) {
                    // The store runs even with the view detached, so the globals are still
                    // updated.
                    store.put(body);
                    finish();
                }

                @Override
                public void onError(String message, String errorJson) {
                    if (errorJson != null) {
                        failed = true;
                    } else {
                        error = true;
                    }
                    finish();
                }
            });
        }

        void finish() {
            // Pre-decrement. Example: codes {402, 405} start pending at 3, and the two answers and
            // the trailing call each take one; only the last of the three to run reports. With the
            // view detached the count still drops, but nothing is shown.
            if (--pending > 0 || view == null) {
                return;
            }
            // A load error in any request wins over a failure in another; onSettingsUpdated needs
            // every request to have succeeded.
            if (error) {
                view.onLoadError();
            } else if (failed) {
                view.onLoadFailed();
            } else {
                view.onSettingsUpdated();
            }
        }
    }

    /**
     * Reloads each missing piece by its code (401 org catalog, 402 account settings, 403 custom
     * settings, 404 org settings, 405 services, 406 categories, 407 customer config, 408 center
     * settings, 409 terms).
     */
    @Override
    public void reportOrgErrors(Set<Integer> errorCodes) {
        final AppGlobals globals = AppGlobals.getInstance();
        final ApiService api = api();
        String centerId = selectedCenterId();
        // Taken only when no center id is known and the catalog itself is among the missing
        // pieces; otherwise every code reloads in the single round below.
        if (centerId.isEmpty() && errorCodes.contains(401)) {
            // The center-bound pieces need the org's default center: the catalog comes first.
            final Set<Integer> rest = new HashSet<>(errorCodes);
            rest.remove(401);
            ApiClient.enqueue(api.getOrgCatalog(), new ApiClient.Answer<OrganisationCatalogResModel>() {
                @Override
                public void onResult(OrganisationCatalogResModel body) {
                    storeOrgCatalog(body);
                    // The recursion ends here: rest has no 401, so the next call goes straight to
                    // the round, taking the center id from the new catalog's default if it has
                    // one. An empty rest still gives one finish and so onSettingsUpdated.
                    reportOrgErrors(rest);
                }

                @Override
                public void onError(String message, String errorJson) {
                    // A failed catalog load ends the flow: the remaining codes are not requested.
                    if (view != null && errorJson != null) {
                        view.onLoadFailed();
                    } else if (view != null) {
                        view.onLoadError();
                    }
                }
            });
            return;
        }
        OrgReload reload = new OrgReload();
        // The extra one keeps finish from reporting while the loop is still enqueuing; the call
        // after the loop takes it back.
        reload.pending = errorCodes.size() + 1;
        for (int code : errorCodes) {
            switch (code) {
                case 401:
                    reload.load(api.getOrgCatalog(), this::storeOrgCatalog);
                    break;
                case 402:
                    reload.load(api.getAccountSettings(), globals::setAccountSettings);
                    break;
                case 403:
                    // Kept as the body's toString text under a SharedPrefs key, not in AppGlobals.
                    reload.load(api.getCustomSettings(), body -> SharedPrefs.putString("custom_setting_response", body.toString()));
                    break;
                case 404:
                    reload.load(api.getOrgSettings(), body -> {
                        globals.setOrganizationSettings(body);
                        // Posted after the settings are stored, so subscribers that read
                        // AppGlobals see the new value.
                        EventBus.getDefault().post(new OrgSettingsEvent());
                    });
                    break;
                case 405:
                    // The center-bound reloads (405, 406, 408) all use the center id found above.
                    reload.load(api.getCenterServices(centerId), globals::setServicesCache);
                    break;
                case 406:
                    reload.load(api.getCategories(centerId), globals::setCategoryCache);
                    break;
                case 407:
                    reload.load(api.getOrgConfig(), body -> {
                        // One response fills two globals.
                        globals.setFeatureFlags(body);
                        globals.setCustomerConfig(body);
                    });
                    break;
                case 408:
                    reload.load(api.getCenterSettings(centerId), globals::setCenterSettings);
                    break;
                case 409:
                    reload.load(api.getTerms(), globals::setTermsConfig);
                    break;
                default:
                    // An unknown code still took a slot in pending, so it gives the slot back at
                    // once; for example, {999} alone gives onSettingsUpdated with no request sent.
                    reload.finish();
            }
        }
        reload.finish();
    }

    @Override
    public void refreshQuickBook(String centerId) {
        // Same request as loadQuickBookAppointments, under another name.
        loadQuickBookAppointments(centerId);
    }

    @Override
    public void loadCatalog() {
        // Uses the selected center, else the default center, else "".
        loadMemberPrices(selectedCenterId());
    }

    /**
     * The home refresh: upcoming and past appointments, and for a logged-in guest the guest's
     * details and the center's settings.
     */
    @Override
    public void loadUpcomingAppointments(String centerId) {
        // When logged out, the section is hidden and none of the requests below are sent.
        if (!isLoggedIn()) {
            view.hideUpcomingAppointments();
            return;
        }
        // Read once, so all three requests and the later past request use the same guest id.
        final String guestId = ApiClient.guestId();
        // The past list (which may hold an ongoing appointment that replaces the upcoming card)
        // is asked for once the upcoming list has answered, so it always lands last.
        ApiClient.enqueue(api().getUpcomingAppointments(guestId, centerId, null), new UpcomingAnswer() {
            @Override
            void deliver(UpcomingAppointmentResponse body) {
                // super shows or hides the upcoming card first; only then is the past list
                // requested.
                super.deliver(body);
                loadPastAppointments(guestId);
            }

            @Override
            public void onError(String message, String errorJson) {
                super.onError(message, errorJson);
                // super.onError has already shown the message; the past list is still requested
                // after a failed upcoming load, but not once the view is detached.
                if (view != null) {
                    loadPastAppointments(guestId);
                }
            }
        });
        ApiClient.enqueue(api().getGuestDetails(guestId), new ViewAnswer<GuestDetailsResponse>() {
            @Override
            void deliver(GuestDetailsResponse body) {
                view.onGuestLoaded(body);
            }
        });
        // No center id means no center settings request; TextUtils.isEmpty covers both null and
        // "".
        if (!TextUtils.isEmpty(centerId)) {
            ApiClient.enqueue(api().getCenterSettings(centerId), new ViewAnswer<GetCenterSettingResponse>() {
                @Override
                void deliver(GetCenterSettingResponse body) {
                    view.onCenterSettingsLoaded(body);
                }
            });
        }
    }

    /** The first page of past appointments, also saved for the prerequisite checks. */
    private void loadPastAppointments(String guestId) {
        // Only the first page of the past list is fetched.
        ApiClient.enqueue(api().getAppointments(guestId, "past", 1, null), new ViewAnswer<PastAppointmentResponse>() {
            @Override
            void deliver(PastAppointmentResponse body) {
                // Saved as Gson JSON under a SharedPrefs key before the view gets it, so the
                // stored copy matches what is shown.
                SharedPrefs.putString("past_appointment_response", new Gson().toJson(body));
                view.onPastAppointmentsLoaded(body);
            }
        });
    }

    /** Upcoming list: shown when it holds appointments, else the section is hidden. */
    private class UpcomingAnswer extends ViewAnswer<UpcomingAppointmentResponse> {
        @Override
        void deliver(UpcomingAppointmentResponse body) {
            // A null list is treated like an empty one: both hide the section.
            if (body.getAppointments() != null && !body.getAppointments().isEmpty()) {
                view.onUpcomingLoaded(body);
            } else {
                view.hideUpcomingAppointments();
            }
        }
    }

    @Override
    public void loadFitnessClasses() {
        ApiClient.enqueue(api().getBookedClasses(ApiClient.guestId()), new ViewAnswer<CheckInResponse>() {
            @Override
            void deliver(CheckInResponse body) {
                view.onCheckInsLoaded(body);
            }
        });
    }

    @Override
    public void loadCenterCatalog(boolean requested, String zone, String workingHours, String catalogSettings, String search,
                                  String zoneVersion, String workingHoursVersion, String centerId) {
        // All eight filters are passed straight through in the API's order; no defaults are filled
        // in here.
        ApiClient.enqueue(api().getCenters(requested, zone, workingHours, catalogSettings, search, zoneVersion, workingHoursVersion, centerId),
                new ViewAnswer<CenterResponseModel>() {
                    @Override
                    void deliver(CenterResponseModel body) {
                        view.onCentersLoaded(body);
                    }
                });
    }

    @Override
    public void loadAutoPayStatus() {
        ApiClient.enqueue(api().getAutoPay(ApiClient.guestId()), new ViewAnswer<AutoPayGetResponse>() {
            @Override
            void deliver(AutoPayGetResponse body) {
                view.onAutoPayLoaded(body);
            }
        });
    }

    @Override
    public void loadPendingPayment() {
        ApiClient.enqueue(api().getPaymentAccounts(ApiClient.guestId()), new ViewAnswer<GetUserPaymentAccountsResponse>() {
            @Override
            void deliver(GetUserPaymentAccountsResponse body) {
                view.onPaymentAccountsLoaded(body);
            }
        });
    }

    @Override
    public void loadAuthorizations(String accountId) {
        ApiClient.enqueue(api().getAuthorizations(accountId), new ViewAnswer<AuthorizationResponseModel>() {
            @Override
            void deliver(AuthorizationResponseModel body) {
                view.onAuthorizationsLoaded(body);
            }
        });
    }

    @Override
    public void detachView() {
        // Answers that arrive later find no view: ViewAnswer and OrgReload skip their view calls,
        // while the stores in reportOrgErrors still run.
        view = null;
    }

    /** After a cancellation or a form: the first `count` upcoming appointments again. */
    @Override
    public void loadForResult(int count) {
        // No center filter (null) and count as the size; UpcomingAnswer hides the section if
        // nothing comes back. The past list is not reloaded here.
        ApiClient.enqueue(api().getUpcomingAppointments(ApiClient.guestId(), null, count), new UpcomingAnswer());
    }

    /** Upcoming appointments at the centers the guest has visited. */
    @Override
    public void loadGroupAppointments(List<String> centerIds) {
        // With nothing to ask for, neither a request nor a view call is made.
        if (centerIds == null || centerIds.isEmpty()) {
            return;
        }
        // The centers go as one comma-joined parameter, e.g. [c1, c2] becomes "c1,c2".
        ApiClient.enqueue(api().getUpcomingAppointments(ApiClient.guestId(), TextUtils.join(",", centerIds), null),
                new ViewAnswer<UpcomingAppointmentResponse>() {
                    @Override
                    void deliver(UpcomingAppointmentResponse body) {
                        // Unlike UpcomingAnswer, an empty answer leaves the section as it is.
                        if (body.getAppointments() != null && !body.getAppointments().isEmpty()) {
                            view.onUpcomingLoaded(body);
                        }
                    }
                });
    }

    @Override
    public void loadQuickBookAppointments(String centerId) {
        ApiClient.enqueue(api().getQuickBook(ApiClient.guestId(), centerId), new ViewAnswer<QuickbookAppointmentResponse>() {
            @Override
            void deliver(QuickbookAppointmentResponse body) {
                // Quick book counts as empty when the invoice list is null or empty.
                if (body.getInvoiceDetails() != null && !body.getInvoiceDetails().isEmpty()) {
                    view.onQuickBookLoaded(body);
                } else {
                    view.onQuickBookEmpty();
                }
            }

            @Override
            public void onError(String message, String errorJson) {
                // Errors also show the empty state instead of a message.
                if (view != null) {
                    view.onQuickBookEmpty();
                }
            }
        });
    }

    /** The service catalog offered at the given center (its prices are the center's). */
    @Override
    public void loadMemberPrices(String centerId) {
        // The same categories endpoint that reload code 406 uses; here the result goes to the
        // view, not to the cache.
        ApiClient.enqueue(api().getCategories(centerId), new ViewAnswer<CatalogServiceCategoryResponse>() {
            @Override
            void deliver(CatalogServiceCategoryResponse body) {
                view.onCatalogLoaded(body);
            }
        });
    }
}
