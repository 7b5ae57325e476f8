/*
 * Hosts a two-page ViewPager tied to a TabLayout. The adapter creates each tab's fragment when the
 * pager asks for it. The activity passes the fragments' loading reports to its own loader through
 * showLoading.
 */
package com.cytevik.customer.screen.appointmentbooked;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cytevik.customer.common.AppointmentHostListener;
import com.cytevik.customer.common.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.cytevik.jonnylevi.R;

/**
 * The appointments screen: an Upcoming tab (the list mode of UpcomingAppointmentFragment) and a
 * Past tab. Both fragments report loading through AppointmentHostListener.
 */
public class AppointmentBookedActivity extends BaseActivity implements AppointmentHostListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_booked);
        ViewPager viewPager = findViewById(R.id.appointment_viewpager);
        TabLayout tabLayout = findViewById(R.id.appointment_tabs);
        viewPager.setAdapter(new AppointmentPagerAdapter(getSupportFragmentManager()));
        // Must follow setAdapter, because the tabs take their count and titles from the adapter's
        // getCount and getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showLoading(boolean isLoading) {
        showLoader(isLoading);
    }

    private class AppointmentPagerAdapter extends FragmentPagerAdapter {

        AppointmentPagerAdapter(FragmentManager fm) {
            // Only the visible page is moved to resumed; the other page stays started. Work done
            // in a fragment's onResume therefore runs only for the tab on screen.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // These fixed arguments give the upcoming fragment its list mode. Any position
                // other than 0 falls through to the past tab.
                return UpcomingAppointmentFragment.newInstance(false, false, null, "", "");
            }
            return PastAppointmentFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, which both handle only 0 and
            // everything else.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_upcoming : R.string.tab_past);
        }
    }
}
