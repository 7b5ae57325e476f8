/*
 * One-method callback whose default onResponse forwards to onSuccess, so implementers write only
 * onSuccess and callers may use either name.
 */
package com.cytevik.customer.helpers;

import com.cytevik.customer.models.appointment.GuestDetailsResponse;

/**
 * Answer of CustomerUtils.updateGuestConfiguration: the refreshed guest details, or null when
 * nothing was sent or a call failed.
 */
public interface ApiCallback {

    void onSuccess(GuestDetailsResponse response);

    default void onResponse(GuestDetailsResponse response) {
        onSuccess(response);
    }
}
