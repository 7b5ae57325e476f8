package com.cytevik.customer.screen.checkout;

import android.os.Bundle;
import android.widget.TextView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.jonnylevi.R;

/**
 * Checkout screen: opened by Intent; shows only its title.
 */
public class CheckoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_checkout);
    }
}
