/*
 * Answers yes/no questions from two sources: the organization settings held in AppGlobals and a
 * stored membership status string.
 */
package com.cytevik.customer.utils;

import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;

/**
 * Whether the org asks for feedback, and the state of the guest's membership. The membership
 * status is kept in SharedPrefs under "membership_status" ("active" or "expired"; absent when the
 * guest has no membership).
 */
public class FeedbackPolicy {

    /** The org's feedback settings turn feedback on. */
    public static boolean isFeedbackEnabled() {
        OrganizationCatalogSettingsResponse settings = AppGlobals.getInstance().getOrganizationSettings();
        // A null settings object, null feedback settings or a null flag all give false;
        // Boolean.TRUE.equals avoids unboxing a null flag.
        return settings != null && settings.getFeedbackSettings() != null
                && Boolean.TRUE.equals(settings.getFeedbackSettings().getEnableFeedback());
    }

    public static boolean isMembershipExpired() {
        // The "" default matches neither status, so an absent value makes both checks false;
        // matching is case-sensitive.
        return "expired".equals(SharedPrefs.getString("membership_status", ""));
    }

    public static boolean isMembershipActive() {
        return "active".equals(SharedPrefs.getString("membership_status", ""));
    }
}
