/*
 * Sets a view to VISIBLE or GONE. @JvmStatic lets Java call ViewUtils.show(view) without going
 * through INSTANCE.
 */
package com.cytevik.customer.fitnessmodule.utils.extensions

import android.view.View

/**
 * Visibility helpers shared by the fitness adapters (Java and Kotlin).
 */
object ViewUtils {

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
