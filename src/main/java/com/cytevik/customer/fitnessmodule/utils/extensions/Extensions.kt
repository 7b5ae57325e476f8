/*
 * Two small extensions: one turns an empty string into null, and the other sets a TextView's text
 * color from a color resource through the view's own context.
 */
package com.cytevik.customer.fitnessmodule.utils.extensions

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Null for an empty string, the string itself otherwise. */
fun String.nonEmptyOrNull(): String? = if (isEmpty()) null else this

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}
