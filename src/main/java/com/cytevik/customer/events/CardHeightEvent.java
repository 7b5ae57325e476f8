/*
 * A plain carrier: the height is set in a public field, not passed to a constructor.
 */
package com.cytevik.customer.events;

/**
 * Carries the measured height in pixels of the upcoming appointment card.
 */
public class CardHeightEvent {
    public int height;
}
