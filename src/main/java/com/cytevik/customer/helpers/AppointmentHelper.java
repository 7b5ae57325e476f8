/*
 * Holds one static check that passes both of its arguments unchanged to
 * CustomerUtils.isAppointmentMarkedAsCompleted and returns its answer.
 */
package com.cytevik.customer.helpers;

import com.cytevik.customer.models.appointment.Appointment;

public class AppointmentHelper {

    /**
     * Self-pay goes straight to checkout once the appointment's services are completed; otherwise
     * the caller asks first. isAddOnIncluded tells whether add-on services must be completed too.
     */
    public static boolean canProceedToSelfPay(Appointment appointment, boolean isAddOnIncluded) {
        // There is no logic of its own here, so changing the rule means changing CustomerUtils.
        return CustomerUtils.isAppointmentMarkedAsCompleted(appointment, isAddOnIncluded);
    }
}
