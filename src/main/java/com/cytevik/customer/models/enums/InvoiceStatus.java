/*
 * Two invoice states, OPEN as code 0 and CLOSED as code 1, returned by getValue.
 */
package com.cytevik.customer.models.enums;

/**
 * Status codes of an appointment's invoice.
 */
public enum InvoiceStatus {
    OPEN(0),
    CLOSED(1);

    private final int value;

    InvoiceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
