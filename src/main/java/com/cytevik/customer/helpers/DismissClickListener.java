/*
 * A single shared dialog-button listener. The private constructor keeps INSTANCE the only object,
 * and a click on any button just dismisses the dialog.
 */
package com.cytevik.customer.helpers;

import android.content.DialogInterface;

/** A dialog button that only closes the dialog. */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
