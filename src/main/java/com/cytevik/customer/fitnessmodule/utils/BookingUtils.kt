/*
 * Holds stateless helpers for the booking screens: they turn numeric status and capacity codes
 * into localized text, format HHmm times and user names, and decide which booking button a class
 * shows. Two methods read a center saved as JSON under "saved_center", publish it through
 * AppGlobals, and write its empty-name flag and coordinates back to SharedPrefs. Code that reads
 * those keys depends on one of those two methods having run first.
 */
package com.cytevik.customer.fitnessmodule.utils

import android.content.Context
import com.google.gson.Gson
import com.cytevik.customer.models.center.CenterNew
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.SharedPrefs
import com.cytevik.jonnylevi.R
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

object BookingUtils {

    /**
     * Codes 0 to 9 each map to one string resource, and any other code, including null, yields an
     * empty string. For code 4 the position is appended, so position 3 gives the waitlisted text
     * followed by ": 3".
     */
    fun getStatusText(context: Context, status: Int?, waitlistPosition: Int?): String {
        return when (status) {
            0 -> context.resources.getString(R.string.registered)
            1 -> context.resources.getString(R.string.cancelled)
            2 -> context.resources.getString(R.string.no_show)
            3 -> context.resources.getString(R.string.signedin)
            4 -> context.resources.getString(R.string.waitlisted) + (waitlistPosition?.let { ": $it" } ?: "")
            5 -> context.resources.getString(R.string.substituted)
            6 -> context.resources.getString(R.string.classcancelled)
            7 -> context.resources.getString(R.string.closed)
            8 -> context.resources.getString(R.string.enrolled)
            9 -> context.resources.getString(R.string.rejected)
            else -> ""
        }
    }

    fun getCapacityLabel(context: Context, capacity: Int?): String {
        // Only capacity code 2 produces the full label, and null or any other value gives an empty
        // string.
        return if (capacity == 2) context.resources.getString(R.string.full) else ""
    }

    // Time is given as HHmm, possibly without leading zeros
    fun formatTime(time: String): String {
        // Padding restores the dropped leading zeros so the first two characters are hours, so
        // "930" becomes "0930" and then "09:30 AM". Non-numeric parts throw NumberFormatException,
        // and hours above 23 or minutes above 59 make LocalTime.of throw.
        val paddedTime = time.padStart(4, '0')
        val outputFormat = DateTimeFormatter.ofPattern("hh:mm a")
        return LocalTime.of(paddedTime.take(2).toInt(), paddedTime.takeLast(2).toInt())
            .format(outputFormat)
            .uppercase()
    }

    /**
     * Returns false when nothing is saved; otherwise it parses, publishes and stores the center,
     * then reports whether Gson produced an object.
     */
    fun cacheCenter(): Boolean {
        val center = SharedPrefs.getString("saved_center", "")
        if (center.isBlank()) return false

        val centerObj = Gson().fromJson(center, CenterNew::class.java)
        AppGlobals.getInstance().setSelectedCenter(centerObj)
        // This is true only when the name is exactly empty, and a null center or null name stores
        // false.
        SharedPrefs.putBoolean("address_text", centerObj?.name == "")
        SharedPrefs.putDouble("latitude", centerObj?.location?.lattitude ?: 0.0)
        SharedPrefs.putDouble("longitude", centerObj?.location?.longitude ?: 0.0)
        return centerObj != null
    }

    /**
     * Performs the same restore steps as cacheCenter, but hands back a fresh CenterNew when
     * nothing is saved.
     */
    fun getSavedCenter(): CenterNew {
        val center = SharedPrefs.getString("saved_center", "")
        if (center.isBlank()) return CenterNew()

        val centerObj = Gson().fromJson(center, CenterNew::class.java)
        AppGlobals.getInstance().setSelectedCenter(centerObj)
        SharedPrefs.putBoolean("address_text", centerObj?.name == "")
        SharedPrefs.putDouble("latitude", centerObj?.location?.lattitude ?: 0.0)
        SharedPrefs.putDouble("longitude", centerObj?.location?.longitude ?: 0.0)
        return centerObj
    }

    /**
     * Keeps the first word plus the initial of the last word, so "jane mary doe" becomes "Jane
     * D."; a single word such as "sam" becomes "Sam.".
     */
    fun formatDisplayName(userName: String): String {
        val nameParts = userName.split(" ")
        return if (nameParts.size == 1) {
            "${nameParts[0]}.".capitalizeFirst()
        } else {
            "${nameParts[0]} ${nameParts[nameParts.size - 1].take(1).uppercase()}.".capitalizeFirst()
        }
    }

    private fun String.capitalizeFirst(): String {
        return if (isNotEmpty() && this[0].isLowerCase()) {
            this[0].uppercase() + substring(1)
        } else {
            this
        }
    }

    /**
     * A non-empty last name supplies the second letter; otherwise the first and last words of
     * fName are used, so "ann lee" gives "AL".
     */
    fun getInitials(fName: String, lName: String? = null): String {
        return if (!lName.isNullOrEmpty()) {
            fName.take(1) + lName.take(1)
        } else {
            val nameParts = fName.split(" ")
            if (nameParts.size > 1) nameParts.first().take(1) + nameParts.last().take(1) else fName.take(1)
        }.uppercase(Locale.getDefault())
    }

    enum class ButtonType {
        BUTTON, LABEL, NONE
    }

    enum class ButtonAction {
        BOOK_NOW, WAITLIST, NONE
    }

    data class BookingButtonStatus(
        val buttonType: ButtonType = ButtonType.NONE,
        val buttonAction: ButtonAction,
        val buttonCount: Int? = null
    )

    /**
     * For an open class, a null spotsLeft gives booking without a count, 0 gives the waitlist
     * button with waitListCapacity, and 5 gives BOOK_NOW with count 5. A negative value shows
     * nothing.
     */
    fun getBookingButtonStatus(
        isOpen: Boolean,
        capacityStatus: Int?,
        spotsLeft: Int?,
        waitListCapacity: Int?,
        registrationStatus: Int?
    ): BookingButtonStatus {
        return if (isOpen) {
            when {
                spotsLeft == null -> BookingButtonStatus(ButtonType.BUTTON, ButtonAction.BOOK_NOW)
                spotsLeft == 0 -> BookingButtonStatus(ButtonType.BUTTON, ButtonAction.WAITLIST, waitListCapacity)
                spotsLeft > 0 -> BookingButtonStatus(ButtonType.BUTTON, ButtonAction.BOOK_NOW, spotsLeft)
                else -> BookingButtonStatus(ButtonType.NONE, ButtonAction.NONE)
            }
        } else {
            // A closed class shows a label only if registrationStatus is set or capacityStatus is 2.
            if (registrationStatus != null || capacityStatus == 2) {
                BookingButtonStatus(ButtonType.LABEL, ButtonAction.NONE)
            } else {
                BookingButtonStatus(ButtonType.NONE, ButtonAction.NONE)
            }
        }
    }

    fun getStatusDetail(status: Int?, statusReason: String?, displayStatus: String?): String {
        // Only status 3 with both texts present combines them, giving "displayStatus: reason";
        // otherwise the reason wins, then the display status, then an empty string.
        return if (status == 3 && !displayStatus.isNullOrEmpty() && statusReason != null) {
            "$displayStatus: $statusReason"
        } else {
            statusReason ?: displayStatus ?: ""
        }
    }
}
