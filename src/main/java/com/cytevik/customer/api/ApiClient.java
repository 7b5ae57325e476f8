/*
 * Creates the one shared Retrofit ApiService and wraps its calls. get() reads the base URL on
 * every call and rebuilds the service only when that URL differs from the one it was built with,
 * so a changed api_base_url preference takes effect on the next get(). enqueue() turns a Retrofit
 * callback into an Answer: the body on success, or an error message plus the raw error JSON, which
 * parse() can read into a typed model later.
 */
package com.cytevik.customer.api;

import android.os.Handler;
import android.os.Looper;

import com.cytevik.customer.utils.CmaApplication;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for the backend. The base URL comes from SharedPrefs "api_base_url",
 * else from the string resource of the same name; answers are delivered on the main thread.
 */
public final class ApiClient {

    /**
     * Cached service and the URL it was built from; both are written only inside the synchronized
     * get().
     */
    private static ApiService service;
    private static String serviceUrl;

    private ApiClient() {
    }

    public static synchronized ApiService get() {
        String url = SharedPrefs.getString("api_base_url", "");
        if (url.isEmpty()) {
            url = CmaApplication.getInstance().getString(R.string.api_base_url);
        }
        // Example: with the preference empty, the resource URL builds the service; once the
        // preference holds another URL, the next call builds a new one.
        if (service == null || !url.equals(serviceUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            // Retrofit requires a base URL that ends in '/', else baseUrl throws.
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient())
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            serviceUrl = url;
        }
        return service;
    }

    /** Id of the signed-in guest, the path segment of the guest's requests. */
    public static String guestId() {
        return SharedPrefs.getString("user_id", "");
    }

    /** The answer of one request: the body, or a message plus the error body's JSON (may be null). */
    public interface Answer<T> {
        void onResult(T body);

        void onError(String message, String errorJson);
    }

    public static <T> void enqueue(Call<T> call, final Answer<T> answer) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // A 2xx answer with no body, such as 204, falls through and is reported as the
                // error "HTTP 204".
                if (response.isSuccessful() && response.body() != null) {
                    answer.onResult(response.body());
                    return;
                }
                // The error body can be read only once, so it is kept as a string for both the
                // message and the caller.
                String json = null;
                try {
                    json = response.errorBody() != null ? response.errorBody().string() : null;
                } catch (java.io.IOException ignored) {
                }
                String message = "HTTP " + response.code();
                try {
                    // A null body, non-object JSON or a missing error or message key throws and is
                    // caught, leaving the "HTTP <code>" text.
                    message = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
                } catch (RuntimeException ignored) {
                }
                answer.onError(message, json);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // Network or conversion failure, so there is no error JSON; a throwable without a
                // message gives the text "null".
                answer.onError(String.valueOf(t.getMessage()), null);
            }
        });
    }

    /** An error body read as the answer's type (whose getError() the views read), or null. */
    public static <T> T parse(String json, Class<T> type) {
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
