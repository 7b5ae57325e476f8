/*
 * Either lists a class or workshop schedule itself, or hosts FitnessClassFragment; the choice is
 * made once in onCreate from an intent extra. In schedule mode, loading, booking and cancelling
 * all go through FitnessRepository with the same callback. That callback hides the loader and
 * swaps in a new ScheduleClassAdapter built from the returned list. The mode set in onCreate is
 * the value every such adapter receives.
 */
package com.cytevik.customer.fitnessmodule.ui.fitnesshome;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.fitnessmodule.data.FitnessRepository;
import com.cytevik.customer.fitnessmodule.model.SessionItem;
import com.cytevik.customer.fitnessmodule.ui.adapter.ScheduleClassAdapter;
import com.cytevik.customer.fitnessmodule.ui.booking.FitnessClassFragment;
import com.cytevik.jonnylevi.R;

import java.util.List;

/**
 * Fitness screen. With extra "is_from fitness" = "class_fragment" or "workshop_fragment" it lists
 * that schedule; without it, it shows the guest's booked classes.
 */
public class FitnessHomeActivity extends BaseActivity implements ScheduleClassAdapter.ClassClickListener {

    /**
     * Intent extra key, including its space; callers must use exactly this text.
     */
    private static final String EXTRA_IS_FROM = "is_from fitness";
    private static final int MODE_CLASS = 0;
    private static final int MODE_WORKSHOP = 1;

    private RecyclerView scheduleList;
    private String scheduleType;
    /**
     * Set only in schedule mode; otherwise it keeps the int default 0, which equals MODE_CLASS.
     */
    private int mode;

    /** Answers of load, book and cancel all show the schedule they return. */
    private final FitnessRepository.Callback<List<SessionItem>> scheduleCallback =
            new FitnessRepository.Callback<List<SessionItem>>() {
                @Override
                public void onResult(List<SessionItem> data) {
                    showLoader(false);
                    // A fresh adapter replaces the old one, so the list shows exactly the returned
                    // schedule, together with the current mode.
                    scheduleList.setAdapter(new ScheduleClassAdapter(mode, data, FitnessHomeActivity.this));
                }

                @Override
                public void onError(String message) {
                    showLoader(false);
                    showError(true, message, false);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_home);
        String isFrom = getIntent().getStringExtra(EXTRA_IS_FROM);
        if ("class_fragment".equals(isFrom) || "workshop_fragment".equals(isFrom)) {
            // For example, "workshop_fragment" gives MODE_WORKSHOP and the schedule type
            // "workshop", which is passed to loadSchedule.
            mode = "class_fragment".equals(isFrom) ? MODE_CLASS : MODE_WORKSHOP;
            scheduleType = mode == MODE_CLASS ? "class" : "workshop";
            scheduleList = findViewById(R.id.fitness_schedule_list);
            scheduleList.setLayoutManager(new LinearLayoutManager(this));
            scheduleList.setVisibility(View.VISIBLE);
            // The loader stays up until scheduleCallback answers, whether with a result or an
            // error.
            showLoader(true);
            FitnessRepository.loadSchedule(scheduleType, scheduleCallback);
        } else if (savedInstanceState == null) {
            // The fragment is added only on a first creation. After recreation the fragment
            // manager restores it, and adding it again would stack a second copy. Null arguments
            // make it load every booked class.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fitness_home_container,
                            FitnessClassFragment.FitnessClassFragmentFactory.newInstance(null, false, null))
                    .commit();
        }
    }

    /** The booking button: books, or joins the waitlist when the class is full. */
    @Override
    public void onItemClick(SessionItem session, int adapterPosition, int mode) {
        showLoader(true);
        // Uses the same callback as the load, so the list shown is the schedule the repository
        // returns after booking.
        FitnessRepository.book(session, scheduleCallback);
    }

    @Override
    public void onCancelClick(SessionItem session, int adapterPosition, int mode) {
        showLoader(true);
        // Cancel follows the same path: the loader turns on, then the returned schedule replaces
        // the list.
        FitnessRepository.cancelBooking(session, scheduleCallback);
    }
}
