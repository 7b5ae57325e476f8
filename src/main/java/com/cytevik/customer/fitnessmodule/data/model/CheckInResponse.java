/*
 * Holds the booked-classes answer that getBookedClasses, cancelRegistration and selfCheckIn all
 * return: the sessions, the centers they belong to, a response-wide self check-in flag, an error
 * code and the check-in settings. Gson fills it through the no-argument constructor, and the other
 * constructor builds one in code.
 */
package com.cytevik.customer.fitnessmodule.data.model;

import com.cytevik.customer.fitnessmodule.data.CheckInSettings;
import com.cytevik.customer.models.appointment.Center;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The guest's booked sessions with their centers.
 */
public class CheckInResponse {
    @SerializedName("sessions")
    @Expose
    private List<BookedSession> sessions;
    @SerializedName("centers")
    @Expose
    private List<Center> centers;
    /**
     * Primitive, so it is false when the key is absent or null; errorCode below likewise reads 0.
     */
    @SerializedName("self_check_in_enabled")
    @Expose
    private boolean selfCheckInEnabled;
    @SerializedName("error_code")
    @Expose
    private int errorCode;
    @SerializedName("check_in_settings")
    @Expose
    private CheckInSettings checkInSettings;

    public CheckInResponse() {
    }

    public CheckInResponse(List<BookedSession> sessions, List<Center> centers, boolean selfCheckInEnabled, int errorCode,
                           CheckInSettings checkInSettings) {
        this.sessions = sessions;
        this.centers = centers;
        this.selfCheckInEnabled = selfCheckInEnabled;
        this.errorCode = errorCode;
        this.checkInSettings = checkInSettings;
    }

    /**
     * Returns the parsed list itself, or null when sessions is missing.
     */
    public List<BookedSession> getSessions() {
        return sessions;
    }

    public List<Center> getCenters() {
        return centers;
    }

    public boolean isSelfCheckInEnabled() {
        return selfCheckInEnabled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public CheckInSettings getCheckInSettings() {
        return checkInSettings;
    }
}
