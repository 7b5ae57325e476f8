/*
 * Three progress stages of an appointment service, each tied to an integer code from 0 to 2 that
 * getValue returns.
 */
package com.cytevik.customer.models.enums;

/**
 * Progress codes of one appointment service.
 */
public enum AppointmentProgress {
    NOT_STARTED(0),
    STARTED(1),
    COMPLETED(2);

    private final int value;

    AppointmentProgress(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
