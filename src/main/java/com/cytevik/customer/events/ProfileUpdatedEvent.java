package com.cytevik.customer.events;

/**
 * Posted after the guest profile changed.
 */
public class ProfileUpdatedEvent {
}
