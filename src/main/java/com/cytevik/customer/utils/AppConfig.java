package com.cytevik.customer.utils;

/**
 * Build-time switches of the app.
 */
public class AppConfig {

    /** Shows the Google Pay test entry on the home screen. */
    public static boolean googlePayTestMode = false;

    /** Turns off the rebook alert that follows feedback on a past appointment. */
    public static boolean rebookAlertDisabled = false;
}
