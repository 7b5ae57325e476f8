package com.cytevik.customer.models;

/**
 * App section of the organisation settings.
 */
public class AppSettings {
}
