/*
 * Reads one or several DigitalFormModel extras from the launching intent, lists their names, and
 * on submit sends their ids with the appointment's group id to the backend. The ids are gathered
 * in onCreate and captured by the button's lambda, so submit always sends the forms that are
 * shown. Success closes the screen with RESULT_OK; failure keeps it open with an error so the user
 * can try again.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.jonnylevi.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Digital form screen: shows the form's name (every form's, in multi-form mode); submitting has
 * the backend mark the form(s) of the appointment submitted, then RESULT_OK.
 */
public class HtmlFormWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_form_web);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_digital_form);
        // Single-form mode wraps the one form in an immutable one-item list, so the loop below
        // handles both modes alike.
        List<DigitalFormModel> forms = getIntent().getBooleanExtra("is_multiple_forms", false)
                ? getIntent().<DigitalFormModel>getParcelableArrayListExtra("form_data_list")
                : Collections.singletonList(getIntent().<DigitalFormModel>getParcelableExtra("form_data"));
        List<String> names = new ArrayList<>();
        JsonArray ids = new JsonArray();
        for (DigitalFormModel form : forms) {
            names.add(form.getName());
            // Names and ids stay in the same order, one entry per form.
            ids.add(form.getId());
        }
        ((TextView) findViewById(R.id.form_names)).setText(TextUtils.join("\n", names));
        findViewById(R.id.form_submit).setOnClickListener(v -> submit(ids));
    }

    private void submit(JsonArray ids) {
        JsonObject request = new JsonObject();
        request.add("form_ids", ids);
        // Read only at submit time; its group id keys the request.
        Appointment appointment = getIntent().getParcelableExtra("appointment");
        showLoader(true);
        ApiClient.enqueue(ApiClient.get().submitForms(appointment.getAppointmentGroupId(), request), new ApiClient.Answer<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                // The loader is not hidden here because the screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message, String errorJson) {
                showLoader(false);
                showError(true, message, false);
            }
        });
    }
}
