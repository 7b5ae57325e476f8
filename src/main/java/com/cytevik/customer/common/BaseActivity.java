/*
 * Gives subclasses two overlays on android.R.id.content: a spinner created on first use and one
 * error Snackbar at a time. Each keeps its view in a field, so later calls reuse or replace it.
 */
package com.cytevik.customer.common;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base of the app's screens: a loading spinner over the content and an error bar.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressBar loader;
    private Snackbar errorBar;

    /**
     * Shows or hides a spinner centred over the screen's content; it is added on first use.
     */
    public void showLoader(boolean show) {
        // Hiding before any show creates nothing.
        if (loader == null) {
            if (!show) {
                return;
            }
            loader = new ProgressBar(this);
            FrameLayout content = findViewById(android.R.id.content);
            // Added last to the content FrameLayout, so it is drawn above the screen's own views.
            content.addView(loader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the message in a bar at the bottom (hides it when show is false). A kept bar stays
     * until it is hidden; otherwise it goes after a few seconds.
     */
    public void showError(boolean show, String message, boolean keep) {
        // Any earlier bar is dismissed first, so at most one bar shows, and a call with show false
        // only hides.
        if (errorBar != null) {
            errorBar.dismiss();
            errorBar = null;
        }
        if (show) {
            errorBar = Snackbar.make(findViewById(android.R.id.content), message,
                    keep ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            errorBar.show();
        }
    }
}
