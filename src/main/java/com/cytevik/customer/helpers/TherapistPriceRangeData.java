/*
 * Immutable triple of one therapist's gender, price and member price, all set by the constructor.
 * The prices are boxed Doubles, so either may be null.
 */
package com.cytevik.customer.helpers;

import com.cytevik.customer.models.enums.Gender;

/** One therapist's gender and prices, the input of CustomerUtils.getTherapistMinMaxPrices. */
public class TherapistPriceRangeData {

    private final Gender gender;
    private final Double price;
    private final Double memberPrice;

    public TherapistPriceRangeData(Gender gender, Double price, Double memberPrice) {
        this.gender = gender;
        this.price = price;
        this.memberPrice = memberPrice;
    }

    public Gender getGender() {
        return gender;
    }

    public Double getPrice() {
        return price;
    }

    public Double getMemberPrice() {
        return memberPrice;
    }
}
