/*
 * Runs CustomerUtils rules under Robolectric on models that Gson parses from JSON strings,
 * checking prices, prerequisite status, package validity, tips, card expiry, HTML text, the
 * wait-time request and the guest configuration update. Several tests write process-wide state
 * that CustomerUtils then reads: AppGlobals feature flags and guest, and SharedPrefs keys.
 * tearDown therefore calls TestSupport.reset after every test. Dates are built relative to the
 * current clock with daysFromNow, so the expected values move with the day the suite runs. Only
 * the guest configuration test starts a StubServer; the server field carries it to tearDown and
 * stays null in every other test.
 */
package com.cytevik.customer.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.helpers.CustomerUtils;
import com.cytevik.customer.helpers.TherapistMinMaxPrices;
import com.cytevik.customer.helpers.TherapistPriceRangeData;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.CheckoutResponseModel;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.models.appointment.Service;
import com.cytevik.customer.models.appointment.ServicePreRequisite;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.models.enums.Gender;
import com.cytevik.customer.models.login.GuestEmployee;
import com.cytevik.customer.models.packages.GuestPackageDatesViewModel;
import com.cytevik.customer.models.packages.GuestPackageSummaryViewModel;
import com.cytevik.customer.models.payment.PaymentAccount;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.stub.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

/** CustomerUtils: prices, prerequisites, package validity, tips, payment expiry, HTML, wait time, guest configuration. */
@RunWith(RobolectricTestRunner.class)
public class CustomerUtilsRulesTest {

