/*
 * Stateless comparator shared through INSTANCE; it holds no fields, so one object serves every
 * sort.
 */
package com.cytevik.customer.helpers;

import com.cytevik.customer.models.appointment.ServicePreRequisite;

import java.util.Comparator;

/**
 * Order of a service's prerequisites: nothing in the data prescribes one, so the shortest validity
 * period comes first (a missing one counts as 0 days), then ids in text order (missing ids last).
 */
public final class PrerequisiteComparator implements Comparator<ServicePreRequisite> {

    public static final PrerequisiteComparator INSTANCE = new PrerequisiteComparator();

    private PrerequisiteComparator() {
    }

    @Override
    public int compare(ServicePreRequisite first, ServicePreRequisite second) {
        // A missing period counts as 0. For example, null against 30 days compares 0 with 30, so
        // the one without a period sorts first.
        int firstDays = first.getValidityDays() != null ? first.getValidityDays() : 0;
        int secondDays = second.getValidityDays() != null ? second.getValidityDays() : 0;
        if (firstDays != secondDays) {
            return Integer.compare(firstDays, secondDays);
        }
        String firstId = first.getId();
        String secondId = second.getId();
        if (firstId == null || secondId == null) {
            // Null ids go after non-null ones, and two nulls are equal. For example, null against
            // "a" returns 1, which puts the null second.
            return firstId == null ? (secondId == null ? 0 : 1) : -1;
        }
        // Plain String order, which is case-sensitive, so "B" sorts before "a".
        return firstId.compareTo(secondId);
    }
}
