package com.cytevik.customer;

/**
 * Membership section of the organisation settings.
 */
public class MembershipSettings {
}
