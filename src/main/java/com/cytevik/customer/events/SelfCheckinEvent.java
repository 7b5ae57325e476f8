package com.cytevik.customer.events;

/**
 * Posted to check in the appointment currently held by the upcoming screen.
 */
public class SelfCheckinEvent {
}
