/*
 * Holds an organization's loyalty-point settings as read from JSON by Gson. Each field is bound to
 * a snake_case key through @SerializedName, and @Expose includes it when Gson is built to require
 * that annotation. Every field is a boxed type, so a key missing from the JSON leaves the field
 * null rather than false or zero. The getters and setters read and write the fields directly, with
 * no checks or conversions.
 */
package com.cytevik.customer.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoyaltyPointsSettingsViewModel {

    @SerializedName("support_enrollment_for_loyaltypoints")
    @Expose
    private Boolean supportEnrollmentForLoyaltypoints;
    /**
     * Read as a Double, so a JSON value of 100 arrives as 100.0 and fractional amounts are kept.
     */
    @SerializedName("min_points_for_redemption")
    @Expose
    private Double minPointsForRedemption;
    /**
     * Stored independently of the minimum; this class does not compare the two.
     */
    @SerializedName("max_points_for_redemption")
    @Expose
    private Double maxPointsForRedemption;
    @SerializedName("max_redemption_type_in_invoice")
    @Expose
    private Boolean maxRedemptionTypeInInvoice;
    @SerializedName("enforce_redemption_of_points_in_increments_of")
    @Expose
    private Double enforceRedemptionOfPointsInIncrementsOf;
    /**
     * Each redeem flag is a separate Boolean read from its own key, so any of them can be null
     * while the others are set.
     */
    @SerializedName("redeem_services")
    @Expose
    private Boolean redeemServices;
    @SerializedName("redeem_packages")
    @Expose
    private Boolean redeemPackages;
    @SerializedName("redeem_products")
    @Expose
    private Boolean redeemProducts;
    @SerializedName("redeem_classes")
    @Expose
    private Boolean redeemClasses;
    @SerializedName("redeem_day_packages")
    @Expose
    private Boolean redeemDayPackages;
    @SerializedName("redeem_gift_cards")
    @Expose
    private Boolean redeemGiftCards;
    @SerializedName("enable_direct_enrollment_for_tiers")
    @Expose
    private Boolean enableDirectEnrollmentForTiers;
    @SerializedName("restrict_loyaltypoints_for_members_only")
    @Expose
    private Boolean restrictLoyaltypointsForMembersOnly;
    /**
     * Gson reads this key as a whole number; a fractional JSON value makes parsing fail.
     */
    @SerializedName("loyalty_points_accrual_based_on")
    @Expose
    private Integer loyaltyPointsAccrualBasedOn;
    @SerializedName("consider_only_closed_invoices_for_tiers")
    @Expose
    private Boolean considerOnlyClosedInvoicesForTiers;

    /**
     * Returns null when the key was absent, so using the result directly in a condition unboxes it
     * and throws NullPointerException.
     */
    public Boolean getSupportEnrollmentForLoyaltypoints() {
        return supportEnrollmentForLoyaltypoints;
    }

    public void setSupportEnrollmentForLoyaltypoints(Boolean supportEnrollmentForLoyaltypoints) {
        this.supportEnrollmentForLoyaltypoints = supportEnrollmentForLoyaltypoints;
    }

    /**
     * No default is applied; a missing key returns null.
     */
    public Double getMinPointsForRedemption() {
        return minPointsForRedemption;
    }

    public void setMinPointsForRedemption(Double minPointsForRedemption) {
        this.minPointsForRedemption = minPointsForRedemption;
    }

    public Double getMaxPointsForRedemption() {
        return maxPointsForRedemption;
    }

    public void setMaxPointsForRedemption(Double maxPointsForRedemption) {
        this.maxPointsForRedemption = maxPointsForRedemption;
    }

    public Boolean getMaxRedemptionTypeInInvoice() {
        return maxRedemptionTypeInInvoice;
    }

    public void setMaxRedemptionTypeInInvoice(Boolean maxRedemptionTypeInInvoice) {
        this.maxRedemptionTypeInInvoice = maxRedemptionTypeInInvoice;
    }

    public Double getEnforceRedemptionOfPointsInIncrementsOf() {
        return enforceRedemptionOfPointsInIncrementsOf;
    }

    /**
     * Accepts null, which clears the value as if the key had been absent.
     */
    public void setEnforceRedemptionOfPointsInIncrementsOf(Double enforceRedemptionOfPointsInIncrementsOf) {
        this.enforceRedemptionOfPointsInIncrementsOf = enforceRedemptionOfPointsInIncrementsOf;
    }

    public Boolean getRedeemServices() {
        return redeemServices;
    }

    public void setRedeemServices(Boolean redeemServices) {
        this.redeemServices = redeemServices;
    }

    public Boolean getRedeemPackages() {
        return redeemPackages;
    }

    public void setRedeemPackages(Boolean redeemPackages) {
        this.redeemPackages = redeemPackages;
    }

    public Boolean getRedeemProducts() {
        return redeemProducts;
    }

    public void setRedeemProducts(Boolean redeemProducts) {
        this.redeemProducts = redeemProducts;
    }

    public Boolean getRedeemClasses() {
        return redeemClasses;
    }

    public void setRedeemClasses(Boolean redeemClasses) {
        this.redeemClasses = redeemClasses;
    }

    public Boolean getRedeemDayPackages() {
        return redeemDayPackages;
    }

    public void setRedeemDayPackages(Boolean redeemDayPackages) {
        this.redeemDayPackages = redeemDayPackages;
    }

    public Boolean getRedeemGiftCards() {
        return redeemGiftCards;
    }

    public void setRedeemGiftCards(Boolean redeemGiftCards) {
        this.redeemGiftCards = redeemGiftCards;
    }

    public Boolean getEnableDirectEnrollmentForTiers() {
        return enableDirectEnrollmentForTiers;
    }

    public void setEnableDirectEnrollmentForTiers(Boolean enableDirectEnrollmentForTiers) {
        this.enableDirectEnrollmentForTiers = enableDirectEnrollmentForTiers;
    }

    public Boolean getRestrictLoyaltypointsForMembersOnly() {
        return restrictLoyaltypointsForMembersOnly;
    }

    public void setRestrictLoyaltypointsForMembersOnly(Boolean restrictLoyaltypointsForMembersOnly) {
        this.restrictLoyaltypointsForMembersOnly = restrictLoyaltypointsForMembersOnly;
    }

    /**
     * Returns the raw number from JSON without mapping it to any named choice.
     */
    public Integer getLoyaltyPointsAccrualBasedOn() {
        return loyaltyPointsAccrualBasedOn;
    }

    public void setLoyaltyPointsAccrualBasedOn(Integer loyaltyPointsAccrualBasedOn) {
        this.loyaltyPointsAccrualBasedOn = loyaltyPointsAccrualBasedOn;
    }

    public Boolean getConsiderOnlyClosedInvoicesForTiers() {
        return considerOnlyClosedInvoicesForTiers;
    }

    public void setConsiderOnlyClosedInvoicesForTiers(Boolean considerOnlyClosedInvoicesForTiers) {
        this.considerOnlyClosedInvoicesForTiers = considerOnlyClosedInvoicesForTiers;
    }
}
