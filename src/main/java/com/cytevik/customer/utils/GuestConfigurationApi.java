/*
 * Wraps two backend calls for the current guest behind callback interfaces. Each builds the call
 * from ApiClient with the id from ApiClient.guestId() at call time and queues it with
 * ApiClient.enqueue. It then turns ApiClient's Answer results into onSuccess or onFailure. The
 * single instance, reached through INSTANCE, holds no state, so calls may overlap.
 */
package com.cytevik.customer.utils;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsRequest;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsResponse;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;

/**
 * The signed-in guest's configuration (self-pay, self check-in, terms) and details on the backend.
 */
public final class GuestConfigurationApi {

    public static final GuestConfigurationApi INSTANCE = new GuestConfigurationApi();

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private GuestConfigurationApi() {
    }

    public interface GuestConfigurationCallback {
        void onSuccess(GuestUpdateConfigurationDetailsResponse response);

        void onFailure(Throwable error);
    }

    public interface GuestDetailsCallback {
        void onSuccess(GuestDetailsResponse response);

        void onFailure(Throwable error);
    }

    public void updateGuestConfiguration(GuestUpdateConfigurationDetailsRequest request, final GuestConfigurationCallback callback) {
        // The callback must be non-null; it is called when the answer arrives, and a null one
        // would throw NullPointerException then.
        ApiClient.enqueue(ApiClient.get().updateGuestConfiguration(ApiClient.guestId(), request),
                new ApiClient.Answer<GuestUpdateConfigurationDetailsResponse>() {
                    @Override
                    public void onResult(GuestUpdateConfigurationDetailsResponse body) {
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onError(String message, String errorJson) {
                        // errorJson is not passed on; callers get only the message text wrapped in
                        // a plain Exception.
                        callback.onFailure(new Exception(message));
                    }
                });
    }

    public void getGuestDetails(final GuestDetailsCallback callback) {
        ApiClient.enqueue(ApiClient.get().getGuestDetails(ApiClient.guestId()), new ApiClient.Answer<GuestDetailsResponse>() {
            @Override
            public void onResult(GuestDetailsResponse body) {
                callback.onSuccess(body);
            }

            @Override
            public void onError(String message, String errorJson) {
                callback.onFailure(new Exception(message));
            }
        });
    }
}
