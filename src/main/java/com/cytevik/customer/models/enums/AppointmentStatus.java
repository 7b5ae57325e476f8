/*
 * Five appointment statuses mapped to the integer codes 1 to 5. getValue returns the code, and no
 * status uses 0.
 */
package com.cytevik.customer.models.enums;

/**
 * Status codes of an appointment as the backend sends them.
 */
public enum AppointmentStatus {
    NEW(1),
    CHECKIN(2),
    STARTED(3),
    CLOSED(4),
    SELF_PAY(5);

    private final int value;

    AppointmentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
