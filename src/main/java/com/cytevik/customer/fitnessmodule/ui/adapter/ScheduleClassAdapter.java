/*
 * Shows a list of scheduled class sessions as rows, one per SessionItem, each with its time,
 * duration, instructor, booking action and an expandable details area. The adapter inflates one
 * row layout for every position and hides a row when its session's visible flag is false.
 * ClassRowViewHolder fills the row from the session at its position and decides the booking button
 * or status label through BookingUtils. Header and close taps flip the session's expanded flag in
 * the shared list and call notifyItemChanged, so the next bind shows or hides the details. Book
 * and cancel taps go to the ClassClickListener, along with the row's position and the adapter's
 * mode.
 */
package com.cytevik.customer.fitnessmodule.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cytevik.customer.ModuleResources.ClassViewIds;
import com.cytevik.customer.fitnessmodule.model.Instructor;
import com.cytevik.customer.fitnessmodule.model.SessionItem;
import com.cytevik.customer.fitnessmodule.ui.base.BaseClassViewHolder;
import com.cytevik.customer.fitnessmodule.utils.BookingUtils;
import com.cytevik.customer.fitnessmodule.utils.extensions.ViewUtils;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.jonnylevi.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for listing scheduled classes
 */

public final class ScheduleClassAdapter extends RecyclerView.Adapter {

	/**
	 * Not used for layout or binding; it is only passed unchanged as the last argument of every
	 * ClassClickListener callback.
	 */
	private final int mode;
	/**
	 * The caller's list reference is kept as given and no copy is made here. Expand taps change
	 * its elements in place. A null list counts as empty in getItemCount, but binding any row
	 * needs a non-null list.
	 */
	private final List<SessionItem> items;
	private final ClassClickListener listener;


	/**
	 * These static accessors let the anonymous click handlers inside the holder read the adapter's
	 * fields at tap time.
	 */
	public static final int getMode(ScheduleClassAdapter adapter) {
		return adapter.mode;
	}

	public static final List getItems(ScheduleClassAdapter adapter) {
		return adapter.items;
	}

