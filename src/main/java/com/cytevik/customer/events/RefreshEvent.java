package com.cytevik.customer.events;

/**
 * Posted when screens should redraw their appointment rows.
 */
public class RefreshEvent {
}
