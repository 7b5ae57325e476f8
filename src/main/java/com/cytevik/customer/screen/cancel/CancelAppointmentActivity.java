/*
 * Reads service_name, start_time and appointment_group_id from the launching Intent and shows the
 * first two. On confirm it sends a cancel request for the group id. Both answers finish the
 * screen: a success sets RESULT_OK and an error sets RESULT_CANCELED.
 */
package com.cytevik.customer.screen.cancel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.jonnylevi.R;
import com.google.gson.JsonObject;

/**
 * Appointment cancellation screen: shows the service and its start; confirming has the backend
 * cancel the group (releasing its autopay hold). RESULT_OK, with
 * cancel_apt_authorization_error_message when the hold could not be released; a refusal gives
 * RESULT_CANCELED with cancel_apt_error_message.
 */
public class CancelAppointmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_appointment);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_cancel_appointment);
        ((TextView) findViewById(R.id.cancel_service_name)).setText(getIntent().getStringExtra("service_name"));
        ((TextView) findViewById(R.id.cancel_start_time)).setText(DateUtils.formatDate(getIntent().getStringExtra("start_time"), "yyyy-M-d'T'HH:mm:ss", "EEE, d MMM yyyy h:mm a"));
        findViewById(R.id.cancel_confirm).setOnClickListener(v -> cancelAppointment());
    }

    private void cancelAppointment() {
        // The loader is not turned off on either path, because both answers finish the screen.
        showLoader(true);
        ApiClient.enqueue(ApiClient.get().cancelAppointment(getIntent().getStringExtra("appointment_group_id")), new ApiClient.Answer<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                Intent data = new Intent();
                // The extra is added only when the key is present and not JSON null; otherwise the
                // RESULT_OK intent carries no extras.
                if (body.has("authorization_message") && !body.get("authorization_message").isJsonNull()) {
                    data.putExtra("cancel_apt_authorization_error_message", body.get("authorization_message").getAsString());
                }
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String message, String errorJson) {
                // The message from ApiClient is passed on as it is, in the extra the caller reads.
                setResult(RESULT_CANCELED, new Intent().putExtra("cancel_apt_error_message", message));
                finish();
            }
        });
    }
}
