/*
 * Binds booked sessions to row cards in a RecyclerView. Each row gets its date and time, names,
 * instructor avatar, a time-zone label, and a status area that is either plain status text or a
 * self check-in button. A row can expand to show a description and class photo. The expanded state
 * lives as isExpanded on the session objects in the list passed in, and tapping a row flips it and
 * calls notifyItemChanged, so onBindViewHolder alone turns that flag into visibility. Cancel and
 * check-in taps and each row's measured height go to the owner through BookedSessionListener.
 */
package com.cytevik.customer.fitnessmodule.ui.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cytevik.customer.ModuleResources.ClassViewIds
import com.cytevik.customer.fitnessmodule.data.model.BookedSession
import com.cytevik.customer.fitnessmodule.utils.BookingUtils
import com.cytevik.customer.fitnessmodule.utils.CheckInUtils
import com.cytevik.customer.fitnessmodule.utils.extensions.ViewUtils
import com.cytevik.customer.fitnessmodule.utils.extensions.nonEmptyOrNull
import com.cytevik.customer.fitnessmodule.utils.extensions.setTextColorRes
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.DateUtils
import com.cytevik.jonnylevi.R

/**
 * Lists the booked sessions.
 * - Workshops (statusId=3) show the workshop name and the instructor label.
 * - Regular classes hide the workshop name and show the instructor name.
 */
