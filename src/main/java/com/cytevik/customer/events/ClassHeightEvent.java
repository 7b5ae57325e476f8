/*
 * Same shape as CardHeightEvent; the public height field defaults to 0.
 */
package com.cytevik.customer.events;

/**
 * Carries the measured height in pixels of the upcoming class card.
 */
public class ClassHeightEvent {
    public int height;
}
