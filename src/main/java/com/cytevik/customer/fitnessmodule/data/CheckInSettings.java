package com.cytevik.customer.fitnessmodule.data;

/**
 * Check-in settings of the fitness module.
 */
public class CheckInSettings {
}
