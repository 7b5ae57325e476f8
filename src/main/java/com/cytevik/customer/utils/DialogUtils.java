/*
 * Builds and shows AppCompat alert dialogs at once, keeping no reference, so nothing here can
 * dismiss them later. The message helpers close on OK without any callback. The single-button and
 * confirm dialogs report the pressed button to an AlertDialogListener as true or false. The
 * context must carry an AppCompat theme, as AppCompat's AlertDialog requires.
 */
package com.cytevik.customer.utils;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

/**
 * AppCompat alert dialogs. Listeners may be null; the positive button reports true, the negative
 * one false.
 */
public class DialogUtils {

    public interface AlertDialogListener {
        void onClickDialog(boolean positive);
    }

    /** Title (hidden when empty), message and an OK button that closes the dialog. */
    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A banner or notification text; source tells where it was opened from and is only logged. */
    public static void showDialog(String title, String message, Context context, String source) {
        // The source reaches only the debug log; the dialog shown is the same as from showMessage.
        Log.d("DialogUtils", "dialog from " + source);
        showMessage(context, title, message);
    }

    public static void showSingleButtonDialog(Context context, String message, String buttonText,
                                              boolean cancelable, final AlertDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClickDialog(true);
                    }
                })
                .show();
    }

    public static void showConfirmDialog(Context context, String message, String positiveText,
                                         String negativeText, final AlertDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClickDialog(true);
                    }
                })
                .setNegativeButton(negativeText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClickDialog(false);
                    }
                })
                .show();
    }
}
