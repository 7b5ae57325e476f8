/*
 * Declares the two sides of the home screen and contains no code. HomePresenter starts loads and
 * refreshes, and HomeView receives the response models and state changes that come back. The view
 * is handed its presenter through setPresenter, and the presenter's detachView ends that link.
 * Failures reach the view through onLoadFailed, onLoadError or showMessage rather than through the
 * load callbacks.
 */
package com.cytevik.customer.screen.home;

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

import java.util.List;
import java.util.Set;

/**
 * The home screen and the presenter that loads its data from the backend.
 */
public interface HomeContract {

    /**
     * Each callback takes a backend response model or a simple value such as a flag or a message.
     */
    interface HomeView {
        void onPastAppointmentsLoaded(PastAppointmentResponse response);

        void onCatalogLoaded(CatalogServiceCategoryResponse response);

        void onUpcomingLoaded(UpcomingAppointmentResponse response);

        void onCheckInsLoaded(CheckInResponse response);

        void onGuestLoaded(GuestDetailsResponse response);

        void onPaymentAccountsLoaded(GetUserPaymentAccountsResponse response);

        void onQuickBookLoaded(QuickbookAppointmentResponse response);

        void setPresenter(HomePresenter presenter);

        void setLoading(boolean isLoading);

        /**
         * A separate callback from onQuickBookLoaded, so an empty quick-book result needs no
         * response object.
         */
        void onQuickBookEmpty();

        void showMessage(String message);

        void onLoadFailed();

        void onLoadError();

        void onOrgCatalogLoaded(OrganisationCatalogResModel organisationCatalog);

        void onAutoPayLoaded(AutoPayGetResponse autoPayResponse);

        void onAuthorizationsLoaded(AuthorizationResponseModel authorizationResponseModel);

        void onCenterSettingsLoaded(GetCenterSettingResponse centerSettings);

        void onSettingsUpdated();

        void onCentersLoaded(CenterResponseModel centerResponseModel);

        void onAppUpdateAvailable(AppUpdateRespose appUpdateResponse);

        void hideUpcomingAppointments();
    }

    /**
     * Center-scoped loads take a single center id as a string; loadGroupAppointments takes a list
     * of center ids.
     */
    interface HomePresenter {
        void loadOrgCatalog();

        void checkAppVersion();

        /**
         * Takes a Set, so a code gathered twice is reported once.
         */
        void reportOrgErrors(Set<Integer> errorCodes);

        void refreshQuickBook(String centerId);

        void loadCatalog();

        void loadUpcomingAppointments(String centerId);

        void loadFitnessClasses();

        /**
         * The same eight values, in the same order, that HomeActivity passes to ApiClient's
         * getCenters.
         */
        void loadCenterCatalog(boolean requested, String zone, String workingHours, String catalogSettings, String search,
                               String zoneVersion, String workingHoursVersion, String centerId);

        void loadAutoPayStatus();

        void loadPendingPayment();

        void loadAuthorizations(String accountId);

        void detachView();

        void loadForResult(int count);

        void loadGroupAppointments(List<String> centerIds);

        void loadQuickBookAppointments(String centerId);

        void loadMemberPrices(String centerId);
    }
}
