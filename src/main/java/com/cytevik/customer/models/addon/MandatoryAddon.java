package com.cytevik.customer.models.addon;

/**
 * An add-on that has to be answered before booking.
 */
public class MandatoryAddon {
}
