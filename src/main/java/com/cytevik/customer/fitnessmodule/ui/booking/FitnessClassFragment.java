/*
 * The arguments decide the mode in onCreateView. A list is shown as given, a lone session is shown
 * as one row and switches on home-card mode, and no arguments start a load from FitnessRepository.
 * Every list, whether given or loaded, goes through showSessions, which replaces the adapter and,
 * in home-card mode, registers the first session's center geofence. Row actions call the
 * repository with actionCallback, whose success reloads through refreshCallback. singleSession is
 * set once, when the view is created, and still decides how each reloaded answer is trimmed.
 */
package com.cytevik.customer.fitnessmodule.ui.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.events.ClassHeightEvent;
import com.cytevik.customer.fitnessmodule.data.FitnessRepository;
import com.cytevik.customer.fitnessmodule.data.model.BookedSession;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.fitnessmodule.utils.CheckInUtils;
import com.cytevik.customer.geofence.GeofenceManager;
import com.cytevik.jonnylevi.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Booked classes through BookedSessionAdapter: the one session of the home card, a given list,
 * or (with neither) every class the guest has booked. Cancel and self check-in go to the backend,
 * then the list is loaded again.
 */
public class FitnessClassFragment extends BaseFragment implements BookedSessionAdapter.BookedSessionListener {

    /**
     * These Bundle keys are written by the factory and read by onCreateView, so both sides must
     * use the same constants.
     */
    private static final String ARG_SESSION = "booked_session";
    private static final String ARG_SESSIONS = "booked_sessions";

    /**
     * Created in onCreateView and used by showSessions, so showSessions must not run before the
     * view exists.
     */
    private RecyclerView classList;
    /** Home card: after a refresh it shows the first session of the check-in list again. */
    private boolean singleSession;

    public static class FitnessClassFragmentFactory {

