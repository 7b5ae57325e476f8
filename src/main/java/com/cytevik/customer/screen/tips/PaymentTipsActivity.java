/*
 * Uses the shared plain layout and sets its title to the payment tips string once BaseActivity's
 * onCreate has run.
 */
package com.cytevik.customer.screen.tips;

import android.os.Bundle;
import android.widget.TextView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.jonnylevi.R;

/**
 * Tips screen: opened by Intent; shows only its title.
 */
public class PaymentTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_payment_tips);
    }
}
