package com.cytevik.customer.events;

/**
 * Posted when organization settings have been loaded.
 */
public class OrgSettingsEvent {
}
