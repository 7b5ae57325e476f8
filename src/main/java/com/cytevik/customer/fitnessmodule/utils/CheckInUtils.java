/*
 * Decides which booked fitness sessions can be self checked in, and how their check-in status is
 * shown. filterCheckIns is the main path. It first calls applyCenterSettings, which copies each
 * session's center location, time zone and check-in rules onto the session. It then keeps sessions
 * inside their time window whose status is allowed, and sorts them by start time with
 * CheckInComparator. canSelfCheckIn and isCheckInLocked combine app-wide flags from AppUtils with
 * the location-services state. The date helpers parse and reformat UTC strings, and checked
 * exceptions from parsing are rethrown unchecked through sneakyThrow.
 */
package com.cytevik.customer.fitnessmodule.utils;

import android.app.Activity;
import android.content.Context;

import com.cytevik.customer.fitnessmodule.data.CheckInSettings;
import com.cytevik.customer.fitnessmodule.data.model.BookedSession;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.models.appointment.Center;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.customer.utils.TimeZoneUtils;
import com.cytevik.jonnylevi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CheckInUtils {
    /**
     * Shared instance for callers; the constructor is private.
     */
    public static final CheckInUtils INSTANCE;
    /**
     * Minutes before a session's start when check-in opens, used when the session gives no window
     * of its own.
     */
    private static int defaultCheckInWindow = 30;
    private static final int MINUTES_PER_HOUR = 60;

    private CheckInUtils() {
    }

    static {
        INSTANCE = new CheckInUtils();
        defaultCheckInWindow = 30;
    }

    /**
     * True only when the fitness module is on, the app-wide self check-in setting is exactly true,
     * location services are on, selfCheckInEnabled is exactly true, and status is 0 or 3. A null
     * flag or a null status therefore gives false.
     */
    public final boolean canSelfCheckIn(Context context, Integer status, Boolean selfCheckInEnabled) {
        boolean fitnessModuleEnabled = AppUtils.isFitnessModuleEnabled() && Intrinsics.areEqual(AppUtils.getSelfCheckInSetting(), true);
        boolean locationEnabled = AppUtils.isLocationServicesEnabled(context);

        return fitnessModuleEnabled && locationEnabled && Intrinsics.areEqual(selfCheckInEnabled, true)
                && CollectionsKt.contains(CollectionsKt.listOf(0, 3), status);
    }

    /**
     * A null startTime throws NullPointerException. Trace with window 30 and a 60-minute duration:
     * offset 20 passes because 30 > 20, and offset 30 fails. Offset -10 passes because -10 > -60,
     * and offset -60 fails. A null window falls back to defaultCheckInWindow.
     */
    public final boolean isWithinCheckInWindow(String startTime, String endTime, Integer window) {
        try {
            FitnessLabels fitnessLabels = FitnessLabels.INSTANCE;
            if (startTime == null) {
                Intrinsics.throwNpe();
            }

            int minutesToStart = (int) fitnessLabels.getOffsetMinutes(startTime);
            long duration = DateUtils.getDurationInMinutes(startTime, endTime);
            int checkInWindow = window != null ? window.intValue() : defaultCheckInWindow;

            // Open from the check-in window before the start until the session is over.
            return minutesToStart >= 0 && checkInWindow > minutesToStart || minutesToStart <= 0 && minutesToStart > -duration;
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller as the original exception,
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Locked only when the fitness module is on, the session is not completed, and either the self
     * check-in setting is not exactly true or location services are off. With the module off,
     * nothing is locked.
     */
    public final boolean isCheckInLocked(Activity activity, boolean completed) {
        return AppUtils.isFitnessModuleEnabled() && !completed && (!Intrinsics.areEqual(AppUtils.getSelfCheckInSetting(), true) || !AppUtils.isLocationServicesEnabled(activity));
    }

    /**
     * Parses in UTC, then formats the same instant with the same pattern in the device's default
     * zone. For example, 10:00:00 UTC comes back as 15:30:00 on a device in a UTC+5:30 zone. Month
     * and day are written without leading zeros. Input that does not match the pattern throws
     * ParseException through sneakyThrow.
     */
    public final String convertUtcToLocal(String dateTimeUTCStr) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d\'T\'HH:mm:ss", Locale.ENGLISH);
            // One formatter is reused. Its zone must be UTC while parsing and the device zone
            // before formatting, so swapping these steps would change the result.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(dateTimeUTCStr);
            df.setTimeZone(TimeZone.getDefault());
            if (date != null) {
                dateTimeUTCStr = df.format(date);
            }

            return dateTimeUTCStr;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The local string is produced in exactly the pattern given here as the input format, then
     * rewritten as weekday, day, short month, year and 12-hour time with AM/PM.
     */
    public final String formatUtcForDisplay(String dateTimeUTCStr) {
        String localDateTime = convertUtcToLocal(dateTimeUTCStr);
        return DateUtils.formatDate(localDateTime, "yyyy-M-d\'T\'HH:mm:ss", "EEEE, d MMM, yyyy h:mm a");
    }

    /**
     * timeZoneId must be a decimal integer string, or Integer.parseInt throws
     * NumberFormatException. The saved time_zone preference reads "-1" when it is absent.
     */
    public final String getTimeZoneAcronym(String timeZoneId) {
        String checkInTimeZone = SharedPrefs.getString("time_zone", "-1");
        String timeZoneAcronym = TimeZoneUtils.getAcronym(Integer.parseInt(timeZoneId));
        // No acronym is shown when the zone is the saved one.
        if (Intrinsics.areEqual(timeZoneAcronym, checkInTimeZone)) {
            timeZoneAcronym = "";
        }

        return timeZoneAcronym;
    }

    /**
     * Status 3 always gets the checked-in text, color and icons, whatever the waiver flag says.
     * Any other status gets the waiver-form style when a waiver is required, and otherwise the
     * check-in style.
     */
    public final CheckInStatusViewInfo getCheckInStatusInfo(int status, boolean waiverRequired) {
        return (status == 3 ? new CheckInStatusViewInfo(status, R.string.signedin, R.color.fm_text_checked_in, R.drawable.ic_checked_in, R.drawable.checked_in_bg)
                : (waiverRequired ? new CheckInStatusViewInfo(status, R.string.waiver_form, R.color.fm_text_check_in, R.drawable.ic_form_sign, R.drawable.check_in_bg)
                : new CheckInStatusViewInfo(status, R.string.signin, R.color.fm_text_check_in, R.drawable.ic_check_in, R.drawable.check_in_bg)));
    }

    /**
     * Changes each session in place and returns the same response object. A null response or a
     * null session list comes back untouched. Each session takes the first center whose id equals
     * its center id, found by a linear search for every session.
     */
    public final CheckInResponse applyCenterSettings(CheckInResponse response) {
        if (response != null) {
            List<BookedSession> sessions = response.getSessions();
            if (sessions != null) {
                Iterator sessionIterator = ((Iterable) sessions).iterator();

                while (sessionIterator.hasNext()) {
                    Object match = null;
                    BookedSession session = (BookedSession) sessionIterator.next();
                    List<Center> centers = response.getCenters();
                    Center center = null;
                    if (centers != null) {
                        Iterator centerIterator = ((Iterable) centers).iterator();

                        while (centerIterator.hasNext()) {
                            Object element = centerIterator.next();
                            Center candidate = (Center) element;
                            if (Intrinsics.areEqual(candidate.getId(), session.getCenterId())) {
                                match = element;
                                break;
                            }
                        }

                        center = (Center) match;
                    }

                    // A session without a matching center keeps its own location, zone and flags,
                    // but its radius becomes 100. A center radius of 0 or below is also replaced,
                    // so -5 becomes 100 while 250 stays 250.
                    int radius = 100;
                    if (center != null) {
                        session.setGeoLatitude(center.getGeoLatitude());
                        session.setGeoLongitude(center.getGeoLongitude());
                        session.setTimeZone(center.getTimeZone());
                        session.setAllowSelfCheckinBefore(center.getAllowSelfCheckinBefore());
                        radius = center.getAllowSelfCheckinWithinRadius();
                        session.setSelfCheckInEnabled(center.isSelfCheckInEnable());
                    }

                    session.setCheckInRadius(radius > 0 ? radius : 100);
                    // A missing check-in mode becomes "2"; an existing mode is kept.
                    String checkInMode = session.getCheckInMode();
                    if (checkInMode == null) {
                        checkInMode = "2";
                    }

                    session.setCheckInMode(checkInMode);
                }
            }
        }

        return response;
    }

    /**
     * Always returns a new CheckInResponse. The sessions of the input are still changed in place
     * by applyCenterSettings. When the input or its sessions are null, the session list is null;
     * when the input itself is null, the other fields become null, false, 0 and null.
     */
    public final CheckInResponse filterCheckIns(CheckInResponse response) {
        CheckInResponse checkInResponse = applyCenterSettings(response);
        List filteredSessions = null;
        CheckInSettings checkInSettings = null;
        List<BookedSession> sessions = null;
        if (checkInResponse != null && (sessions = checkInResponse.getSessions()) != null) {
            Iterable sessionIterable = (Iterable) sessions;
            Collection matching = (Collection) (new ArrayList());
            Iterator sessionIterator = sessionIterable.iterator();

            // Keeps sessions inside their check-in window whose status is not 1, 6 or 9.
            while (sessionIterator.hasNext()) {
                Object element = sessionIterator.next();
                BookedSession it = (BookedSession) element;
                // A null status is not in the excluded list, so such a session is kept if it is
                // inside its window. A session with a null start time throws and aborts the whole
                // filter.
                boolean keep = INSTANCE.isWithinCheckInWindow(it.getStartTime(), it.getEndTime(), it.getCheckInWindow()) && !CollectionsKt.listOf(1, 6, 9).contains(it.getStatus());

                if (keep) {
                    matching.add(element);
                }
            }

            // sortedWith builds a new list with a stable sort, so sessions with equal start times
            // keep their input order.
            filteredSessions = CollectionsKt.sortedWith((Iterable) (List) matching, (Comparator) (new CheckInComparator()));
        }

        CheckInResponse filterResponse = checkInResponse;
        List<Center> centers = filterResponse != null ? filterResponse.getCenters() : null;
        boolean isSelfCheckInEnabled = filterResponse != null ? filterResponse.isSelfCheckInEnabled() : false;
        int errorCode = filterResponse != null ? filterResponse.getErrorCode() : 0;
        checkInSettings = filterResponse != null ? filterResponse.getCheckInSettings() : null;
        return new CheckInResponse(filteredSessions, centers, isSelfCheckInEnabled, errorCode, checkInSettings);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the original exception is
        // thrown unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Groups the resource ids for one status display: a string, a color and two drawables.
     * Equality covers all five ints, so results built from the same status and waiver flag are
     * equal.
     */
    public static final class CheckInStatusViewInfo {
        private int status;
        private int statusText;
        private int textColor;
        private int icon;
        private int bgDrawable;

        public CheckInStatusViewInfo(int status, int statusText, int textColor, int icon, int bgDrawable) {
            this.status = status;
            this.statusText = statusText;
            this.textColor = textColor;
            this.icon = icon;
            this.bgDrawable = bgDrawable;
        }

        public final int getStatusText() {
            return this.statusText;
        }

        public final int getTextColor() {
            return this.textColor;
        }

        public final int getIcon() {
            return this.icon;
        }

        public final int getBgDrawable() {
            return this.bgDrawable;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof CheckInStatusViewInfo) {
                    CheckInUtils.CheckInStatusViewInfo other = (CheckInUtils.CheckInStatusViewInfo) o;
                    if (this.status == other.status && this.statusText == other.statusText && this.textColor == other.textColor && this.icon == other.icon && this.bgDrawable == other.bgDrawable) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // Folds the same five fields that equals compares, using multiplier 31 in declaration
            // order.
            return ((((this.status * 31 + this.statusText) * 31 + this.textColor) * 31 + this.icon) * 31) + this.bgDrawable;
        }

        @Override
        public String toString() {
            return "CheckInStatusViewInfo(status=" + this.status + ", statusText=" + this.statusText + ", textColor=" + this.textColor + ", icon=" + this.icon + ", bgDrawable=" + this.bgDrawable + ")";
        }
    }
}
