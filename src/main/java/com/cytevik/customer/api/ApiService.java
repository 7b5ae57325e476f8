/*
 * Declares every backend endpoint as a Retrofit call that ApiClient.get() builds; callers hand the
 * Call to ApiClient.enqueue, which pulls error.message out of the documented error body. Paths
 * have no leading slash, so they resolve below the base URL's own path. Endpoints typed JsonObject
 * return raw JSON that callers read key by key, as AutoPayHelper does with is_confirmed and
 * message. Guest endpoints take the id from ApiClient.guestId() as their path argument.
 */
package com.cytevik.customer.api;

import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.fitnessmodule.model.SessionItem;
import com.cytevik.customer.models.AppointmentStatusRequest;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsRequest;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsResponse;
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.cytevik.customer.models.appointment.AppointmentStatusResponse;
import com.cytevik.customer.models.appointment.CatalogServiceCategoryResponse;
import com.cytevik.customer.models.appointment.CheckoutResponseModel;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.models.appointment.InvoiceResponse;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.QuickbookAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceVariantListingResponse;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;
import com.cytevik.customer.models.center.CenterResponseModel;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.models.orgcatalog.OrgTemplate;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.models.payment.AuthorizationResponseModel;
import com.cytevik.customer.models.payment.AutoPayGetResponse;
import com.cytevik.customer.models.payment.GetUserPaymentAccountsResponse;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's requests, one method each. Errors answer with a non-2xx status and the body
 * {"error": {"message": ..., "status_code": ...}}.
 */
public interface ApiService {

    // Organization
    @GET("organization/catalog")
    Call<OrganisationCatalogResModel> getOrgCatalog();

    /**
     * Answered as an OrgTemplate model; like the other organization endpoints it takes no
     * arguments.
     */
    @GET("organization/template")
    Call<OrgTemplate> getOrgTemplate();

    /**
     * The settings answer is parsed into OrganizationCatalogSettingsResponse by the Gson
     * converter.
     */
    @GET("organization/settings")
    Call<OrganizationCatalogSettingsResponse> getOrgSettings();

    /**
     * Config is parsed into JsonDataModel rather than left as raw JSON.
     */
    @GET("organization/config")
    Call<JsonDataModel> getOrgConfig();

    /**
     * Account settings, custom settings and terms (this and the next two) come back as untyped
     * JsonObject, so each caller reads their keys itself.
     */
    @GET("organization/account-settings")
    Call<JsonObject> getAccountSettings();

    @GET("organization/custom-settings")
    Call<JsonObject> getCustomSettings();

    @GET("organization/terms")
    Call<JsonObject> getTerms();

    /** {"update_available": boolean}. */
    @GET("app/version")
    Call<JsonObject> checkAppVersion(@Query("platform") String platform, @Query("version") String version);

    // Centers and catalog
    @GET("centers")
    Call<CenterResponseModel> getCenters(@Query("requested") boolean requested, @Query("expand") String zone,
                                         @Query("expand") String workingHours, @Query("expand") String catalogSettings,
                                         @Query("search") String search, @Query("zone_version") String zoneVersion,
                                         @Query("working_hours_version") String workingHoursVersion,
                                         @Query("center_id") String centerId);

    /**
     * Retrofit URL-encodes the path value, so a centerId containing '/' stays within one segment.
     */
    @GET("centers/{centerId}/settings")
    Call<GetCenterSettingResponse> getCenterSettings(@Path("centerId") String centerId);

    /**
     * The center's services arrive as raw JsonObject; only the variants of one service below have
     * a typed model.
     */
    @GET("centers/{centerId}/services")
    Call<JsonObject> getCenterServices(@Path("centerId") String centerId);

    @GET("centers/{centerId}/services/{serviceId}")
    Call<ServiceVariantListingResponse> getServiceVariants(@Path("centerId") String centerId, @Path("serviceId") String serviceId,
                                                           @Query("therapist_id") String therapistId);

    /**
     * A null centerId likewise leaves center_id out of the query.
     */
    @GET("catalog/categories")
    Call<CatalogServiceCategoryResponse> getCategories(@Query("center_id") String centerId);

    // Appointments (center_id may list several ids, comma separated)
    @GET("guests/{guestId}/appointments?type=upcoming")
    Call<UpcomingAppointmentResponse> getUpcomingAppointments(@Path("guestId") String guestId, @Query("center_id") String centerIds,
                                                              @Query("size") Integer size);

    /** type "past" or "ongoing". */
    @GET("guests/{guestId}/appointments")
    Call<PastAppointmentResponse> getAppointments(@Path("guestId") String guestId, @Query("type") String type,
                                                  @Query("page") Integer page, @Query("size") Integer size);

    /**
     * The group and the invoice both answer InvoiceResponse, so the same code can read either.
     */
    @GET("appointment-groups/{groupId}")
    Call<InvoiceResponse> getAppointmentGroup(@Path("groupId") String groupId);

