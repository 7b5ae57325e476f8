/*
 * Four therapist gender options with the integer codes 0 to 3, where ANY is 0. getValue returns
 * the code.
 */
package com.cytevik.customer.models.enums;

/**
 * Gender codes of a therapist (also the id of an "any" therapist placeholder).
 */
public enum Gender {
    ANY(0),
    MALE(1),
    FEMALE(2),
    THIRDGENDER(3);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