class BookedSessionAdapter(
        val context: Context,
        private val bookedSessions: ArrayList<BookedSession>,
        private val listener: BookedSessionListener
) : RecyclerView.Adapter<BookedSessionAdapter.BookedSessionViewHolder>() {

    /**
     * Carries row events to the adapter's owner.
     */
    interface BookedSessionListener {
        fun onCancelSession(bookedSession: BookedSession, adapterPosition: Int)
        fun onSelfCheckIn(bookedSession: BookedSession, adapterPosition: Int)
        /**
         * This adapter only ever passes a non-null value, once per bind of a row, from the global
         * layout callback at the end of onBindViewHolder.
         */
        fun onHeightMeasured(height: Int?)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is still
     * passed so the layout params are built for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookedSessionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_booked_class_row, parent, false)
        return BookedSessionViewHolder(view)
    }

    /**
     * Holders are recycled, so every view state is set again here from the session. Each branch
     * sets visibility both ways so a previous row's state does not carry over.
     */
    override fun onBindViewHolder(holder: BookedSessionViewHolder, position: Int) {
        val bookedSession = bookedSessions[position]

        // Both strings come from the same startTime parsed with the same input pattern. Only the
        // output pattern differs: "d-MMM" fills the date label and "h:mm a" goes into the duration
        // text, so a 14:30 start reads as 2:30 PM.
        val startDateString =
                DateUtils.formatDate(bookedSession.startTime, "yyyy-M-d'T'HH:mm:ss", "d-MMM")
        val startTimeString =
                DateUtils.formatDate(bookedSession.startTime, "yyyy-M-d'T'HH:mm:ss", "h:mm a")
        val duration =
                DateUtils.getDuration(bookedSession.startTime, bookedSession.endTime)

        holder.startTimeText.text = startDateString

        // --- Workshop vs Regular Class ---
        if (bookedSession.statusId != null && bookedSession.statusId == 3) {
            // WORKSHOP: show workshop name and instructor label, hide instructor name
            ViewUtils.show(holder.workshopNameText)
            holder.workshopNameText.text = bookedSession.workshopName

            // Class name
            holder.classNameText.text = bookedSession.className

            // Instructor name should not show for workshops
            ViewUtils.hide(holder.instructorNameText)

            // Show "Instructor:" label block
            ViewUtils.show(holder.instructorLabelText)
        } else {
            // REGULAR CLASS: hide workshop name
            ViewUtils.hide(holder.workshopNameText)

            // Class name from the status detail
            holder.classNameText.text =
                    BookingUtils.getStatusDetail(bookedSession.statusId, bookedSession.className, bookedSession.workshopName)

            // Instructor visible for regular classes
            ViewUtils.show(holder.instructorNameText)
            // Hide "Instructor:" label block
            ViewUtils.hide(holder.instructorLabelText)
        }

        // Center Name
        holder.centerNameText.text = bookedSession.centerName

        // Instructor:
        holder.instructorLabelText.text =
                BookingUtils.formatDisplayName(bookedSession.instructorName ?: "Instructor")

        // Instructor Name
        holder.instructorNameText.text = holder.instructorLabelText.text

        // Duration
        holder.durationText.text =
                context.getString(R.string.class_start_and_duration, startTimeString, duration)

        // Cancel Option
        holder.cancelText.visibility = if (bookedSession.canCancel) View.VISIBLE else View.GONE

        // Expandable Layout
        holder.expandableLayout.visibility = if (bookedSession.isExpanded) View.VISIBLE else View.GONE

        // UTC label
        // Shown only when an acronym exists for the session's time zone id
        val timeZoneAcronymId = bookedSession.timeZone?.id ?: -1
        // A missing timeZone becomes -1 and is looked up like any other id.
        val timeZoneAcronymIdString = timeZoneAcronymId.toString()
        val timeZoneAcronymString = CheckInUtils.INSTANCE.getTimeZoneAcronym(timeZoneAcronymIdString)
        // A lookup result that nonEmptyOrNull turns into null hides the label. The text is still
        // assigned, so the view always matches the current row.
        val timeZoneAcronym = timeZoneAcronymString.nonEmptyOrNull()
        holder.utcLabelText.visibility = if (timeZoneAcronym != null) View.VISIBLE else View.GONE
        holder.utcLabelText.text = timeZoneAcronym

        holder.durationText.setOnClickListener {
            // The UTC conversion runs only when the duration is tapped, and the !! requires
            // startTimeUtc to be set at that moment.
            val localTime = CheckInUtils.INSTANCE.formatUtcForDisplay(bookedSession.startTimeUtc!!)
            Toast.makeText(context, "Local time : $localTime", Toast.LENGTH_LONG).show()

        }

        // Photos
        if (bookedSession.instructorImageUrls?.get("px100") != null) {

            // instructor image
            ViewUtils.show(holder.avatarImage)
            // The photo path is taken only when the "px100" entry exists; otherwise the avatar
            // shows initials instead.
            ViewUtils.hide(holder.avatarText)

            // circleCrop is applied after centerCrop, and the profile drawable stands in until the
            // image arrives.
            val options = RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(R.drawable.ic_profile) // placeholder resource

            Glide.with(context)
                .load(bookedSession.instructorImageUrls?.get("px100")) // instructor picture link
                .apply(options) // glide object with options
                .into(holder.avatarImage) // target imageView

        } else {
            // instructor name initials
            ViewUtils.hide(holder.avatarImage)
            ViewUtils.show(holder.avatarText)
            // A null instructorName falls back to "Instructor" before initials are taken, matching
            // the fallback used for the instructor label.
            holder.avatarText.text =
                    BookingUtils.getInitials(bookedSession.instructorName ?: "Instructor") // instructor name
        }

        // Each candidate goes through nonEmptyOrNull before the elvis. If description yields null,
        // classDescription is used, and if both yield null the description view is hidden.
        val description: String? =
                bookedSession.description?.nonEmptyOrNull()
                        ?: bookedSession.classDescription?.nonEmptyOrNull() // prefer the session description

        // Description and photo are only updated for expanded rows. A collapsed row hides the
        // whole expandable layout, so older contents there stay out of sight.
        if (bookedSession.isExpanded) {
            if (description != null) {
                holder.descriptionText.visibility = View.VISIBLE
                holder.descriptionText.text = description
            } else {
                holder.descriptionText.visibility = View.GONE
            }

            // photo of class
            val bookedSessionPhoto: Map<String, String>? = bookedSession.classImageUrls
            if (bookedSessionPhoto != null && bookedSessionPhoto.isNotEmpty()) {
                // The animated progress drawable is the class photo's placeholder and is started
                // so it spins while Glide loads.
                val progress = CircularProgressDrawable(context)
                progress.strokeWidth = 10f
                progress.centerRadius = 50f
                progress.start()
                val options = RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(24)) // glide object transformations
                    .placeholder(progress) // progress drawable
                holder.classPhotoImage.visibility = View.VISIBLE
                // The check above only needs a non-empty map, while the load reads the "px400"
                // entry specifically.
                Glide.with(context)
                    .load(bookedSession.classImageUrls!!["px400"]) // photo of class
                    .apply(options) // glide object with options
                    .into(holder.classPhotoImage) // target imageView

            } else {
                holder.classPhotoImage.visibility = View.GONE
            }

        }

        val statusId = bookedSession.statusId

        // The && chain short-circuits, so the CheckInUtils checks run only when statusId is 1. All
        // three must pass for the check-in button to replace the status text.
        if (statusId == 1 &&
            CheckInUtils.INSTANCE.canSelfCheckIn(
                    context,
                    bookedSession.registrationStatus,
                    bookedSession.selfCheckInSetting
            ) &&
            CheckInUtils.INSTANCE.isWithinCheckInWindow(
                    bookedSession.startTime,
                    bookedSession.endTime,
                    bookedSession.checkInWindow
            )
        ) {
            // Show self check in layout
            ViewUtils.hide(holder.statusText)
            ViewUtils.show(holder.selfCheckInLayout)
            // The second argument is true only when the guest custom form flag is on and
            // customFormStatus is "0". A null customFormStatus defaults to "2", giving false.
            val statusInfo =
                    CheckInUtils.INSTANCE.getCheckInStatusInfo(
                            bookedSession.registrationStatus,
                            (AppGlobals.getInstance().featureFlags.enableGuestCustomForm) &&
                                    ((bookedSession.customFormStatus ?: "2") == "0")
                    )
            // Each field is a resource id: icon goes to the image, statusText is the string and
            // textColor is the colour.
            holder.checkInImage.setImageResource(statusInfo.icon)
            holder.checkInStatusText.setText(statusInfo.statusText)
            holder.checkInStatusText.setTextColorRes(statusInfo.textColor)
            // The background is replaced on every bind, so a recycled row never keeps the previous
            // status's drawable.
            holder.selfCheckInLayout.background =
                ContextCompat.getDrawable(
                    context,
                    statusInfo.bgDrawable
                )
        } else {
            // Show status text
            ViewUtils.show(holder.statusText)
            ViewUtils.hide(holder.selfCheckInLayout)
            // Rows without check-in show the registration status text built from the status and
            // its text.
            holder.statusText.text =
                    BookingUtils.getStatusText(context, bookedSession.registrationStatus, bookedSession.registrationStatusText)
        }

        /*Click Handlers */

        holder.cancelText.setOnClickListener {
            // The session is the one captured at bind time, but the position is read at click time
            // with no NO_POSITION check, so the owner may receive -1.
            listener.onCancelSession(
                    bookedSession,
                    holder.adapterPosition
            )
        }

        holder.headerLayout.setOnClickListener {
            // Looks the item up by its position at click time, not by the bound session, so the
            // toggle lands on whatever row now sits there. A row being removed or rebound has no
            // position (-1) and ignores the tap.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val clickedBookedSession = bookedSessions[holder.adapterPosition]
            // Cancellable rows always toggle. Other rows toggle only when they have a description,
            // and without one they are forced collapsed. For example, canCancel false with both
            // descriptions null leaves isExpanded false after any number of taps.
            if (clickedBookedSession.canCancel) {
                clickedBookedSession.isExpanded = !clickedBookedSession.isExpanded
            } else {
                val descText =
                    clickedBookedSession.description?.let { it.nonEmptyOrNull() }
                        ?: clickedBookedSession.classDescription?.let { d -> d.nonEmptyOrNull() }
                if (descText == null) {
                    clickedBookedSession.isExpanded = false
                } else {
                    clickedBookedSession.isExpanded = !clickedBookedSession.isExpanded
                }
            }
            // Rebinding the row is what applies the new isExpanded to the expandable layout.
            notifyItemChanged(holder.adapterPosition)
        }

        holder.okCloseText.setOnClickListener {
            // Same position guard as the header: a tap on a row with no position is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val clickedBookedSession = bookedSessions[holder.adapterPosition]
            // The close text toggles without the header's description rule, so on an expanded row
            // it collapses it.
            clickedBookedSession.isExpanded = !clickedBookedSession.isExpanded
            notifyItemChanged(holder.adapterPosition)
        }

        holder.selfCheckInLayout.setOnClickListener {
            // Like cancel, this passes the bound session with the click-time position, which may
            // be NO_POSITION.
            listener.onSelfCheckIn(bookedSession, holder.adapterPosition)
        }

        // Reports the row height including margins once, after the first layout pass
        holder.rootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This runs after layout, when measuredHeight reflects the bound content rather
                // than zero.
                val height = holder.rootView.measuredHeight

                // The cast requires the card root's parent to use LinearLayout params; any other
                // type throws ClassCastException.
                val params = holder.rootView.layoutParams as LinearLayout.LayoutParams
                // Each margin gets 7 added. For example, height 200 with top and bottom margins of
                // 8 gives 200 + 15 + 15 = 230.
                val heightWithMargins = height + (params.topMargin + 7) + (params.bottomMargin + 7)

                listener.onHeightMeasured(heightWithMargins)

                // Every bind registers a new listener, and each one removes itself after its first
                // callback, so each bind reports once.
                holder.rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun getItemCount(): Int {
        // Reads the shared list directly, so the owner must notify the adapter after adding or
        // removing sessions.
        return bookedSessions.size
    }

    /**
     * Every view is looked up once, when the holder is created. The declared non-null types mean a
     * missing id throws at construction rather than later during binding.
     */
    class BookedSessionViewHolder constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val headerLayout: ConstraintLayout =
                itemView.findViewById(ClassViewIds.layout_header_label)
        val startTimeText: TextView =
                itemView.findViewById(ClassViewIds.txt_class_start_time)

        val workshopNameText: TextView =
                itemView.findViewById(ClassViewIds.txt_workshop_name) // Workshop
        val classNameText: TextView =
                itemView.findViewById(ClassViewIds.txt_class_name) // Class
        val centerNameText: TextView =
                itemView.findViewById(ClassViewIds.txt_center_name)
        /**
         * Bind gives this view and instructorNameText the same formatted name; which one is
         * visible depends on the workshop branch.
         */
        val instructorLabelText: TextView =
                itemView.findViewById(ClassViewIds.txtInstructorName)
        val instructorNameText: TextView =
                itemView.findViewById(ClassViewIds.txt_instructor_name)

        val durationText: TextView =
                itemView.findViewById(ClassViewIds.txt_class_duration)
        val statusText: TextView =
                itemView.findViewById(ClassViewIds.txt_registration_status)

        val avatarImage: ImageView = itemView.findViewById(ClassViewIds.imgAvatar)
        val avatarText: TextView = itemView.findViewById(ClassViewIds.txtAvatar)

        val expandableLayout: ConstraintLayout =
                itemView.findViewById(ClassViewIds.layout_expandable)

        val classPhotoImage: ImageView =
                itemView.findViewById(ClassViewIds.img_class_photo)
        val descriptionText: TextView =
                itemView.findViewById(ClassViewIds.txt_class_description)
        val okCloseText: TextView = itemView.findViewById(ClassViewIds.txt_ok_close)
        val cancelText: TextView = itemView.findViewById(ClassViewIds.txt_cancel_button)

        val selfCheckInLayout: ConstraintLayout =
                itemView.findViewById(ClassViewIds.layoutSelfCheckInButton)
        val checkInImage: ImageView = itemView.findViewById(ClassViewIds.img_check_in)
        val checkInStatusText: TextView =
                itemView.findViewById(ClassViewIds.txt_check_in_status)

        // Time Zone / UTC Indicator
        val utcLabelText: TextView = itemView.findViewById(ClassViewIds.txt_utc_label)

        /**
         * The card root is measured for the height callback, and its layout params are cast to
         * LinearLayout's.
         */
        val rootView: View = itemView.findViewById(ClassViewIds.cardRoot)
    }
}