    /**
     * The same invoice id is the path segment of getAmountDue and checkout below.
     */
    @GET("invoices/{invoiceId}")
    Call<InvoiceResponse> getInvoice(@Path("invoiceId") String invoiceId);

    /** {"amount_due": number}: what the invoice still owes. */
    @GET("invoices/{invoiceId}/checkout")
    Call<JsonObject> getAmountDue(@Path("invoiceId") String invoiceId);

    /** Pays the invoice's amount due with the guest's saved card. */
    @POST("invoices/{invoiceId}/checkout")
    Call<CheckoutResponseModel> checkout(@Path("invoiceId") String invoiceId);

    /**
     * The new status travels as the JSON body, which the Gson converter writes from
     * AppointmentStatusRequest.
     */
    @PUT("appointment-groups/{groupId}/status")
    Call<AppointmentStatusResponse> updateAppointmentStatus(@Path("groupId") String groupId, @Body AppointmentStatusRequest request);

    /** Body {"is_undo": boolean}; answers {"is_confirmed": boolean, "message": String}. */
    @POST("appointment-groups/{groupId}/authorization")
    Call<JsonObject> authorizePayment(@Path("groupId") String groupId, @Body JsonObject request);

    /** Cancels the group and releases its autopay hold; answers {"authorization_message": why the hold was not released, or null}. */
    @DELETE("appointment-groups/{groupId}")
    Call<JsonObject> cancelAppointment(@Path("groupId") String groupId);

    /** Body {"form_ids": [...]}: marks those forms of the group submitted. */
    @POST("appointment-groups/{groupId}/forms")
    Call<JsonObject> submitForms(@Path("groupId") String groupId, @Body JsonObject request);

    /** Body {"rating": 1 to 5}: records the guest's feedback for the group. */
    @POST("appointment-groups/{groupId}/feedback")
    Call<JsonObject> submitFeedback(@Path("groupId") String groupId, @Body JsonObject request);

    /**
     * Takes the guest id path segment and an optional center_id, which a null value omits.
     */
    @GET("guests/{guestId}/quickbook")
    Call<QuickbookAppointmentResponse> getQuickBook(@Path("guestId") String guestId, @Query("center_id") String centerId);

    // Guest
    @GET("guests/{guestId}")
    Call<GuestDetailsResponse> getGuestDetails(@Path("guestId") String guestId);

    /**
     * Sends the request model as the JSON body and answers a typed response model.
     */
    @PUT("guests/{guestId}/configuration")
    Call<GuestUpdateConfigurationDetailsResponse> updateGuestConfiguration(@Path("guestId") String guestId,
                                                                           @Body GuestUpdateConfigurationDetailsRequest request);

    /**
     * This and the next two read the guest's payment data; each takes only the guest id.
     */
    @GET("guests/{guestId}/payment-accounts")
    Call<GetUserPaymentAccountsResponse> getPaymentAccounts(@Path("guestId") String guestId);

    /**
     * The autopay state is parsed into AutoPayGetResponse.
     */
    @GET("guests/{guestId}/autopay")
    Call<AutoPayGetResponse> getAutoPay(@Path("guestId") String guestId);

    /**
     * The guest's authorizations are parsed into AuthorizationResponseModel.
     */
    @GET("guests/{guestId}/authorizations")
    Call<AuthorizationResponseModel> getAuthorizations(@Path("guestId") String guestId);

    // Classes and workshops
    @GET("guests/{guestId}/classes")
    Call<CheckInResponse> getBookedClasses(@Path("guestId") String guestId);

    /**
     * Answers a bare JSON array of sessions; FitnessRepository.loadSchedule passes "class" or
     * "workshop" as type.
     */
    @GET("guests/{guestId}/schedule")
    Call<List<SessionItem>> getSchedule(@Path("guestId") String guestId, @Query("type") String type);

    /**
     * Booking and cancelling by session id both answer the refreshed schedule list, which
     * FitnessRepository hands straight to its callback.
     */
    @POST("guests/{guestId}/schedule/{sessionId}/booking")
    Call<List<SessionItem>> bookSession(@Path("guestId") String guestId, @Path("sessionId") String sessionId);

    @DELETE("guests/{guestId}/schedule/{sessionId}/booking")
    Call<List<SessionItem>> cancelBooking(@Path("guestId") String guestId, @Path("sessionId") String sessionId);

    /**
     * This and the next address a booking by its Integer registration id, not the session id, and
     * answer the whole CheckInResponse again.
     */
    @DELETE("guests/{guestId}/registrations/{registrationId}")
    Call<CheckInResponse> cancelRegistration(@Path("guestId") String guestId, @Path("registrationId") Integer registrationId);

    @POST("guests/{guestId}/registrations/{registrationId}/checkin")
    Call<CheckInResponse> selfCheckIn(@Path("guestId") String guestId, @Path("registrationId") Integer registrationId);
}
