/*
 * Wraps ApiService's fitness calls in static methods that fill in the signed-in guest id and adapt
 * ApiClient.Answer to the narrower Callback. Each method queues its request at once and returns;
 * exactly one of onResult or onError runs later. Schedule methods work by session id and answer
 * the schedule list, while booked-session methods work by registration id and answer a
 * CheckInResponse.
 */
package com.cytevik.customer.fitnessmodule.data;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.fitnessmodule.data.model.BookedSession;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.fitnessmodule.model.SessionItem;

import java.util.List;

import retrofit2.Call;

/**
 * The guest's classes and workshops on the backend: booked sessions, the schedule, booking
 * (or waitlisting), cancelling and self check-in. Answers arrive on the main thread.
 */
public final class FitnessRepository {

    /**
     * Only the error message reaches callers; the raw error JSON is dropped.
     */
    public interface Callback<T> {
        void onResult(T data);

        void onError(String message);
    }

    private FitnessRepository() {
    }

    /**
     * Adapter shared by every method: a body goes to onResult, and any failure goes to onError
     * with ApiClient's message.
     */
    private static <T> void send(Call<T> call, final Callback<T> callback) {
        ApiClient.enqueue(call, new ApiClient.Answer<T>() {
            @Override
            public void onResult(T body) {
                callback.onResult(body);
            }

            @Override
            public void onError(String message, String errorJson) {
                callback.onError(message);
            }
        });
    }

    /**
     * Takes no id argument: the guest id is read from SharedPrefs on every call, so it follows
     * whoever is signed in.
     */
    public static void loadBookedClasses(Callback<CheckInResponse> callback) {
        send(ApiClient.get().getBookedClasses(ApiClient.guestId()), callback);
    }

    /** type: "class" or "workshop". */
    public static void loadSchedule(String type, Callback<List<SessionItem>> callback) {
        send(ApiClient.get().getSchedule(ApiClient.guestId(), type), callback);
    }

    /** Books the session, or joins its waitlist when it is full; answers the refreshed schedule of its type. */
    public static void book(SessionItem session, Callback<List<SessionItem>> callback) {
        send(ApiClient.get().bookSession(ApiClient.guestId(), session.getId()), callback);
    }

    public static void cancelBooking(SessionItem session, Callback<List<SessionItem>> callback) {
        send(ApiClient.get().cancelBooking(ApiClient.guestId(), session.getId()), callback);
    }

    public static void cancelRegistration(BookedSession session, Callback<CheckInResponse> callback) {
        send(ApiClient.get().cancelRegistration(ApiClient.guestId(), session.getRegistrationId()), callback);
    }

    public static void selfCheckIn(BookedSession session, Callback<CheckInResponse> callback) {
        send(ApiClient.get().selfCheckIn(ApiClient.guestId(), session.getRegistrationId()), callback);
    }
}
