/*
 * One callback with no arguments, so the listener receives no details through it.
 */
package com.cytevik.customer.common;

/**
 * Implemented by the activity hosting the home screen; told when the guest's details have loaded.
 */
public interface ActivityListener {
    void onGuestDetailsUpdated();
}
