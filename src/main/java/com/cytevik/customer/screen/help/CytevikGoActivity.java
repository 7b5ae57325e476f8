/*
 * The one button calls CustomerUtils.updateGuestConfiguration with null for the first two
 * arguments and true for the third. A non-null answer marks the guest as configured on the device
 * and ends the screen with RESULT_OK. A null answer shows the setup-failed message and keeps the
 * screen open.
 */
package com.cytevik.customer.screen.help;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.helpers.ApiCallback;
import com.cytevik.customer.helpers.CustomerUtils;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.jonnylevi.R;

/**
 * Quick-pass setup screen: its button turns on the guest's self check-in; once the backend has
 * taken it the screen ends with RESULT_OK.
 */
public class CytevikGoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cytevik_go);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_cytevik_go);
        findViewById(R.id.cytevik_go_set_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUp();
            }
        });
    }

    private void setUp() {
        CustomerUtils.updateGuestConfiguration(null, null, true, new ApiCallback() {
            @Override
            public void onSuccess(GuestDetailsResponse response) {
                // A null response counts as a failure even though it comes through onSuccess.
                if (response == null) {
                    showError(true, getString(R.string.quick_pass_setup_failed), false);
                    return;
                }
                // The local flag is set before setResult and finish, so it is already stored when
                // the caller gets RESULT_OK.
                AppUtils.setGuestConfigured(true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
