package com.cytevik.customer.events;

/**
 * Posted when the selected center changes.
 */
public class CenterChangedEvent {
}