    /**
     * The JSON strings in these tests use single quotes, which Gson's fromJson accepts because it
     * reads leniently.
     */
    private final Gson gson = new Gson();
    /**
     * Set only by the guest configuration test; tearDown passes it on even while it is still null,
     * just as the other test classes pass null.
     */
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, handing reset the server or
        // null.
        TestSupport.reset(server);
    }

    private <T> T json(String text, Class<T> type) {
        return gson.fromJson(text, type);
    }

    /**
     * Moves today's date by whole calendar days and keeps the current time of day, formatted in
     * the default locale. So daysFromNow(-10, pattern) is ten days ago at this very time. The
     * string comparisons below expect CustomerUtils to format with the same pattern and locale.
     */
    private static String daysFromNow(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void priceRangesByGenderWithAndWithoutMemberPrices() {
        HashMap<String, TherapistPriceRangeData> therapists = new HashMap<>();
        therapists.put("f1", new TherapistPriceRangeData(Gender.FEMALE, 80.0, 70.0));
        therapists.put("f2", new TherapistPriceRangeData(Gender.FEMALE, 100.0, null));
        therapists.put("m1", new TherapistPriceRangeData(Gender.MALE, 60.0, 60.0));
        therapists.put("a1", new TherapistPriceRangeData(null, 50.0, 40.0));
        TherapistMinMaxPrices prices = CustomerUtils.getMinMaxPrices(null, therapists);
        // Without the member-price flag each therapist's first price counts. FEMALE spans f1's 80
        // to f2's 100. MALE has only m1, so min equals max and a single value is printed. ANY also
        // takes in a1, whose gender is null, which lowers the minimum to 50.
        assertEquals("$80.00 - $100.00", CustomerUtils.getPriceRangeText(prices, Gender.FEMALE));
        assertEquals("$60.00", CustomerUtils.getPriceRangeText(prices, Gender.MALE));
        assertEquals("$50.00 - $100.00", CustomerUtils.getPriceRangeText(prices, Gender.ANY));

        // Sets a process-wide flag that getMinMaxPrices reads on its next call, so the prices must
        // be computed again after it; tearDown clears the flag.
        AppGlobals.getInstance().setFeatureFlags(json("{'enable_member_price':true}", JsonDataModel.class));
        prices = CustomerUtils.getMinMaxPrices(null, therapists);
        // With member prices on, the second constructor value is used, and a therapist without one
        // drops out instead of falling back to the first price. f2's null removes its 100, leaving
        // FEMALE at f1's 70 alone, and ANY spans a1's 40 to f1's 70, with m1's 60 in between.
        assertEquals("$70.00", CustomerUtils.getPriceRangeText(prices, Gender.FEMALE));
        assertEquals("$40.00 - $70.00", CustomerUtils.getPriceRangeText(prices, Gender.ANY));

        therapists.remove("f1");
        therapists.remove("f2");
        // With no therapist of the asked gender left, the text is empty rather than a zero price;
        // the member flag is still on here.
        assertEquals("", CustomerUtils.getPriceRangeText(CustomerUtils.getMinMaxPrices(null, therapists), Gender.FEMALE));
    }

    @Test
    public void prerequisitesCountClosedPastAppointmentsWithinTheirValidity() {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        // getPastPrerequisiteStatus reads past appointments from this cached response. svc-pre has
        // invoice_status 1 and started ten days ago; svc-open has invoice_status 0 and started
        // yesterday.
        SharedPrefs.putString("past_appointment_response", "{'appointments':["
                + "{'invoice_status':1,'appointment_services':[{'service':{'id':'svc-pre'},'start_time_in_center':'"
                + daysFromNow(-10, pattern) + "'}]},"
                + "{'invoice_status':0,'appointment_services':[{'service':{'id':'svc-open'},'start_time_in_center':'"
                + daysFromNow(-1, pattern) + "'}]}]}");
        // Ten days since the svc-pre visit is inside a 30-day validity, so the status is true; the
        // same visit against 5 days is out of range, so it is false.
        assertEquals(Map.of("svc-pre", true), CustomerUtils.getPastPrerequisiteStatus(
                json("{'id':'svc-pre','pre_requisite_validity_days':30}", Service.class), null));
        assertEquals(Map.of("svc-pre", false), CustomerUtils.getPastPrerequisiteStatus(
                json("{'id':'svc-pre','pre_requisite_validity_days':5}", Service.class), null));
        // svc-open's visit was only yesterday, but its invoice_status 0 keeps it from counting, so
        // the status is false.
        assertEquals(Map.of("svc-open", false), CustomerUtils.getPastPrerequisiteStatus(
                json("{'id':'svc-open','enforce_pre_requisites':true,'pre_requisite_validity_days':30}", Service.class), null));
        // A service with no past appointment and no validity settings comes back true, keyed by
        // its own id.
        assertEquals(Map.of("svc-new", true), CustomerUtils.getPastPrerequisiteStatus(
                json("{'id':'svc-new'}", Service.class), null));

        LinkedHashMap<String, ServicePreRequisite> collected = CustomerUtils.collectPrerequisites(json("{'id':'svc-x',"
                + "'enforce_pre_requisites':true,'prerequisites':[{'id':'svc-pre','validity_days':30},"
                + "{'id':'svc-open','validity_days':30},{'id':'svc-short','validity_days':5}]}", Service.class), null, null);
        // The keys are expected as svc-pre, svc-short, svc-open, which is not the order the
        // prerequisites were listed in. svc-pre is valid (10 of 30 days). svc-short has no past
        // visit at all and svc-open has only an invoice_status 0 visit, so both are invalid.
        assertEquals(List.of("svc-pre", "svc-short", "svc-open"), new ArrayList<>(collected.keySet()));
        assertTrue(collected.get("svc-pre").isPrerequisiteValid());
        assertFalse(collected.get("svc-short").isPrerequisiteValid());
        assertFalse(collected.get("svc-open").isPrerequisiteValid());
        // A service that enforces nothing collects nothing, whatever the previous service asked for.
        assertTrue(CustomerUtils.collectPrerequisites(json("{'id':'svc-y'}", Service.class), null, null).isEmpty());

        Service done = json("{'id':'svc-pre'}", Service.class);
        String twentyDays = daysFromNow(20, "MMM d, yyyy");
        // svc-pre's closed visit ten days ago plus 30 validity days gives 20 days from now,
        // formatted as MMM d, yyyy; with no third argument that date is returned.
        assertEquals(twentyDays, CustomerUtils.getPastAppointmentDate(done, 30, null));
        // The third argument wins when it is later (40 days against 20) and loses when it is
        // earlier (5 against 20), so the later of the two dates is returned.
        assertEquals(daysFromNow(40, "MMM d, yyyy"), CustomerUtils.getPastAppointmentDate(done, 30, daysFromNow(40, "MMM d, yyyy")));
        assertEquals(twentyDays, CustomerUtils.getPastAppointmentDate(done, 30, daysFromNow(5, "MMM d, yyyy")));
        // With no past visit for the service there is nothing to add the days to, and the result
        // is empty.
        assertEquals("", CustomerUtils.getPastAppointmentDate(json("{'id':'svc-new'}", Service.class), 30, null));
    }

    @Test
    public void packageValidityTexts() {
        JsonObject noExpiry = new JsonObject();
        noExpiry.add("end", gson.toJsonTree(new GregorianCalendar(2100, Calendar.JUNE, 1).getTime()));
        JsonObject dated = new JsonObject();
        dated.add("end", gson.toJsonTree(new GregorianCalendar(2030, Calendar.MARCH, 5, 12, 0).getTime()));
        GuestPackageDatesViewModel never = gson.fromJson(noExpiry, GuestPackageDatesViewModel.class);

        // A null dates model gives the Validity label with an empty value. With noExpiry's end, a
        // day count is printed as N days and a null count as Never expires. The dated end instead
        // switches the label to Valid till and prints the end day in d MMM, yyyy form.
        assertEquals(new Pair<>("Validity", ""), CustomerUtils.getValidityPair(null, 30));
        assertEquals(new Pair<>("Validity", "30 days"), CustomerUtils.getValidityPair(never, 30));
        assertEquals(new Pair<>("Validity", "Never expires"), CustomerUtils.getValidityPair(never, null));
        assertEquals(new Pair<>("Valid till", "5 Mar, 2030"),
                CustomerUtils.getValidityPair(gson.fromJson(dated, GuestPackageDatesViewModel.class), 30));
        JsonObject summary = new JsonObject();
        summary.add("date", noExpiry);
        summary.addProperty("expiration_days", 0);
        // A summary with the same far end and expiration_days 0 reads Never expires, as a null day
        // count does for getValidityPair.
        assertEquals("Never expires", CustomerUtils.getExpiryString(gson.fromJson(summary, GuestPackageSummaryViewModel.class)));
    }

    @Test
    public void tipsCountOnlyTipEnabledServices() {
        String noTips = "{'service':{'is_tips_enabled_for_service':false}}";
        // True as soon as one service enables tips; the {} entry with no service in between is
        // passed over rather than failing.
        assertTrue(CustomerUtils.hasTipEligibleService(json("{'appointment_services':[" + noTips
                + ",{},{'service':{'is_tips_enabled_for_service':true}}]}", Appointment.class)));
        assertFalse(CustomerUtils.hasTipEligibleService(json("{'appointment_services':[" + noTips + "]}", Appointment.class)));

        // Only tip-enabled lines add their sales: 80 + 15.5 = 95.5. The 20 with tips off is left
        // out, the tip-enabled line without a price adds nothing, and the empty entry is skipped.
        assertEquals(95.5, CustomerUtils.sumTipEligibleSales(json("{'invoice':{'invoice_services':["
                + "{'appointment_service':{'price':{'sales':80},'service':{'is_tips_enabled_for_service':true}}},"
                + "{'appointment_service':{'price':{'sales':20},'service':{'is_tips_enabled_for_service':false}}},"
                + "{'appointment_service':{'price':{'sales':15.5},'service':{'is_tips_enabled_for_service':true}}},"
                + "{'appointment_service':{'service':{'is_tips_enabled_for_service':true}}},{}]}}", CheckoutResponseModel.class)), 0.001);
        // A null response and one with no invoice both sum to 0 instead of throwing.
        assertEquals(0.0, CustomerUtils.sumTipEligibleSales(null), 0);
        assertEquals(0.0, CustomerUtils.sumTipEligibleSales(json("{}", CheckoutResponseModel.class)), 0);
    }

    @Test
    public void paymentAccountExpiresAfterItsYearAndMonth() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Any month of next year is still valid.
        assertFalse(CustomerUtils.isPaymentExpired(json("{'expiration_year':" + (year + 1) + ",'expiration_month':1}", PaymentAccount.class)));
        // Calendar's MONTH is zero-based, so + 1 gives the 1 to 12 month the model stores. The
        // current year and month are not expired, because a card stays valid through its whole
        // expiry month.
        assertFalse(CustomerUtils.isPaymentExpired(json("{'expiration_year':" + year + ",'expiration_month':"
                + (now.get(Calendar.MONTH) + 1) + "}", PaymentAccount.class)));
        assertTrue(CustomerUtils.isPaymentExpired(json("{'expiration_year':" + (year - 1) + ",'expiration_month':12}", PaymentAccount.class)));
        // Going back one month through Calendar rolls January over to December of the year before,
        // so this case holds in every month.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        assertTrue(CustomerUtils.isPaymentExpired(json("{'expiration_year':" + lastMonth.get(Calendar.YEAR) + ",'expiration_month':"
                + (lastMonth.get(Calendar.MONTH) + 1) + "}", PaymentAccount.class)));
        // A payment account with neither expiry field counts as expired.
        assertTrue(CustomerUtils.isPaymentExpired(json("{}", PaymentAccount.class)));
    }

    @Test
    public void htmlIsReducedToItsText() {
        // Tags are dropped, and so is the script element's content, leaving only the visible text;
        // empty input gives empty text and null gives null.
        assertEquals("Hello there", CustomerUtils.getTextFromHtml("<p>Hello <b>there</b><script>alert(1)</script></p>"));
        assertEquals("", CustomerUtils.getTextFromHtml(""));
        assertNull(CustomerUtils.getTextFromHtml(null));
    }

    @Test
    public void waitTimeRequestCoversTodayForTheGuestAndTheirLocation() {
        AppGlobals.getInstance().setGuestEmployee(json("{'id':'guest-1'}", GuestEmployee.class));
        Location here = new Location("gps");
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        // The request is turned into a JsonObject by the same Gson, so its field names and date
        // encoding are compared exactly as Gson writes them.
        JsonObject request = gson.toJsonTree(CustomerUtils.buildWaitTimeRequest(here, true)).getAsJsonObject();

        Calendar day = Calendar.getInstance();
        // set(year, month, date, 0, 0, 0) leaves the current milliseconds untouched, so they are
        // cleared separately; start_time must be today at 00:00:00.000.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(gson.toJsonTree(day.getTime()), request.get("start_time"));
        // Only the hour and minute change, so end_time is expected at 23:59:00.000 today, not
        // 23:59:59.
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        assertEquals(gson.toJsonTree(day.getTime()), request.get("end_time"));
        // guest_id comes from the guest put in AppGlobals, the flag from the second argument, and
        // the coordinates from the Location.
        assertEquals("guest-1", request.get("guest_id").getAsString());
        assertTrue(request.get("show_guest_information").getAsBoolean());
        assertEquals(40.7128, request.get("user_geo_latitude").getAsDouble(), 0);
        assertEquals(-74.006, request.get("user_geo_longitude").getAsDouble(), 0);

        AppGlobals.reset();
        // With AppGlobals reset and no location, guest_id is absent from the JSON (Gson leaves
        // null fields out) and the latitude is 0.0.
        request = gson.toJsonTree(CustomerUtils.buildWaitTimeRequest(null, false)).getAsJsonObject();
        assertFalse(request.has("guest_id"));
        assertEquals(0.0, request.get("user_geo_latitude").getAsDouble(), 0);
    }

    @Test
    public void guestConfigurationSendsPendingChoicesAndRefreshesTheGuest() throws Exception {
        server = TestSupport.startServer();
        List<GuestDetailsResponse> answers = new ArrayList<>();
        // Called before signIn, this call is expected to add nothing: at the end, answers holds
        // only the refreshed guest and the null from the last call.
        CustomerUtils.updateGuestConfiguration(true, true, true, answers::add);

        TestSupport.signIn();
        // A pending self-pay choice for guest-1, which the next update is expected to send and
        // then clear.
        SharedPrefs.putString("self_pay_map", "{'guest-1':true}");
        CustomerUtils.updateGuestConfiguration(false, false, null, answers::add);
        // The update answers asynchronously, so the test polls until the callback has added an
        // answer.
        TestSupport.waitFor(() -> !answers.isEmpty());
        // The server's stored guest ends up with accepted_tand_c false and with self-pay and
        // self-check-in both true. The callback and AppGlobals both hold the guest as the server
        // returns it, the self-pay map is emptied, and guest_configuration_updated is set in
        // SharedPrefs.
        JsonObject config = server.state().getAsJsonArray("guests").get(0).getAsJsonObject().getAsJsonObject("configuration");
        assertFalse(config.get("accepted_tand_c").getAsBoolean());
        assertTrue(config.get("enable_self_pay").getAsBoolean());
        assertTrue(config.get("enable_self_check_in").getAsBoolean());
        assertEquals("Jonny", answers.get(0).getGuest().getFirstName());
        assertEquals("Jonny", AppGlobals.getInstance().getGuest().getFirstName());
        assertTrue(AppUtils.getSelfPayMap().isEmpty());
        assertTrue(SharedPrefs.getBoolean("guest_configuration_updated", false));

        // With all three choices null, the callback receives null at once, without any wait, as
        // the second answer.
        CustomerUtils.updateGuestConfiguration(null, null, null, answers::add);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
