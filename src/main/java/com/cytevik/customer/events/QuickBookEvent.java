package com.cytevik.customer.events;

/**
 * Posted when the quick-book list should be refreshed.
 */
public class QuickBookEvent {
}
