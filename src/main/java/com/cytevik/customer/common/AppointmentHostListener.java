/*
 * One callback; true shows the host's loader, false hides it.
 */
package com.cytevik.customer.common;

/**
 * Implemented by activities hosting the appointment fragments; shows or hides their loader.
 */
public interface AppointmentHostListener {
    void showLoading(boolean show);
}
