/*
 * Parses backend-shaped JSON straight into the settings models with a plain Gson and checks how
 * the fields come out. Sections and flags that the JSON leaves out stay null instead of taking
 * false or 0. Fractional and negative numbers keep their value. A number given for a Boolean flag
 * makes parsing fail.
 */
package com.cytevik.customer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.models.LoyaltyPointsSettingsViewModel;
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings models as the backend's JSON fills them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJsonTest {

    private final Gson gson = new Gson();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset(null);
    }

    @Test
    public void organizationSettingsLeaveMissingSectionsNull() {
        OrganizationCatalogSettingsResponse settings = gson.fromJson(
                "{\"general\":{\"enable_self_pay\":true},\"guest\":{\"enable_self_check_in\":false}}",
                OrganizationCatalogSettingsResponse.class);
        assertTrue(settings.getGeneral().getEnableSelfPay());
        assertFalse(settings.getGuest().getEnableSelfCheckIn());
        // This guest section has no enable_self_pay, so the Boolean getter returns null, and
        // callers must check it before unboxing.
        assertNull(settings.getGuest().getEnableSelfPay());
        assertNull(settings.getFeedbackSettings());
        assertNull(settings.getAppSettings());
        assertNull(settings.getMembershipSettings());
    }

    @Test
    public void loyaltySettingsKeepFractionsAndNullFlagsAndRefuseNumericFlags() {
        LoyaltyPointsSettingsViewModel loyalty = gson.fromJson("{\"min_points_for_redemption\":12.5,"
                + "\"enforce_redemption_of_points_in_increments_of\":-2.5,\"max_redemption_type_in_invoice\":true,"
                + "\"redeem_services\":false,\"loyalty_points_accrual_based_on\":3}", LoyaltyPointsSettingsViewModel.class);
        assertEquals(12.5, loyalty.getMinPointsForRedemption(), 0);
        // The negative increment comes back from parsing unchanged.
        assertEquals(-2.5, loyalty.getEnforceRedemptionOfPointsInIncrementsOf(), 0);
        assertTrue(loyalty.getMaxRedemptionTypeInInvoice());
        assertFalse(loyalty.getRedeemServices());
        assertNull(loyalty.getRedeemClasses());
        assertNull(loyalty.getConsiderOnlyClosedInvoicesForTiers());
        assertEquals(Integer.valueOf(3), loyalty.getLoyaltyPointsAccrualBasedOn());
        // Gson's Boolean adapter reads only true, false or a string, so the number 1 throws
        // JsonSyntaxException rather than becoming true.
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("{\"max_redemption_type_in_invoice\":1}",
                LoyaltyPointsSettingsViewModel.class));
    }
}
