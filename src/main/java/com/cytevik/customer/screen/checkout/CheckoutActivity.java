/*
 * When created, loads what the invoice still owes and enables the pay button only when that amount
 * is above zero. Paying sends a checkout request for the same invoice id. The button stays
 * disabled while a payment is in flight and is enabled again only on error. A failure of either
 * call goes to showError and leaves the screen open.
 */
package com.cytevik.customer.screen.checkout;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.models.appointment.CheckoutResponseModel;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.jonnylevi.R;
import com.google.gson.JsonObject;

/**
 * Checkout screen: shows the amount the invoice (extra "invoice_id") still owes and pays it with
 * the guest's saved card; a payment ends the screen with RESULT_OK.
 */
public class CheckoutActivity extends BaseActivity {

    /**
     * Read once in onCreate and used for both the amount request and the checkout request.
     */
    private String invoiceId;
    private View payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_checkout);
        invoiceId = getIntent().getStringExtra("invoice_id");
        payButton = findViewById(R.id.checkout_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        final TextView amount = findViewById(R.id.checkout_amount);
        ApiClient.enqueue(ApiClient.get().getAmountDue(invoiceId), new ApiClient.Answer<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                // The amount due is read as a double and formatted as currency: 12.5 enables pay,
                // while 0.0 or a negative amount disables it.
                double due = body.get("amount_due").getAsDouble();
                amount.setText(getString(R.string.outstanding_payment_message, AppUtils.formatCurrency(due)));
                payButton.setEnabled(due > 0);
            }

            @Override
            public void onError(String message, String errorJson) {
                showError(true, message, true);
            }
        });
    }

    private void pay() {
        // Disabled before the request, so a second tap cannot start another checkout while this
        // one runs.
        payButton.setEnabled(false);
        showLoader(true);
        ApiClient.enqueue(ApiClient.get().checkout(invoiceId), new ApiClient.Answer<CheckoutResponseModel>() {
            @Override
            public void onResult(CheckoutResponseModel body) {
                showLoader(false);
                // The result carries no data; the caller learns only that the payment went
                // through.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message, String errorJson) {
                showLoader(false);
                // Enabled again so the guest can retry after the error is shown.
                payButton.setEnabled(true);
                showError(true, message, true);
            }
        });
    }
}
