/*
 * Shows the shared plain layout with the gift card title. It reads no extras and sets no result,
 * so the caller gets the default RESULT_CANCELED.
 */
package com.cytevik.customer.screen.giftcard;

import android.os.Bundle;
import android.widget.TextView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.jonnylevi.R;

/**
 * Gift card screen: opened by Intent; shows only its title.
 */
public class GiftCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_gift_card);
    }
}
