package com.cytevik.customer.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The AppUtils rules the appointment cards rest on, in the cases the screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest {

    /** One 60-minute service per start (minutes from now), all with the given status and progress. */
    private static Appointment appointment(int invoiceStatus, int status, int progress, long... startMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d'T'HH:mm:ss");
        JsonArray services = new JsonArray();
        for (long minutes : startMinutes) {
            long start = System.currentTimeMillis() + minutes * 60000 + 30000;
            JsonObject service = new JsonObject();
            service.addProperty("start_time_in_center", format.format(new Date(start)));
            service.addProperty("end_time_in_center", format.format(new Date(start + 3600000)));
            service.addProperty("status", status);
            service.addProperty("progress", progress);
            services.add(service);
        }
        JsonObject appointment = new JsonObject();
        appointment.addProperty("invoice_status", invoiceStatus);
        appointment.add("appointment_services", services);
        return new Gson().fromJson(appointment, Appointment.class);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset(null);
    }

    @Test
    public void statusListsFollowTheInvoiceAndTheServices() {
        assertEquals(Collections.singletonList(4), AppUtils.getAppointmentStatuses(appointment(1, 1, 0, 60)));
        assertEquals(Collections.singletonList(4), AppUtils.getAppointmentStatuses(appointment(0, 4, 2, -90, -30)));
        assertEquals(Arrays.asList(3, 5), AppUtils.getAppointmentStatuses(appointment(0, 1, 1, -10)));
        assertEquals(Arrays.asList(3, 5), AppUtils.getAppointmentStatuses(appointment(0, 3, 0, 5)));
        assertTrue(AppUtils.getAppointmentStatuses(appointment(0, 1, 0)).isEmpty());
    }

    @Test
    public void checkInButtonShowsFromTwoHoursBeforeToFifteenMinutesLate() {
        Appointment early = appointment(0, 1, 0, 125);
        assertFalse(AppUtils.canShowSelfCheckIn(early.getAppointmentServices(), 0, early));
        Appointment late = appointment(0, 1, 0, -10);
        assertTrue(AppUtils.canShowSelfCheckIn(late.getAppointmentServices(), 0, late));
        assertTrue(AppUtils.isCheckInExpired(late));
        Appointment tooLate = appointment(0, 1, 0, -20);
        assertFalse(AppUtils.canShowSelfCheckIn(tooLate.getAppointmentServices(), 0, tooLate));
        Appointment closed = appointment(1, 1, 0, 10);
        assertFalse(AppUtils.canShowSelfCheckIn(closed.getAppointmentServices(), 1, closed));
    }

    @Test
    public void rescheduleNeedsEveryServiceBeyondTheCancellationTimeAndNoneGoingOn() {
        assertFalse(AppUtils.isReschedulable(appointment(0, 1, 0, 120, 20).getAppointmentServices(), 24));
        assertFalse(AppUtils.isReschedulable(appointment(0, 1, 0).getAppointmentServices(), 24));
        Appointment inProgress = appointment(0, 1, 0, -10);
        assertSame(inProgress, AppUtils.findOngoingAppointment(Arrays.asList(appointment(0, 1, 0, 60), inProgress)));
        assertNull(AppUtils.findOngoingAppointment(Collections.singletonList(appointment(1, 1, 1, -10))));
    }
}
