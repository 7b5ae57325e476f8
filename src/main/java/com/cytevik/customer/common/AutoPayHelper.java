/*
 * Sends one authorization request per call through ApiClient and maps the raw JSON answer onto
 * AuthorizationCallback. The helper holds no state, so the shared instance can serve overlapping
 * requests; the callback runs on the main thread, where ApiClient delivers answers.
 */
package com.cytevik.customer.common;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.models.appointment.Appointment;
import com.google.gson.JsonObject;

/**
 * Asks the backend to authorize (or, for an undone check-in, release) the autopay charge of an
 * appointment.
 */
public class AutoPayHelper {

    private static final AutoPayHelper INSTANCE = new AutoPayHelper();

    public interface AuthorizationCallback {
        /**
         * success: the backend answered; isConfirmed: the charge was authorized (or released);
         * message: the backend's message, telling what was authorized or why not.
         */
        void onAuthorizationResult(boolean success, boolean isConfirmed, String message);
    }

    public static AutoPayHelper getInstance() {
        return INSTANCE;
    }

    public void requestAuthorization(Appointment appointment, boolean isUndo, final AuthorizationCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("is_undo", isUndo);
        ApiClient.enqueue(ApiClient.get().authorizePayment(appointment.getAppointmentGroupId(), request), new ApiClient.Answer<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                // A missing is_confirmed reads as not confirmed; a missing message becomes an
                // empty string.
                boolean confirmed = body.has("is_confirmed") && body.get("is_confirmed").getAsBoolean();
                String message = body.has("message") ? body.get("message").getAsString() : "";
                callback.onAuthorizationResult(true, confirmed, message);
            }

            @Override
            public void onError(String message, String errorJson) {
                // Any failure reports success false and confirmed false, with the backend's error
                // message or "HTTP <code>".
                callback.onAuthorizationResult(false, false, message);
            }
        });
    }
}
