/*
 * Hands an intent straight to Context.startActivity with one adjustment: the flag is added to the
 * caller's own Intent object, so it stays set if that intent is reused.
 */
package com.cytevik.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts a screen; from a context that is not an Activity it opens a new task. */
public class ActivityLauncher {

    public static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
