/*
 * Value holder for twelve price bounds, regular and member, each split into any, female and male.
 * The constructor takes all twelve in one fixed order. The six regular bounds also have setters,
 * while the member bounds are final and fixed at construction. All are boxed Doubles, so a missing
 * bound is null and callers must check before unboxing.
 */
package com.cytevik.customer.helpers;

/** Regular and member price bounds, overall and per gender; any value may be null. */
public class TherapistMinMaxPrices {

    /**
     * Regular bounds are not final, and each has a setter.
     */
    private Double minAny;
    private Double maxAny;
    private Double minFemale;
    private Double maxFemale;
    private Double minMale;
    private Double maxMale;
    /**
     * Member bounds are final, so they are set once by the constructor and never change
     * afterwards.
     */
    private final Double memberMinAny;
    private final Double memberMaxAny;
    private final Double memberMinFemale;
    private final Double memberMaxFemale;
    private final Double memberMinMale;
    private final Double memberMaxMale;

    /**
     * Argument order is min then max, any then female then male, and all regular bounds before
     * member ones. Every argument is a Double, so swapping two still compiles; callers must keep
     * this order.
     */
    public TherapistMinMaxPrices(Double minAny, Double maxAny, Double minFemale, Double maxFemale,
                                 Double minMale, Double maxMale, Double memberMinAny, Double memberMaxAny,
                                 Double memberMinFemale, Double memberMaxFemale, Double memberMinMale,
                                 Double memberMaxMale) {
        this.minAny = minAny;
        this.maxAny = maxAny;
        this.minFemale = minFemale;
        this.maxFemale = maxFemale;
        this.minMale = minMale;
        this.maxMale = maxMale;
        this.memberMinAny = memberMinAny;
        this.memberMaxAny = memberMaxAny;
        this.memberMinFemale = memberMinFemale;
        this.memberMaxFemale = memberMaxFemale;
        this.memberMinMale = memberMinMale;
        this.memberMaxMale = memberMaxMale;
    }

    public Double getMinAny() {
        return minAny;
    }

    /**
     * Setters exist only for the six regular bounds.
     */
    public void setMinAny(Double minAny) {
        this.minAny = minAny;
    }

    public Double getMaxAny() {
        return maxAny;
    }

    public void setMaxAny(Double maxAny) {
        this.maxAny = maxAny;
    }

    public Double getMinFemale() {
        return minFemale;
    }

    public void setMinFemale(Double minFemale) {
        this.minFemale = minFemale;
    }

    public Double getMaxFemale() {
        return maxFemale;
    }

    public void setMaxFemale(Double maxFemale) {
        this.maxFemale = maxFemale;
    }

    public Double getMinMale() {
        return minMale;
    }

    public void setMinMale(Double minMale) {
        this.minMale = minMale;
    }

    public Double getMaxMale() {
        return maxMale;
    }

    public void setMaxMale(Double maxMale) {
        this.maxMale = maxMale;
    }

    public Double getMemberMinAny() {
        return memberMinAny;
    }

    public Double getMemberMaxAny() {
        return memberMaxAny;
    }

    public Double getMemberMinFemale() {
        return memberMinFemale;
    }

    public Double getMemberMaxFemale() {
        return memberMaxFemale;
    }

    public Double getMemberMinMale() {
        return memberMinMale;
    }

    public Double getMemberMaxMale() {
        return memberMaxMale;
    }
}
