package com.cytevik.customer.events;

/**
 * Posted after an appointment changed, so the home screen reloads its catalog.
 */
public class PresenterReloadEvent {
}
