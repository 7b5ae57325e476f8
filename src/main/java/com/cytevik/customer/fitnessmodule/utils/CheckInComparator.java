/*
 * Sorts booked sessions by their start-time string, with a null start first. Any element that is
 * not a BookedSession fails the cast.
 */
package com.cytevik.customer.fitnessmodule.utils;

import com.cytevik.customer.fitnessmodule.data.model.BookedSession;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CheckInComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((BookedSession) first).getStartTime(), ((BookedSession) second).getStartTime());
    }
}
