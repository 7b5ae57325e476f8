/*
 * Checks that a pull-to-refresh on the Upcoming tab clears the reminders of an appointment
 * cancelled through the API. Binding grp-101 first shows its two pending reminders, the backend
 * then cancels it, and the refresh is fired by calling the layout's own listener, read by
 * reflection. The test waits for a new adapter with a single row before checking that grp-101 has
 * no reminders left.
 */
package com.cytevik.customer.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytevik.customer.TestSupport;
import com.cytevik.customer.api.ApiClient;
import com.cytevik.customer.screen.appointmentbooked.UpcomingAppointmentFragment;
import com.cytevik.jonnylevi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The Upcoming tab's check-in reminders: a pull-to-refresh drops the pending ones before the list reloads. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingRemindersTest extends AppointmentsTestBase {

    @Test
    public void pullToRefreshDropsTheRemindersOfAnAppointmentCancelledElsewhere() throws Exception {
        start();
        launch();
        RecyclerView list = fragmentView(UpcomingAppointmentFragment.class).findViewById(R.id.upcoming_aapointment_recyclerview);
        row(list, 2, 0);
        // Two reminders are pending while the start is still two hours off, unlike the single one
        // left inside the check-in window.
        assertEquals(2, TestSupport.reminders("grp-101").size());

        // grp-101 is cancelled elsewhere (another device).
        ApiClient.get().cancelAppointment("grp-101").execute();
        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout refresh = fragmentView(UpcomingAppointmentFragment.class).findViewById(R.id.refreshLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) alone does not notify the listener, so onRefresh is called directly
        // afterwards, as a real pull would.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.waitFor(() -> list.getAdapter() != before);
        // One row remains, so the cancelled appointment has left the list.
        row(list, 1, 0);
        assertTrue(TestSupport.reminders("grp-101").isEmpty());
    }
}
