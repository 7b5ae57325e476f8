/*
 * Sets a RatingBar from the Intent and offers submit, plus skip when allowed. Submit sends the
 * whole-star rating for the appointment group. On success it marks the group's rebook alert and
 * returns two flags. On error it hides the loader and stays open so the guest can try again.
 */
package com.cytevik.customer.screen.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.jonnylevi.R;
import com.google.gson.JsonObject;

/**
 * Feedback screen: a rating (pre-set from feedback_rating), submit, and skip unless
 * show_feedback_skip is false. Submitting records the feedback for the group, stores its rebook
 * alert as due and gives RESULT_OK with rebook_alert and good_rating (4 stars or more); skip gives
 * RESULT_CANCELED.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.plain_title)).setText(R.string.title_feedback);
        RatingBar ratingBar = findViewById(R.id.feedback_ratingbar);
        // With no feedback_rating extra the bar starts at 0 stars.
        ratingBar.setRating(getIntent().getIntExtra("feedback_rating", 0));
        View skip = findViewById(R.id.feedback_skip);
        // show_feedback_skip defaults to true, so skip is shown unless the caller passes false.
        skip.setVisibility(getIntent().getBooleanExtra("show_feedback_skip", true) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // The cast drops half stars: 3.5 is sent as 3 and so does not count as a good rating.
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit((int) ratingBar.getRating()));
    }

    private void submit(int rating) {
        // The group id is read from the Intent at submit time; it keys both the request and the
        // saved rebook alert.
        String groupId = getIntent().getStringExtra("appointment_group_id");
        JsonObject request = new JsonObject();
        // The request body carries only the rating, for example {"rating": 4}.
        request.addProperty("rating", rating);
        showLoader(true);
        ApiClient.enqueue(ApiClient.get().submitFeedback(groupId, request), new ApiClient.Answer<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                // Saved as the string "true" under the group id, before the result is set.
                AppUtils.saveRebookAlert(groupId, "true");
                // The threshold works on the truncated rating: 4 or 5 gives good_rating true, 3
                // gives false.
                setResult(RESULT_OK, new Intent().putExtra("rebook_alert", true).putExtra("good_rating", rating >= 4));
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