	public static final ClassClickListener getListener(ScheduleClassAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because inflateRow only ever creates ClassRowViewHolder instances.
		this.bindRow((BaseClassViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.inflateRow(parent, viewType);
	}

	/**
	 * Only the listener is null-checked. Items may be null, and mode can be any int because it is
	 * only forwarded to callbacks.
	 */
	public ScheduleClassAdapter(int mode, List<SessionItem> items, ClassClickListener sessionItemClickListener) {
		super();
		Intrinsics.checkParameterIsNotNull(sessionItemClickListener, "sessionItemClickListener");
		this.mode = mode;
		this.items = items;
		this.listener = sessionItemClickListener;
	}

	public BaseClassViewHolder inflateRow(ViewGroup parent, int viewType) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// Passing parent with attachToRoot false gives the row the parent's layout params, and
		// lets RecyclerView attach the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_class_row, parent, false);
		// viewType is ignored, which matches getItemViewType returning one constant for every
		// position.
		return new ClassRowViewHolder(view);
	}

	public void bindRow(BaseClassViewHolder holder, int position) {
		Intrinsics.checkParameterIsNotNull(holder, "holder");
		List<SessionItem> sessions = this.items;
		SessionItem session;
		Boolean visible;
		// A null list, a null element or a null visible flag all leave visible null, and the next
		// check then throws.
		if (sessions != null && (session = sessions.get(position)) != null) {
			visible = session.getVisible();
		} else {
			visible = null;
		}
		if (visible == null) {
			Intrinsics.throwNpe();
		}

		// Holders are reused, so both branches reset visibility and size on every bind. A hidden
		// row is set GONE with 0x0 layout params so it takes no space in the list. A visible row
		// gets MATCH_PARENT width and WRAP_CONTENT height back, in case this holder last
		// showed a hidden row.
		if (visible) {
			holder.itemView.setVisibility(View.VISIBLE);
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			holder.itemView.setVisibility(View.GONE);
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
		}

		// Data is bound even for hidden rows, so every holder state is set on each bind whatever
		// its visibility.
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		List<SessionItem> sessions = this.items;
		// With a null list the count is 0, so RecyclerView asks for no rows and bindRow is not
		// reached.
		return sessions != null ? sessions.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position uses the same type, so any holder can be reused for any session.
		return 1;
	}

	/**
	 * An inner class, so its click handlers can reach the adapter's items list and its
	 * notifyItemChanged through the outer instance.
	 */
	public final class ClassRowViewHolder extends BaseClassViewHolder {
		/**
		 * Every view reference is looked up once in the constructor and reused on each bind.
		 */
		private final TextView startTimeText;
		private final TextView instructorText;
		private final TextView nameText;
		private final TextView durationText;
		private final TextView descriptionText;
		private final TextView closeText;
		private final ConstraintLayout headerLayout;
		private final ConstraintLayout expandableLayout;
		private final ImageView avatarImage;
		private final TextView avatarInitials;
		private final ImageView classPhoto;
		private final ImageView subInstructorIcon;
		private final TextView statusText;
		private final TextView bookHeaderText;
		private final TextView counterText;
		private final TextView footerText;
		private final TextView cancelText;
		private final ConstraintLayout buttonLayout;

		@Override
		public void bind(int position) {
			super.bind(position);
			List<SessionItem> sessions = ScheduleClassAdapter.this.items;
			if (sessions == null) {
				Intrinsics.throwNpe();
			}

			SessionItem session = sessions.get(position);
			this.bindSession(session);
			this.bindActions(session);
			// The adapter's list is passed too, so the header and close handlers can look up the
			// current item by position at tap time.
			this.bindClickListeners(session, ScheduleClassAdapter.this.items);
		}


		private void bindSession(SessionItem session) {
			try {
				this.startTimeText.setText(DateUtils.formatTime(session.getStartTime()));

				// The minute count is boxed as a Long to fill the format argument of
				// classes_duration_in_min.
				this.durationText.setText(this.itemView.getContext().getString(R.string.classes_duration_in_min,
						Long.valueOf(DateUtils.getDurationInMinutes(session.getStartTime(), session.getEndTime()))));

				TextView instructorView = this.instructorText;
				BookingUtils bookingUtils = BookingUtils.INSTANCE;
				Instructor instructor = session.getInstructor();
				String instructorName;
				// A missing instructor or a missing name both fall back to the literal
				// "Instructor" before formatting.
				if (instructor == null || (instructorName = instructor.getName()) == null) {
					instructorName = "Instructor";
				}
				instructorView.setText(bookingUtils.formatDisplayName(instructorName));
				// Both avatar views are hidden first, so a reused holder ends up with exactly one
				// of them shown after the branch below.
				ViewUtils.hide(this.avatarImage);
				ViewUtils.hide(this.avatarInitials);

				Instructor photoOwner = session.getInstructor();
				String avatarUrl = null;
				HashMap<String, String> photos;
				String photoUrl;
				if (photoOwner != null && (photos = photoOwner.getPhotos()) != null) {
					// Only the "px100" entry of the photo map is used. With no entry, the initials
					// are shown instead of a picture.
					photoUrl = photos.get("px100");
				} else {
					photoUrl = null;
				}

				if (photoUrl != null) {
					ViewUtils.show(this.avatarImage);
					// Glide centre-crops the image, then clips it to a circle, and shows
					// ic_profile until the load finishes.
					RequestOptions avatarOptions = new RequestOptions().centerCrop().circleCrop()
							.placeholder(R.drawable.ic_profile);
					RequestManager requestManager = Glide.with(this.itemView.getContext());
					Instructor avatarOwner = session.getInstructor();
					if (avatarOwner != null) {
						HashMap<String, String> avatarPhotos = avatarOwner.getPhotos();
						if (avatarPhotos != null) {
							// This reads the same "px100" entry again from the same instructor, so
							// it gives the same URL as photoUrl.
							avatarUrl = avatarPhotos.get("px100");
						}
					}
					requestManager.load(avatarUrl).apply(avatarOptions).into(this.avatarImage);
				} else {
					ViewUtils.show(this.avatarInitials);
					TextView initialsView = this.avatarInitials;
					BookingUtils initialsUtils = BookingUtils.INSTANCE;
					Instructor nameOwner = session.getInstructor();
					String initialsSource;
					if (nameOwner == null || (initialsSource = nameOwner.getName()) == null) {
						// With no name, an empty string goes to getInitials, and its second
						// argument is always null here.
						initialsSource = "";
					}
					initialsView.setText(initialsUtils.getInitials(initialsSource, null));
				}

				this.nameText.setText(session.getName());
				// Each visibility below is set on every bind in both directions, so a recycled
				// holder never keeps the last session's state.
				this.subInstructorIcon.setVisibility(session.isSubstituteInstructor() ? View.VISIBLE : View.GONE);
				// A null showCancel counts as false here, so the cancel text is hidden. The header
				// tap handler throws on a null instead.
				this.cancelText.setVisibility(Boolean.TRUE.equals(session.getShowCancel()) ? View.VISIBLE : View.GONE);
				this.expandableLayout.setVisibility(session.isExpanded() ? View.VISIBLE : View.GONE);
				// The description and photo are only updated when expanded. A collapsed row leaves
				// them untouched because their container is GONE.
				if (session.isExpanded()) {
					if (session.getDescription() != null) {
						this.descriptionText.setVisibility(View.VISIBLE);
						this.descriptionText.setText(session.getDescription());
					} else {
						this.descriptionText.setVisibility(View.GONE);
					}

					String imageUrl = session.getImageUrl();
					boolean isImageMissing;
					// A null or empty URL both hide the photo. The header tap check tests only for
					// null, so an empty URL still lets a row expand.
					if (imageUrl != null && imageUrl.length() != 0) {
						isImageMissing = false;
					} else {
						isImageMissing = true;
					}

					if (!isImageMissing) {
						Context context = this.itemView.getContext();
						CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
						// The spinner is started so it animates as the placeholder until Glide
						// puts the loaded photo in its place.
						progressDrawable.setStrokeWidth(10.0F);
						progressDrawable.setCenterRadius(50.0F);
						progressDrawable.start();
						RequestOptions photoOptions = new RequestOptions()
								.transform(new CenterCrop(), new RoundedCorners(24))
								.placeholder(progressDrawable);
						this.classPhoto.setVisibility(View.VISIBLE);
						Glide.with(this.itemView.getContext()).load(session.getImageUrl())
								.apply(photoOptions).into(this.classPhoto);
					} else {
						this.classPhoto.setVisibility(View.GONE);
					}
				}
			} catch (Throwable error) {
				// rethrow never returns normally, so this throw only ends the path. The original
				// throwable leaves the method unwrapped.
				throw rethrow(error);
			}
		}

		/**
		 * getBookingButtonStatus turns bookability, capacity, free slots, waitlist permission and
		 * registration status into one of three shapes: BUTTON, LABEL or NONE.
		 */
		private void bindActions(SessionItem session) {
			BookingUtils bookingUtils = BookingUtils.INSTANCE;
			Boolean bookable = session.getBookable();
			// A null bookable flag throws before any booking view is touched.
			if (bookable == null) {
				Intrinsics.throwNpe();
			}

			BookingUtils.BookingButtonStatus status = bookingUtils.getBookingButtonStatus(bookable.booleanValue(),
					session.getCapacityStatus(), session.getSlotsLeft(), session.getWaitlistAllowed(),
					session.getRegistrationStatus());
			int capacity;
			if (status.getButtonType() == BookingUtils.ButtonType.BUTTON) {
				this.buttonLayout.setVisibility(View.VISIBLE);
				this.statusText.setVisibility(View.GONE);
				if (status.getButtonAction() == BookingUtils.ButtonAction.BOOK_NOW) {
					TextView headerView = this.bookHeaderText;

					View view = this.itemView;
					Context context = view.getContext();
					String bookNow = context.getResources().getString(R.string.book_now);
					headerView.setText(bookNow);
					this.buttonLayout.setBackgroundTintList(ColorStateList.valueOf(
							ContextCompat.getColor(context, R.color.button_bg_color)));
				} else if (status.getButtonAction() == BookingUtils.ButtonAction.WAITLIST) {
					TextView headerView = this.bookHeaderText;

					View view = this.itemView;
					Context context = view.getContext();
					String addToWaitlist = context.getResources().getString(R.string.add_to_waitlist);
					headerView.setText(addToWaitlist);
					this.buttonLayout.setBackgroundTintList(ColorStateList.valueOf(
							ContextCompat.getColor(context, R.color.black)));
				}

				this.counterText.setVisibility(View.VISIBLE);
				this.footerText.setVisibility(View.VISIBLE);
				// A non-null count is shown as a number, so 3 displays as "3". A null count shows
				// the ten_plus string instead.
				if (status.getButtonCount() != null) {
					TextView counterView = this.counterText;
					String count = String.valueOf(status.getButtonCount());
					counterView.setText(count);
				} else {
					TextView counterView = this.counterText;
					View view = this.itemView;

					Context context = view.getContext();
					String tenPlus = context.getResources().getString(R.string.ten_plus);
					counterView.setText(tenPlus);
				}

				// BOOK_NOW pairs the counter with slots_left. Every other action pairs it with
				// people_ahead.
				if (status.getButtonAction() == BookingUtils.ButtonAction.BOOK_NOW) {
					TextView footerView = this.footerText;

					View view = this.itemView;
					Context context = view.getContext();
					String slotsLeft = context.getResources().getString(R.string.slots_left);
					footerView.setText(slotsLeft);
				} else {
					TextView footerView = this.footerText;

					View view = this.itemView;
					Context context = view.getContext();
					String peopleAhead = context.getResources().getString(R.string.people_ahead);
					footerView.setText(peopleAhead);
				}
			} else if (status.getButtonType() == BookingUtils.ButtonType.LABEL) {
				this.buttonLayout.setVisibility(View.GONE);
				this.statusText.setVisibility(View.VISIBLE);
				// The label is cleared first, so a case that matches no branch below shows an
				// empty label rather than a reused holder's old text.
				this.statusText.setText("");
				// Registration status comes before capacity. The capacity label is only tried when
				// there is no registration status.
				if (session.getRegistrationStatus() != null) {
					TextView statusView = this.statusText;

					BookingUtils labelUtils = BookingUtils.INSTANCE;
					View view = this.itemView;
					Context context = view.getContext();
					Integer registrationStatus = session.getRegistrationStatus();
					if (registrationStatus == null) {
						Intrinsics.throwNpe();
					}

					String label = labelUtils.getStatusText(context, registrationStatus, session.getWaitlistPosition());
					statusView.setText(label);
				} else if (session.getCapacityStatus() != null) {
					Integer capacityStatus = session.getCapacityStatus();
					if (capacityStatus != null) {
						capacity = capacityStatus;
						// Only capacity status 2 sets a capacity label. Any other value leaves the
						// label empty.
						if (capacity == 2) {
							TextView statusView = this.statusText;

							BookingUtils labelUtils = BookingUtils.INSTANCE;
							View view = this.itemView;
							Context context = view.getContext();
							String label = labelUtils.getCapacityLabel(context, session.getCapacityStatus());
							statusView.setText(label);
						}
					}
				}

				// The label tint is applied in every LABEL case, even when the text stayed empty.
				TextView statusView = this.statusText;

				View view = this.itemView;
				statusView.setBackgroundTintList(ColorStateList.valueOf(
						ContextCompat.getColor(view.getContext(), R.color.label_bg_color)));
			} else if (status.getButtonType() == BookingUtils.ButtonType.NONE) {
				this.buttonLayout.setVisibility(View.GONE);
				this.statusText.setVisibility(View.GONE);
			}

		}

		/**
		 * The handlers are set again on every bind, so each one replaces the last and captures
		 * this bind's session.
		 */
		private void bindClickListeners(final SessionItem session, final List<SessionItem> items) {
			this.buttonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					// This passes the session captured at bind, the position at tap time and the
					// adapter's mode.
					getListener(ScheduleClassAdapter.this).onItemClick(session, getAdapterPosition(), getMode(ScheduleClassAdapter.this));
				}
			});
			this.cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					getListener(ScheduleClassAdapter.this).onCancelClick(session, getAdapterPosition(), getMode(ScheduleClassAdapter.this));
				}
			});
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					// This handler reads the item at the position current at tap time, not the
					// session captured at bind. A null showCancel throws here on tap. A row being
					// removed or changed has no position (-1) and ignores the tap.
					if (getAdapterPosition() == RecyclerView.NO_POSITION) {
						return;
					}
					Boolean showCancel = items.get(getAdapterPosition()).getShowCancel();
					if (showCancel == null) {
						Intrinsics.throwNpe();
					}

					// Rows without cancel option, description or image stay collapsed
					if (!showCancel && items.get(getAdapterPosition()).getDescription() == null && items.get(getAdapterPosition()).getImageUrl() == null) {
						// Example: showCancel false, description null and imageUrl null keep the
						// row collapsed. If any one of these differs, each tap flips expanded.
						items.get(getAdapterPosition()).setExpanded(false);
					} else {
						items.get(getAdapterPosition()).setExpanded(!items.get(getAdapterPosition()).isExpanded());
					}

					// The rebind goes through bindSession, which reads isExpanded to show or hide
					// the details area.
					notifyItemChanged(getAdapterPosition());
				}
			});

			// This toggles expanded with no content check. Tapped on an expanded row, it collapses
			// it.
			closeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View it) {
					if (getAdapterPosition() == RecyclerView.NO_POSITION) {
						return;
					}
					items.get(getAdapterPosition()).setExpanded(!items.get(getAdapterPosition()).isExpanded());
					notifyItemChanged(getAdapterPosition());
				}
			});

		}


		@Override
		protected void recycle() {
		}

		// Rethrows checked exceptions without declaring them
		private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

		/**
		 * Every view is looked up once with a non-null check, so a missing id fails when the
		 * holder is created, not during a bind.
		 */
		public ClassRowViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkParameterIsNotNull(itemView, "itemView");
			TextView textView = (TextView)itemView.findViewById(ClassViewIds.txt_class_start_time);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_class_start_time");
			this.startTimeText = textView;
			textView = (TextView)itemView.findViewById(ClassViewIds.txt_instructor_name);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_instructor_name");
			this.instructorText = textView;
			textView = (TextView)itemView.findViewById(ClassViewIds.txt_class_name);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_class_name");
			this.nameText = textView;
			textView = (TextView)itemView.findViewById(ClassViewIds.txt_class_duration);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_class_duration");
			this.durationText = textView;
			textView = (TextView)itemView.findViewById(ClassViewIds.txt_class_description);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_class_description");
			this.descriptionText = textView;
			textView = (TextView)itemView.findViewById(ClassViewIds.txt_ok_close);
			Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.txt_ok_close");
			this.closeText = textView;
			ConstraintLayout layout = (ConstraintLayout)itemView.findViewById(ClassViewIds.layout_header_label);
			Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.layout_header_label");
			this.headerLayout = layout;
			layout = (ConstraintLayout)itemView.findViewById(ClassViewIds.layout_expandable);
			Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.layout_expandable");
			this.expandableLayout = layout;
			layout = (ConstraintLayout)itemView.findViewById(ClassViewIds.imgInsLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.imgInsLayout");
			// The avatar image and initials are looked up inside the imgInsLayout container, not
			// in the whole row.
			AppCompatImageView avatarView = (AppCompatImageView)((View) layout).findViewById(ClassViewIds.imgAvatar);
			Intrinsics.checkExpressionValueIsNotNull(avatarView, "itemView.imgInsLayout.imgAvatar");
			this.avatarImage = (ImageView) avatarView;
			layout = (ConstraintLayout)itemView.findViewById(ClassViewIds.imgInsLayout);
			Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.imgInsLayout");
			TextView label = (TextView)((View) layout).findViewById(ClassViewIds.txtAvatar);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.imgInsLayout.txtAvatar");
			this.avatarInitials = label;
			ImageView image = (ImageView)itemView.findViewById(ClassViewIds.img_class_photo);
			Intrinsics.checkExpressionValueIsNotNull(image, "itemView.img_class_photo");
			this.classPhoto = image;
			image = (ImageView)itemView.findViewById(ClassViewIds.img_sub_instructor_indicator);
			Intrinsics.checkExpressionValueIsNotNull(image, "itemView.img_sub_instructor_indicator");
			this.subInstructorIcon = image;
			label = (TextView)itemView.findViewById(ClassViewIds.txt_registration_status);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.txt_registration_status");
			this.statusText = label;
			label = (TextView)itemView.findViewById(ClassViewIds.txt_book_now_header);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.txt_book_now_header");
			this.bookHeaderText = label;
			label = (TextView)itemView.findViewById(ClassViewIds.txt_book_now_counter);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.txt_book_now_counter");
			this.counterText = label;
			label = (TextView)itemView.findViewById(ClassViewIds.txt_book_now_footer);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.txt_book_now_footer");
			this.footerText = label;
			label = (TextView)itemView.findViewById(ClassViewIds.txt_cancel_button);
			Intrinsics.checkExpressionValueIsNotNull(label, "itemView.txt_cancel_button");
			this.cancelText = label;
			layout = (ConstraintLayout)itemView.findViewById(ClassViewIds.layout_header_button);
			Intrinsics.checkExpressionValueIsNotNull(layout, "itemView.layout_header_button");
			this.buttonLayout = layout;
		}
	}

	/**
	 * Both callbacks get the session captured at bind, the holder's position at tap time and the
	 * adapter's mode.
	 */
	public interface ClassClickListener {
		void onCancelClick(SessionItem session, int adapterPosition, int mode);

		void onItemClick(SessionItem session, int adapterPosition, int mode);
	}
}