        /**
         * selfCheckInEnabled is not kept: each row reads its session's own self check-in setting.
         */
        public static FitnessClassFragment newInstance(BookedSession session, boolean selfCheckInEnabled,
                                                       ArrayList<BookedSession> sessions) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_SESSION, session);
            args.putSerializable(ARG_SESSIONS, sessions);
            FitnessClassFragment fragment = new FitnessClassFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Turns a booked-classes answer into rows. It is shared by the first load and by every reload
     * after a row action.
     */
    private final FitnessRepository.Callback<CheckInResponse> refreshCallback = new FitnessRepository.Callback<CheckInResponse>() {
        @Override
        public void onResult(CheckInResponse data) {
            // The answer can arrive after the fragment has left its activity. requireContext in
            // showSessions would then throw, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            List<BookedSession> sessions;
            if (singleSession) {
                sessions = CheckInUtils.INSTANCE.filterCheckIns(data).getSessions();
                // Home card: the check-in filter picks the sessions and only the first is kept.
                // For example, three filtered sessions become a one-item view of the first.
                if (sessions != null && sessions.size() > 1) {
                    sessions = sessions.subList(0, 1);
                }
            } else {
                // Full list: the center settings are applied to the whole answer. A null answer or
                // a null session list leads to an empty list.
                CheckInResponse response = CheckInUtils.INSTANCE.applyCenterSettings(data);
                sessions = response != null ? response.getSessions() : null;
            }
            // The list is copied into a new ArrayList because showSessions takes an ArrayList and
            // subList returns only a view. A null list becomes an empty one, so the adapter always
            // receives a list.
            showSessions(sessions != null ? new ArrayList<>(sessions) : new ArrayList<BookedSession>());
        }

        @Override
        public void onError(String message) {
            // A toast needs a context, so errors that arrive after the fragment is detached are
            // dropped as well.
            if (isAdded()) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    };

    /** Answers of cancel and check-in: the booked classes are loaded again. */
    private final FitnessRepository.Callback<CheckInResponse> actionCallback = new FitnessRepository.Callback<CheckInResponse>() {
        @Override
        public void onResult(CheckInResponse data) {
            // The action's own answer is not shown. A fresh load replaces the list, so the rows
            // follow the server's state.
            FitnessRepository.loadBookedClasses(refreshCallback);
        }

        @Override
        public void onError(String message) {
            // Errors reuse the refresh path, so the same isAdded check and the same toast apply.
            refreshCallback.onError(message);
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        classList = (RecyclerView) inflater.inflate(R.layout.fragment_fitness_class, container, false);
        classList.setLayoutManager(new LinearLayoutManager(getContext()));
        Bundle args = getArguments();
        BookedSession session = args != null ? (BookedSession) args.getSerializable(ARG_SESSION) : null;
        ArrayList<BookedSession> sessions = args != null ? (ArrayList<BookedSession>) args.getSerializable(ARG_SESSIONS) : null;
        // Home-card mode is on only when a session is given without a list. When both are given,
        // the list wins.
        singleSession = session != null && sessions == null;
        if (sessions != null) {
            showSessions(sessions);
        } else if (session != null) {
            ArrayList<BookedSession> one = new ArrayList<>();
            one.add(session);
            showSessions(one);
        } else {
            // With neither argument, the list stays without an adapter until refreshCallback
            // answers.
            FitnessRepository.loadBookedClasses(refreshCallback);
        }
        return classList;
    }

    private void showSessions(ArrayList<BookedSession> sessions) {
        // A new adapter is built on every call, so rows are rebuilt from the list rather than
        // updated in place. This fragment is the rows' listener.
        classList.setAdapter(new BookedSessionAdapter(requireContext(), sessions, this));
        // Only the first row of the home card is watched, and an empty list registers nothing.
        if (singleSession && !sessions.isEmpty()) {
            watchCenter(sessions.get(0));
        }
    }

    /**
     * The home card's class: while its self check-in is possible (as the row decides), its
     * center's geofence is registered, as SelfCheckInManager does for an appointment; entering
     * it shows the class check-in notification.
     */
    private void watchCenter(BookedSession session) {
        Integer statusId = session.getStatusId();
        // A geofence is made only when all of these hold: the status id is 1, a registration id is
        // present, and canSelfCheckIn accepts the registration status and the session's self
        // check-in setting.
        if (statusId != null && statusId == 1 && session.getRegistrationId() != null
                && CheckInUtils.INSTANCE.canSelfCheckIn(requireContext(), session.getRegistrationStatus(), session.getSelfCheckInSetting())) {
            Intent intent = new Intent();
            // The registration id is narrowed to an int with intValue, and the coordinates are
            // passed as text.
            intent.putExtra("class_registration_id", session.getRegistrationId().intValue());
            intent.putExtra("center_latitude", String.valueOf(session.getGeoLatitude()));
            intent.putExtra("center_longitude", String.valueOf(session.getGeoLongitude()));
            // The application context is handed over, so the geofence gets no reference to this
            // fragment's activity.
            GeofenceManager.getInstance().createGeofence(requireContext().getApplicationContext(), intent);
        }
    }

    @Override
    public void onCancelSession(BookedSession bookedSession, int adapterPosition) {
        // The answer goes to actionCallback, which reloads the list on success and shows a toast
        // on failure.
        FitnessRepository.cancelRegistration(bookedSession, actionCallback);
    }

    @Override
    public void onSelfCheckIn(BookedSession bookedSession, int adapterPosition) {
        // Self check-in takes the same path as cancel: the list is reloaded after success, and a
        // toast is shown on error.
        FitnessRepository.selfCheckIn(bookedSession, actionCallback);
    }

    /** HomeFragment sizes its classes container from this height. */
    @Override
    public void onHeightMeasured(Integer height) {
        // The event is posted on the default EventBus, so every registered ClassHeightEvent
        // subscriber receives the height.
        ClassHeightEvent event = new ClassHeightEvent();
        event.height = height;
        EventBus.getDefault().post(event);
    }
}
