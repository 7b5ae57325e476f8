/*
 * Static helpers for the customer screens: dialogs and pixel sizes, person names, therapist price
 * ranges, day bounds for a queue wait-time request, tip totals, service prerequisite checks,
 * package validity text, appointment completion, guest configuration updates, HTML-to-text and
 * card expiry. Price text is built in two steps: getTherapistMinMaxPrices reduces per-therapist
 * prices into a TherapistMinMaxPrices grouped by gender, and formatPriceRange later clamps and
 * renders one group of it. The prerequisite and past-appointment methods each parse the
 * appointment JSON stored in SharedPrefs under "past_appointment_response" and write to shared
 * static fields. collectPrerequisites must fill prerequisiteList before updatePrerequisiteValidity
 * can match anything. The maps these methods return are those static instances, so the next call
 * clears or overwrites what an earlier caller still holds.
 */
package com.cytevik.customer.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsRequest;
import com.cytevik.customer.models.GuestUpdateConfigurationDetailsResponse;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.CheckoutResponseModel;
import com.cytevik.customer.models.appointment.Guest;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.models.appointment.Invoice;
import com.cytevik.customer.models.appointment.InvoiceService;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.Price;
import com.cytevik.customer.models.appointment.RequestedTherapist;
import com.cytevik.customer.models.appointment.Service;
import com.cytevik.customer.models.appointment.ServicePreRequisite;
import com.cytevik.customer.models.appointment.Variant;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.models.enums.AppointmentProgress;
import com.cytevik.customer.models.enums.Gender;
import com.cytevik.customer.models.enums.InvoiceStatus;
import com.cytevik.customer.models.login.GuestEmployee;
import com.cytevik.customer.models.packages.GuestPackageDatesViewModel;
import com.cytevik.customer.models.packages.GuestPackageDetailsViewModel;
import com.cytevik.customer.models.packages.GuestPackageSummaryViewModel;
import com.cytevik.customer.models.payment.PaymentAccount;
import com.cytevik.customer.models.queue.waittime.GetWaitTimeForQueueRequest;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.CmaApplication;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.DialogUtils;
import com.cytevik.customer.utils.GuestConfigurationApi;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Utilities for business logic of Customer App */
public final class CustomerUtils {
  /**
   * Maps a service or variant ID to whether its prerequisite is met. getPastPrerequisiteStatus
   * clears it on each call, recordPrerequisiteValidity and fillPrerequisiteDefaults write to it,
   * and this same instance is handed back to callers.
   */
  private static HashMap<String, Boolean> prerequisiteCheckMap =
      new HashMap(); // prerequisite check for a Service
  /**
   * Set only when the service or variant passed to collectPrerequisites enforces prerequisites.
   * Otherwise collectPrerequisites leaves it null, so updatePrerequisiteValidity matches nothing.
   */
  private static List<? extends ServicePreRequisite> prerequisiteList;
  /**
   * Prerequisite ID to prerequisite object, kept in insertion order: prerequisites met in past
   * appointments come first, in the order they were met, then unmatched ones marked invalid.
   * Cleared at the start of each collectPrerequisites call.
   */
  private static LinkedHashMap<String, ServicePreRequisite> prerequisiteValidMap =
      new LinkedHashMap<>();

  /**
   * Last parsed past-appointment response; each reader parses it again from SharedPrefs instead of
   * reusing this value.
   */
  private static PastAppointmentResponse pastAppointmentResponse;
  /**
   * Raw JSON last read from SharedPrefs, the source of pastAppointmentResponse.
   */
  private static String pastAppointmentJson;

  /**
   * The cast truncates: 10dp at density 2.625 is 26.25, which
   * gives 26.
   */
  public static final int dpToPx(Context context, float dp) {
    // applyDimension multiplies dp by the display density of the context's resources before the
    // cast.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Positive and negative buttons report true or false to the listener, when it is non-null, and
   * then close the dialog; the neutral button neither reports nor closes, because its click
   * handler is replaced once the dialog is shown.
   */
  public static final void showThreeButtonAlert(
      final Context context,
      String message,
      String positiveButtonText,
      String negativeButtonText,
      String neutralButtonText,
      final DialogUtils.AlertDialogListener listener) {
    AlertDialog.Builder alertDialogBuilder;
    // On Lollipop and later the builder uses the dark dialog style; older versions get the default
    // theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      alertDialogBuilder =
          new AlertDialog.Builder(context, R.style.AlertDialogDarkStyle);
    } else {
      alertDialogBuilder = new AlertDialog.Builder(context);
    }

    // Not cancelable, so a back press or an outside touch leaves the dialog open; only the
    // positive and negative buttons close it.
    alertDialogBuilder.setTitle("").setMessage(message).setCancelable(false);
    alertDialogBuilder
        .setPositiveButton(
            (CharSequence) positiveButtonText,
            (DialogInterface.OnClickListener)
                (new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                      listener.onClickDialog(true);
                    }
                    dialog.cancel();
                  }
                }))
        .setNegativeButton(
            (CharSequence) negativeButtonText,
            (DialogInterface.OnClickListener)
                (new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                      listener.onClickDialog(false);
                    }
                    dialog.cancel();
                  }
                }))
        .setNeutralButton(
            (CharSequence) neutralButtonText,
            (DialogInterface.OnClickListener) DismissClickListener.INSTANCE);
    final AlertDialog alertDialog = alertDialogBuilder.create();

    // show() must come before getButton, because an AlertDialog's buttons are created only when
    // the dialog is shown; calling getButton earlier yields null.
    alertDialog.show();

    // the neutral button gets a click listener that does nothing
    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View it) {}
        });
  }

  /**
   * First and last name joined by one space, with no check for empty parts.
   */
  public static final String getGuestFullName(Guest guest) {
    return guest.getFirstName() + " " + guest.getLastName();
  }

  /**
   * Picks the first non-empty of display name and full name, else joins first and last name;
   * TextUtils.isEmpty treats null and "" alike.
   */
  public static final String getTherapistFullName(RequestedTherapist therapist) {
    if (!TextUtils.isEmpty(therapist.getDisplayName())) {
      return therapist.getDisplayName();
    }
    if (!TextUtils.isEmpty(therapist.getFullName())) {
      return therapist.getFullName();
    }
    return therapist.getFirstName() + " " + therapist.getLastName();
  }

  /**
   * Looks the therapist up in the price-range map. A missing entry, a null gender or any gender
   * other than MALE, FEMALE or THIRDGENDER yields Gender.ANY; for example an ID absent from the
   * map gives ANY, so that therapist is counted in the any-therapist group.
   */
  public static final Gender getTherapistGender(
      Context context,
      String therapistId,
      HashMap<String, TherapistPriceRangeData> therapistPriceRangeDataMap) {
      Gender gender = null;
      TherapistPriceRangeData therapistPriceRangeData = therapistPriceRangeDataMap.get(therapistId);
      if (therapistPriceRangeData != null) {
          gender = therapistPriceRangeData.getGender();
      }

      return gender != Gender.MALE && gender != Gender.FEMALE
              && gender != Gender.THIRDGENDER ? Gender.ANY : gender;
  }

  // maximum of the values; values equal to Double.MAX_VALUE are skipped and never become the result
  // unless every value equals it
  public static final Double findMaxDouble(Iterable<Double> values) {
    // Empty input yields null rather than a number.
    Iterator<Double> iterator = values.iterator();
    if (!iterator.hasNext()) {
      return null;
    }

    double prices = ((Number) iterator.next()).doubleValue();
    // A NaN is returned at once, whether it comes first or later, so no maximum is computed past
    // it.
    if (Double.isNaN(prices)) {
      return prices;
    }

    while (iterator.hasNext()) {
      double next = ((Number) iterator.next()).doubleValue();
      if (Double.isNaN(next)) {
        return next;
      }

      // Example: for [MAX_VALUE, 40.0, 60.0] the leading MAX_VALUE is replaced by 40.0, then 60.0
      // beats 40.0, giving 60.0; for [30.0, MAX_VALUE] the MAX_VALUE is skipped and 30.0 stays.
      if (prices < next || prices == Double.MAX_VALUE) {
        if (next != Double.MAX_VALUE) {
          prices = next;
        }
      }
    }

    return prices;
  }

  /**
   * Groups each therapist by getTherapistGender and tracks, per group, a regular min and max and,
   * when member prices are enabled, a member min and max. Third-gender and any-therapist bounds,
   * regular and member, reach the result only through the overall bounds.
   */
  public static final TherapistMinMaxPrices getTherapistMinMaxPrices(
          Context context,
          HashMap<String, TherapistPriceRangeData> therapistPriceRangeDataMap) {
    // Every bound starts null and is set only by a price that passes the checks below.
    Double memberMinAny = null;
    Double femaleMin = null;
    Double femaleMax = null;
    Double maleMin = null;
    Double maleMax = null;
    Double thirdGenderMin = null;
    Double thirdGenderMax = null;
    Double anyTherapistMin = null;
    Double anyTherapistMax = null;
    Double femaleMemberMin = null;
    Double femaleMemberMax = null;
    Double maleMemberMin = null;
    Double maleMemberMax = null;
    Double thirdGenderMemberMin = null;
    Double thirdGenderMemberMax = null;
    Double anyTherapistMemberMin = null;
    Double anyTherapistMemberMax = null;

    for (Map.Entry<String, TherapistPriceRangeData> entry : therapistPriceRangeDataMap.entrySet()) {
      String therapistId = entry.getKey();
      TherapistPriceRangeData therapistPriceRangeData = entry.getValue();
      // Each branch requires a regular price, so an entry with a null price is skipped entirely,
      // member price included.
      Double prices = therapistPriceRangeData.getPrice();
      Double memberPrice = therapistPriceRangeData.getMemberPrice();
      Gender gender = getTherapistGender(context, therapistId, therapistPriceRangeDataMap);
      if (gender == Gender.MALE && prices != null) {
        // The max is compared against 0.0 while still null, so a zero or negative price never
        // becomes a group max, which stays null if no positive price is seen.
        if (prices > ((maleMax != null) ? maleMax.doubleValue() : 0.0)) {
          maleMax = prices;
        }
        // The min is seeded only by a positive price; after that any smaller price, even 0.0,
        // replaces it. Example: prices 0.0, 40.0, 25.0 in that order give min 25.0 and max 40.0;
        // the leading 0.0 is ignored because the min was still null.
        if (maleMin == null && prices > 0.0 || maleMin != null && prices < maleMin) {
          maleMin = prices;
        }

        // The feature flag is read per therapist; member bounds change only when it is on and this
        // therapist has a member price.
        JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
        if (featureFlags.getEnableMemberPrice() && memberPrice != null) {
          // Unlike regular prices, a member price of 0.0 can seed both member bounds, since these
          // comparisons use >= and <=. Example: member prices 0.0 and 35.0 give member min 0.0 and
          // member max 35.0.
          if (maleMemberMin == null && memberPrice >= 0.0 || maleMemberMin != null && memberPrice <= maleMemberMin) {
            maleMemberMin = memberPrice;
          }
          if (memberPrice >= ((maleMemberMax != null) ? maleMemberMax.doubleValue() : 0.0)) {
            maleMemberMax = memberPrice;
          }
        }
      } else if (gender == Gender.FEMALE && prices != null) {
        // The female, third-gender and any-therapist branches repeat the male rules for their own
        // bounds.
        if (prices > ((femaleMax != null) ? femaleMax.doubleValue() : 0.0)) {
          femaleMax = prices;
        }
        if (femaleMin == null && prices > 0.0 || femaleMin != null && prices < femaleMin) {
          femaleMin = prices;
        }

        JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
        if (featureFlags.getEnableMemberPrice() && memberPrice != null) {
          if (femaleMemberMin == null && memberPrice >= 0.0 || femaleMemberMin != null && memberPrice <= femaleMemberMin) {
            femaleMemberMin = memberPrice;
          }
          if (memberPrice >= ((femaleMemberMax != null) ? femaleMemberMax.doubleValue() : 0.0)) {
            femaleMemberMax = memberPrice;
          }
        }
      } else if (gender == Gender.THIRDGENDER && prices != null) {
        if (prices > ((thirdGenderMax != null) ? thirdGenderMax.doubleValue() : 0.0)) {
          thirdGenderMax = prices;
        }
        if (thirdGenderMin == null && prices > 0.0 || thirdGenderMin != null && prices < thirdGenderMin) {
          thirdGenderMin = prices;
        }

        JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
        if (featureFlags.getEnableMemberPrice() && memberPrice != null) {
          if (thirdGenderMemberMin == null && memberPrice >= 0.0 || thirdGenderMemberMin != null && memberPrice <= thirdGenderMemberMin) {
            thirdGenderMemberMin = memberPrice;
          }
          if (memberPrice >= ((thirdGenderMemberMax != null) ? thirdGenderMemberMax.doubleValue() : 0.0)) {
            thirdGenderMemberMax = memberPrice;
          }
        }
      } else if (prices != null) {
        // Reached only for Gender.ANY, the one other value getTherapistGender returns.
        if (prices > ((anyTherapistMax != null) ? anyTherapistMax.doubleValue() : 0.0)) {
          anyTherapistMax = prices;
        }
        if (anyTherapistMin == null && prices > 0.0 || anyTherapistMin != null && prices < anyTherapistMin) {
          anyTherapistMin = prices;
        }

        JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
        if (featureFlags.getEnableMemberPrice() && memberPrice != null) {
          if (anyTherapistMemberMin == null && memberPrice >= 0.0 || anyTherapistMemberMin != null && memberPrice <= anyTherapistMemberMin) {
            anyTherapistMemberMin = memberPrice;
          }
          if (memberPrice >= ((anyTherapistMemberMax != null) ? anyTherapistMemberMax.doubleValue() : 0.0)) {
            anyTherapistMemberMax = memberPrice;
          }
        }
      }
    }

    // Missing group maxes count as 0.0, so maxAny is 0.0 when no group had a positive price.
    // Example: female max 60.0 and male max 45.0 with the other groups empty give [60.0, 45.0,
    // 0.0, 0.0] and maxAny 60.0.
    Double maxCandidate = findMaxDouble(CollectionsKt.listOf(new Double[]{femaleMax != null ? femaleMax.doubleValue() : 0.0, maleMax != null ? maleMax.doubleValue() : 0.0, thirdGenderMax != null ? thirdGenderMax.doubleValue() : 0.0, anyTherapistMax != null ? anyTherapistMax.doubleValue() : 0.0}));
    Double maxAny = maxCandidate != null ? maxCandidate.doubleValue() : 0.0;
    // Missing per-group minimums are passed as Double.MAX_VALUE.
    Double minCandidate = CollectionsKt.minOrNull(CollectionsKt.listOf(new Double[]{femaleMin != null ? femaleMin.doubleValue() : Double.MAX_VALUE, maleMin != null ? maleMin.doubleValue() : Double.MAX_VALUE, thirdGenderMin != null ? thirdGenderMin.doubleValue() : Double.MAX_VALUE, anyTherapistMin != null ? anyTherapistMin.doubleValue() : Double.MAX_VALUE}));
    // minAny stays Double.MAX_VALUE when no therapist had a positive price, the value
    // formatPriceRange checks when deciding whether to show a range. Example: female min 40.0 with
    // the other groups missing gives 40.0.
    Double minAny = minCandidate != null ? minCandidate.doubleValue() : Double.MAX_VALUE;
    JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();

    Double memberMaxAny;
    if (featureFlags.getEnableMemberPrice()) {
      // Missing member maxes are passed as Double.MAX_VALUE. findMaxDouble skips those, so it returns
      // Double.MAX_VALUE only when no group had a member price.
      Double memberMaxCandidate = findMaxDouble(CollectionsKt.listOf(new Double[]{femaleMemberMax != null ? femaleMemberMax.doubleValue() : Double.MAX_VALUE, maleMemberMax != null ? maleMemberMax.doubleValue() : Double.MAX_VALUE, thirdGenderMemberMax != null ? thirdGenderMemberMax.doubleValue() : Double.MAX_VALUE, anyTherapistMemberMax != null ? anyTherapistMemberMax.doubleValue() : Double.MAX_VALUE}));
      memberMaxAny = memberMaxCandidate != null ? memberMaxCandidate.doubleValue() : Double.MAX_VALUE;
      // Missing member mins count as Double.MAX_VALUE, so memberMinAny is MAX_VALUE when no group
      // had a member price.
      Double memberMinCandidate = CollectionsKt.minOrNull(CollectionsKt.listOf(new Double[]{femaleMemberMin != null ? femaleMemberMin.doubleValue() : Double.MAX_VALUE, maleMemberMin != null ? maleMemberMin.doubleValue() : Double.MAX_VALUE, thirdGenderMemberMin != null ? thirdGenderMemberMin.doubleValue() : Double.MAX_VALUE, anyTherapistMemberMin != null ? anyTherapistMemberMin.doubleValue() : Double.MAX_VALUE}));
      memberMinAny = memberMinCandidate != null ? memberMinCandidate.doubleValue() : Double.MAX_VALUE;
    } else {
      // With member prices off, memberMinAny is still null from its declaration, so both overall
      // member bounds are null.
      memberMaxAny = memberMinAny;
    }

    return new TherapistMinMaxPrices(minAny, maxAny, femaleMin, femaleMax, maleMin, maleMax, memberMinAny, memberMaxAny, femaleMemberMin, femaleMemberMax, maleMemberMin, maleMemberMax);
  }

  /**
   * When member prices are enabled, this writes the clamped bounds back into priceRange. The object
   * passed in is changed, not just read.
   */
  public static final String formatPriceRange(TherapistMinMaxPrices priceRange, Gender gender) {
    // FEMALE and MALE use their own bounds; every other gender, THIRDGENDER included, uses the
    // overall bounds.
    if (gender == Gender.FEMALE) {
      JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
      if (featureFlags.getEnableMemberPrice()) {
        // Repeating the call with the same object gives the same result, since the member bounds
        // are unchanged and clamping already clamped values leaves them as they are.
        Pair<Double, Double> range = clampPriceRange(priceRange.getMemberMinFemale(), priceRange.getMemberMaxFemale(), priceRange.getMinFemale(), priceRange.getMaxFemale());
        priceRange.setMinFemale(range.getFirst());
        priceRange.setMaxFemale(range.getSecond());
      }

      // If either bound equals Double.MAX_VALUE, the method falls through and returns "".
      if (!(priceRange.getMaxFemale() != null && priceRange.getMaxFemale() == Double.MAX_VALUE)
          && !(priceRange.getMinFemale() != null && priceRange.getMinFemale() == Double.MAX_VALUE)) {
        // Objects.equals compares the boxed bounds, so min 50.0 with max 50.0 prints one price,
        // while 40.0 and 60.0 fill both placeholders of any_therapist_price_range.
        if (Objects.equals(priceRange.getMaxFemale(), priceRange.getMinFemale())) {
          return AppUtils.getPricewithCurrency(priceRange.getMaxFemale());
        }

        // The same range string resource serves every gender; the two formatted prices are passed
        // to String.format as its varargs.
        String format = CmaApplication.getInstance().getString(R.string.any_therapist_price_range);
        Object[] args = new Object[]{AppUtils.getPricewithCurrency(priceRange.getMinFemale()), AppUtils.getPricewithCurrency(priceRange.getMaxFemale())};
        return String.format(format, Arrays.copyOf(args, args.length));
      }
    } else if (gender == Gender.MALE) {
      JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
      if (featureFlags.getEnableMemberPrice()) {
        Pair<Double, Double> range = clampPriceRange(priceRange.getMemberMinMale(), priceRange.getMemberMaxMale(), priceRange.getMinMale(), priceRange.getMaxMale());
        priceRange.setMinMale(range.getFirst());
        priceRange.setMaxMale(range.getSecond());
      }

      if (!(priceRange.getMaxMale() != null && priceRange.getMaxMale() == Double.MAX_VALUE)
          && !(priceRange.getMinMale() != null && priceRange.getMinMale() == Double.MAX_VALUE)) {
        if (Objects.equals(priceRange.getMaxMale(), priceRange.getMinMale())) {
          return AppUtils.getPricewithCurrency(priceRange.getMaxMale());
        }

        String format = CmaApplication.getInstance().getString(R.string.any_therapist_price_range);
        Object[] args = new Object[]{AppUtils.getPricewithCurrency(priceRange.getMinMale()), AppUtils.getPricewithCurrency(priceRange.getMaxMale())};
        return String.format(format, Arrays.copyOf(args, args.length));
      }
    } else {
      // THIRDGENDER lands here with ANY, so third-gender text shows the overall range.
      JsonDataModel featureFlags = AppGlobals.getInstance().getFeatureFlags();
      if (featureFlags.getEnableMemberPrice()) {
        Pair<Double, Double> range = clampPriceRange(priceRange.getMemberMinAny(), priceRange.getMemberMaxAny(), priceRange.getMinAny(), priceRange.getMaxAny());
        priceRange.setMinAny(range.getFirst());
        priceRange.setMaxAny(range.getSecond());
      }

      if (!(priceRange.getMaxAny() != null && priceRange.getMaxAny() == Double.MAX_VALUE)
          && !(priceRange.getMinAny() != null && priceRange.getMinAny() == Double.MAX_VALUE)) {
        if (Objects.equals(priceRange.getMaxAny(), priceRange.getMinAny())) {
          return AppUtils.getPricewithCurrency(priceRange.getMaxAny());
        }

        String format = CmaApplication.getInstance().getString(R.string.any_therapist_price_range);
        Object[] args = new Object[]{AppUtils.getPricewithCurrency(priceRange.getMinAny()), AppUtils.getPricewithCurrency(priceRange.getMaxAny())};
        return String.format(format, Arrays.copyOf(args, args.length));
      }
    }

    return "";
  }

  // lowers the regular min/max to the member min/max where those are smaller
  public static final Pair<Double, Double> clampPriceRange(Double min, Double max, Double defaultMin, Double defaultMax) {
    // Each bound is lowered only when both its member and regular values exist, and min and max
    // are handled independently. Example: member 30.0 to 50.0 against regular 40.0 to 60.0 gives
    // (30.0, 50.0); member 45.0 to 70.0 against the same gives (40.0, 60.0).
    if (max != null && defaultMax != null) {
      double maxValue = max;
      if (maxValue < defaultMax) {
        defaultMax = maxValue;
      }
    }

    if (min != null && defaultMin != null) {
      double minValue = min;
      if (minValue < defaultMin) {
        defaultMin = minValue;
      }
    }

    // A missing regular min becomes Double.MAX_VALUE and a missing regular max becomes 0.0, which
    // formatPriceRange tests for.
    return new Pair<>(defaultMin != null ? defaultMin.doubleValue() : Double.MAX_VALUE, defaultMax != null ? defaultMax.doubleValue() : 0.0);
  }

  /**
   * Delegates unchanged to getTherapistMinMaxPrices.
   */
  public static final TherapistMinMaxPrices getMinMaxPrices(Context context, HashMap<String, TherapistPriceRangeData> therapistPriceRangeDataMap) {
    return getTherapistMinMaxPrices(context, therapistPriceRangeDataMap);
  }

  /**
   * Delegates to formatPriceRange, so the passed bounds are changed here as well when member
   * prices are on.
   */
  public static final String getPriceRangeText(TherapistMinMaxPrices therapistMinMaxPrices, Gender gender) {
    return formatPriceRange(therapistMinMaxPrices, gender);
  }

  // start of today (00:00:00) as Date
  public static final Date getStartOfToday() {
    // Calendar.getInstance() uses the default time zone; zeroing every field below the day gives
    // exactly midnight at the start of today.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    Date time = calendar.getTime();
    return time;
  }

  // end of today (23:59) as Date
  public static final Date getEndOfToday() {
    Calendar calendar = Calendar.getInstance();
    // Moving to tomorrow first makes the midnight set below the end of today rather than its
    // start.
    calendar.add(Calendar.DATE, 1);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Stepping back one minute gives 23:59:00.000, so times within the last minute of the day fall
    // after this bound.
    calendar.add(Calendar.MINUTE, -1);
    Date time = calendar.getTime();
    return time;
  }

  // WaitTimeForQueueRequest for today
  public static final GetWaitTimeForQueueRequest buildWaitTimeRequest(
      Location location, boolean shouldShowGuestInfo) {
    // The request window runs from midnight to 23:59 today in the device time zone.
    GetWaitTimeForQueueRequest requestModel = new GetWaitTimeForQueueRequest();
    requestModel.setStartTime(getStartOfToday());
    requestModel.setEndTime(getEndOfToday());
    requestModel.setShowGuestInformation(shouldShowGuestInfo);
    // The guest ID is set only when a guest employee is stored in AppGlobals, and coordinates only
    // when a location is given; otherwise those fields keep the request's defaults.
    GuestEmployee guest = AppGlobals.getInstance().getGuestEmployee();
    if (guest != null) {
        requestModel.setGuestId(guest.getId());
    }
    if (location != null) {
      requestModel.setUserGeoLatitude(location.getLatitude());
      requestModel.setUserGeoLongitude(location.getLongitude());
    }
    return requestModel;
  }

  // Search for the guest in the list matching the given ID
  public static final Guest findGuestById(List<? extends Guest> guests, String guestID) {
    // A null ID returns null without scanning; otherwise the first guest whose ID matches ignoring
    // case wins, so "ab12" finds a guest with ID "AB12". The list itself must be non-null.
    if (guestID == null) {
      return null;
    }
    Iterator<? extends Guest> iterator = guests.iterator();
    Guest t;
    do {
      if (!iterator.hasNext()) {
        return null;
      }
      t = iterator.next();
    } while (!StringsKt.equals(guestID, t.getId(), true));
    return t;
  }

  // check if the appointment has TIP eligible services
  public static final boolean hasTipEligibleService(Appointment appointment) {
    // Stops at the first service whose Service has tips enabled; null entries and null Service
    // links are skipped, and an empty list yields false.
    AppointmentService s;
    Iterator<AppointmentService> iterator = appointment.getAppointmentServices().iterator();

    Service service;
    do {
      if (!iterator.hasNext()) {
        return false;
      }

      s = iterator.next();
    } while (s == null || (service = s.getService()) == null || !service.isTipsEnabledForService());

    return true;
  }

  // sum the total sales of services that are TIP eligible
  public static final double sumTipEligibleSales(CheckoutResponseModel checkoutResponse) {
    // Adds the sales amount of each invoice service whose service has tips enabled; a null
    // response, invoice or service list yields 0.0. Example: services with sales 50.0 (tips on)
    // and 20.0 (tips off) total 50.0.
    double tips = 0.0;
    if (checkoutResponse != null) {
      Invoice invoice;
      List<InvoiceService> invoiceServices;
      if (checkoutResponse == null || (invoice = checkoutResponse.getInvoice()) == null
          || (invoiceServices = invoice.getInvoiceServices()) == null) {
        invoiceServices = CollectionsKt.emptyList();
      }
      for (InvoiceService invoiceService : invoiceServices) {
        if (invoiceService != null) {
          AppointmentService appointmentService = invoiceService.getAppointmentService();
          if (appointmentService != null) {
            Price price = appointmentService.getPrice();
            if (price != null) {
              // Entries missing an appointment service, a price or a service are skipped, not
              // counted.
              double sales = price.getSales();
              AppointmentService appointmentService1 = invoiceService.getAppointmentService();
              if (appointmentService1 != null) {
                Service service = appointmentService1.getService();
                if (service != null && service.isTipsEnabledForService()) {
                  tips = tips + sales;
                }
              }
            }
          }
        }
      }
    }
    return tips;
  }

  /**
   * Decides, for the main service or variant, whether a past appointment of that same service is
   * within its validity days, and returns the shared prerequisiteCheckMap keyed by the service or
   * variant ID.
   */
  public static final HashMap<String, Boolean> getPastPrerequisiteStatus(Service mainService, Variant mainVariant) {
    prerequisiteCheckMap.clear();
    boolean pastServiceFound = false;
    // Each call reads and parses the cached response again, so changes to the stored JSON are seen
    // on the next call.
    pastAppointmentJson = SharedPrefs.getString("past_appointment_response", "");
    Gson gson = new Gson();
    String json = pastAppointmentJson;
    pastAppointmentResponse = GsonInstrumentation.fromJson(gson, json, PastAppointmentResponse.class);
    boolean prereqDefaultsFilled = false;

    if (pastAppointmentResponse != null) {
      List<Appointment> pastAppointments = pastAppointmentResponse.getAppointments();
      if (pastAppointments != null) {
        for (Appointment it : pastAppointments) {
          Integer appointmentStatus = it != null ? it.getInvoiceStatus() : null;

          // Only appointments whose invoice status is CLOSED are considered.
          if (appointmentStatus != null && appointmentStatus == InvoiceStatus.CLOSED.getValue()) {
            for (AppointmentService appointmentService : it.getAppointmentServices()) {
              // Set for every service of a closed appointment before matching, so it is always
              // true by the time recordPrerequisiteValidity is called from here.
              pastServiceFound = true;
              Service service = appointmentService.getService();

              String pastAppointmentServiceId = service.getId();
              String pastAppointmentServiceStartTime = appointmentService.getStartTimeInCenter();
              // A past service matches on either the service's or the variant's ID. Each match
              // calls recordPrerequisiteValidity again, so the last matching service in list order
              // decides the stored value; when a service is given, a variant-ID match is still
              // judged by the service's validity days and stored under the service ID.
              if ((mainService != null && Objects.equals(mainService.getId(), pastAppointmentServiceId)) || (mainVariant != null && Objects.equals(mainVariant.getId(), pastAppointmentServiceId))) {
                prerequisiteCheckMap = recordPrerequisiteValidity(mainService, mainVariant, pastAppointmentServiceStartTime, pastServiceFound);
                prereqDefaultsFilled = true;
              }
            }
          }
        }
      }
    }

    // Does nothing when a match was found; otherwise the entry reflects only whether prerequisites
    // are enforced.
    fillPrerequisiteDefaults(prereqDefaultsFilled, mainService, mainVariant);
    return prerequisiteCheckMap;
  }

  /**
   * When no past service matched, each given service or variant ID maps to true if it does not
   * enforce prerequisites and false if it does; with prereqDefaultsFilled true the map is left as
   * it is.
   */
  public static final void fillPrerequisiteDefaults(boolean prereqDefaultsFilled, Service mainService, Variant mainVariant) {
    if (!prereqDefaultsFilled) {
      if (mainService != null) {
        prerequisiteCheckMap.put(mainService.getId(), !mainService.isEnforcePreRequisites());
      }

      if (mainVariant != null) {
        prerequisiteCheckMap.put(mainVariant.getId(), !mainVariant.isEnforcePreRequisites());
      }
    }
  }

  /**
   * Compares the days since the past service started with the main item's validity days, strictly.
   * Example: 10 days with validity 30 stores true; 30 or 45 days store false. When both a service
   * and a variant are given, only the service is judged and written.
   */
  public static final HashMap<String, Boolean> recordPrerequisiteValidity(Service mainService, Variant mainVariant, String pastAppointmentServiceStartTime, boolean pastServiceFound) {
    // A null calendar makes getDaysSince measure against the current date.
    long daysSince = getDaysSince(pastAppointmentServiceStartTime, (Calendar) null);
    boolean pastServiceMain = false;
    boolean validMain = false;
    Boolean validMinor = false;
    if (mainService != null) {
      if ((int) daysSince < mainService.getPreRequisiteValidityDays()) {
        pastServiceMain = true;
      } else {
        pastServiceMain = false;
      }

      validMain = pastServiceMain;
    } else if (mainVariant != null) {
      if ((int) daysSince < mainVariant.getPreRequisiteValidityDays()) {
        pastServiceMain = true;
      } else {
        pastServiceMain = false;
      }
    }

    if (mainService != null) {
      // When the past service is within validity but pastServiceFound is false, validMinor (false)
      // is stored; otherwise the computed validity is.
      if (validMain && !pastServiceFound) {
        prerequisiteCheckMap.put(mainService.getId(), validMinor);
      } else {
        prerequisiteCheckMap.put(mainService.getId(), validMain);
      }
    } else if (mainVariant != null) {
      if (pastServiceMain && !pastServiceFound) {
        prerequisiteCheckMap.put(mainVariant.getId(), validMinor);
      } else {
        prerequisiteCheckMap.put(mainVariant.getId(), pastServiceMain);
      }
    }

    return prerequisiteCheckMap;
  }

  /**
   * Builds the prerequisites of the main service, or of the variant if the service does not
   * enforce them, and marks each valid or not against closed past appointments. The returned map
   * is the shared prerequisiteValidMap.
   */
  public static final LinkedHashMap<String, ServicePreRequisite> collectPrerequisites(Service mainService, Variant mainVariant, Calendar calendar) {
    HashMap<String, Boolean> checkPrerequisiteInPastAppointmentsMap = new HashMap<>();
    checkPrerequisiteInPastAppointmentsMap.clear();
    // Both shared fields are reset so nothing from an earlier call is matched or reported.
    prerequisiteValidMap.clear();
    prerequisiteList = null;

    if (mainService != null && mainService.isEnforcePreRequisites()) {
      List<ServicePreRequisite> servicePrerequisites = mainService.getPrerequisites();
      // sortPrerequisites sorts the service's own list in place, so the service object sees the
      // new order too.
      prerequisiteList = sortPrerequisites(servicePrerequisites);
    } else if (mainVariant != null && mainVariant.isEnforcePreRequisites()) {
      List<ServicePreRequisite> variantPrerequisites = mainVariant.getPrerequisites();
      prerequisiteList = sortPrerequisites(variantPrerequisites);
    }

    boolean pastServiceFound = false;
    pastAppointmentJson = SharedPrefs.getString("past_appointment_response", "");
    Gson gson = new Gson();
    String json = pastAppointmentJson;
    pastAppointmentResponse = GsonInstrumentation.fromJson(gson, json, PastAppointmentResponse.class);
    if (pastAppointmentResponse != null) {
      List<Appointment> pastAppointments = pastAppointmentResponse.getAppointments();
      if (pastAppointments != null) {
        List<Appointment> appointmentList = CollectionsKt.filterNotNull(pastAppointments);
        if (appointmentList != null) {
          for (Appointment appointment : appointmentList) {
            Integer appointmentStatus = appointment != null ? appointment.getInvoiceStatus() : null;
            int closedStatus = InvoiceStatus.CLOSED.getValue();
            // As in getPastPrerequisiteStatus, only CLOSED appointments are checked.
            if (appointmentStatus != null && appointmentStatus == closedStatus) {
              for (AppointmentService it : appointment.getAppointmentServices()) {
                pastServiceFound = true;
                Service service = it.getService();
                String pastAppointmentServiceId = service.getId();
                String pastAppointmentServiceStartTime = it.getStartTimeInCenter();
                // updatePrerequisiteValidity fills both the local seen-map and the shared map, and
                // returns the shared map, so this assignment keeps the same instance.
                prerequisiteValidMap = updatePrerequisiteValidity(pastAppointmentServiceId, checkPrerequisiteInPastAppointmentsMap, pastAppointmentServiceStartTime, pastServiceFound, calendar);
              }
            }
          }
        }
      }
    }

    // Prerequisites of the service and of the variant that no closed appointment matched are added
    // as invalid, after the matched ones. These loops run whether or not the item enforces
    // prerequisites, so a non-enforcing item's prerequisites also appear.
    if (mainService != null) {
      List<ServicePreRequisite> servicePrerequisiteList = mainService.getPrerequisites();
      if (servicePrerequisiteList != null) {
        for (ServicePreRequisite it : servicePrerequisiteList) {
          if (!checkPrerequisiteInPastAppointmentsMap.containsKey(it.getId())) {
            it.setPrerequisiteValid(false);
            prerequisiteValidMap.put(it.getId(), it);
          }
        }
      }
    }

    if (mainVariant != null) {
      List<ServicePreRequisite> servicePrerequisiteList = mainVariant.getPrerequisites();
      if (servicePrerequisiteList != null) {
        for (ServicePreRequisite it : servicePrerequisiteList) {
          if (!checkPrerequisiteInPastAppointmentsMap.containsKey(it.getId())) {
            it.setPrerequisiteValid(false);
            prerequisiteValidMap.put(it.getId(), it);
          }
        }
      }
    }

    return prerequisiteValidMap;
  }

  /**
   * For each prerequisite in prerequisiteList with the past service's ID, records it as seen and
   * marks it valid only when the days since that service are below its validity days and
   * pastServiceFound is true. Example: validity 90 and 30 days gives valid; if a later entry in
   * the appointment list is 120 days old, it is re-evaluated as invalid, since the last match
   * wins.
   */
  public static final LinkedHashMap<String, ServicePreRequisite> updatePrerequisiteValidity(String pastAppointmentServiceId, HashMap<String, Boolean> checkPrerequisiteInPastAppointmentsMap, String pastAppointmentServiceStartTime, boolean pastServiceFound, Calendar calendar) {
    List<? extends ServicePreRequisite> prerequisites = prerequisiteList;
    // With prerequisiteList null, nothing matches and the map comes back unchanged.
    if (prerequisites != null) {
      for (ServicePreRequisite it : prerequisites) {
        if (Objects.equals(it.getId(), pastAppointmentServiceId)) {
          checkPrerequisiteInPastAppointmentsMap.put(it.getId(), true);
          boolean valid = false;
          int daysSince = (int) getDaysSince(pastAppointmentServiceStartTime, calendar);
          Integer validityDays;
          int validityDaysValue;
          // A null validity counts as 0 days.
          if ((validityDays = it.getValidityDays()) != null) {
            validityDaysValue = validityDays;
          } else {
            validityDaysValue = 0;
          }

          if (daysSince < validityDaysValue && pastServiceFound) {
            valid = true;
          } else {
            valid = false;
          }

          it.setPrerequisiteValid(valid);
          prerequisiteValidMap.put(it.getId(), it);
        }
      }
    }

    return prerequisiteValidMap;
  }

  /**
   * Sorts the passed list in place with PrerequisiteComparator and returns that same list.
   */
  public static final List<ServicePreRequisite> sortPrerequisites(List<? extends ServicePreRequisite> prerequisitesSortedList) {
    Collections.sort(prerequisitesSortedList, (Comparator) PrerequisiteComparator.INSTANCE);
    return (List) prerequisitesSortedList;
  }

  /**
   * Both dates are rewritten to "yyyy-MM-dd HH:mm:ss" before DateUtils.getDaysBetween, the current
   * date first and the past start time second. A non-null calendar is used as the current date;
   * otherwise the device's current date string is reformatted.
   */
  public static final long getDaysSince(String pastAppointmentServiceStartTime, Calendar calendar) {
    String currentDate;
    if (calendar != null) {
      currentDate = DateUtils.formatCalendar(calendar, "yyyy-MM-dd HH:mm:ss");
    } else {
      currentDate = DateUtils.formatDate(DateUtils.getCurrentDateString(), "yyyy-M-d'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    // The past start time is read in the "yyyy-M-d'T'HH:mm:ss" form.
    String pastAppointmentServiceStartTimeFormatted = DateUtils.formatDate(pastAppointmentServiceStartTime, "yyyy-M-d'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    return DateUtils.getDaysBetween(currentDate, pastAppointmentServiceStartTimeFormatted);
  }

  // check if the given calendar is one of the no expiry defined years
  public static final boolean isNoExpiryYear(Calendar isNoExpiryYear) {
    // get(1) reads Calendar.YEAR; only 2100 and 2200 count as no-expiry years.
    int year = isNoExpiryYear.get(1);
    return year == 2100 || year == 2200;
  }

  // Get validity/expiry string for the package summary
  public static final String getExpiryString(GuestPackageSummaryViewModel getExpiryString) {
    // Only the value text of getValidityPair is returned; the label is dropped.
    return (String) getValidityPair(getExpiryString.getDate(), getExpiryString.getExpirationDays()).getSecond();
  }

  // get validity/expiry pair for the package details
  public static final Pair<String, String> getExpiryRange(GuestPackageDetailsViewModel getExpiryString) {
    return getValidityPair(getExpiryString.getDate(), getExpiryString.getExpirationDays());
  }

  /**
   * Returns a (label, value) pair. No end date gives validity_label with ""; an end date in a
   * no-expiry year gives validity_label with either the day count followed by
   * packages_validity_days, when expirationDays is positive, or never_expires; any other end date
   * gives validity_till_label with the date in "d MMM, yyyy". Example: a no-expiry end with
   * expirationDays 30 gives "30 " followed by the days text.
   */
  public static final Pair<String, String> getValidityPair(GuestPackageDatesViewModel dates, Integer expirationDays) {
    if ((dates != null ? dates.getEnd() : null) == null) {
      String text = CmaApplication.getInstance().getString(R.string.validity_label);
      return new Pair<>(text, "");
    }

    Calendar calendarObj = Calendar.getInstance();
    calendarObj.setTime(dates != null ? dates.getEnd() : null);
    if (isNoExpiryYear(calendarObj)) {
      // Null or zero expirationDays falls through to never_expires.
      if ((expirationDays != null ? expirationDays.intValue() : 0) > 0) {
        String text = CmaApplication.getInstance().getString(R.string.validity_label);
        String days = String.valueOf(expirationDays) + " " + CmaApplication.getInstance().getApplicationContext().getString(R.string.packages_validity_days);
        return new Pair<>(text, days);
      }
      String text = CmaApplication.getInstance().getString(R.string.validity_label);
      String neverExpires = CmaApplication.getInstance().getApplicationContext().getString(R.string.never_expires);
      return new Pair<>(text, neverExpires);
    }

    String text = CmaApplication.getInstance().getString(R.string.validity_till_label);
    String endDate = DateUtils.getDateStringFromDate(dates != null ? dates.getEnd() : null, "d MMM, yyyy");
    return new Pair<>(text, endDate);
  }

  // get purchased on date string for the package details
  public static final String getPurchasedOnString(GuestPackageDetailsViewModel packageDetails) {
    // "" when the package has no start date, else the start date in "d MMM, yyyy".
    GuestPackageDatesViewModel date = packageDetails.getDate();
    if ((date != null ? date.getStart() : null) == null) {
      return "";
    }
    GuestPackageDatesViewModel date2 = packageDetails.getDate();
    return DateUtils.getDateStringFromDate(date2 != null ? date2.getStart() : null, "d MMM, yyyy");
  }

  // check if a given appointment is completed and/or closed
  public static final boolean isClosedOrCompleted(Appointment appointment) {
    // A CLOSED invoice status settles it; otherwise the answer comes from service progress with
    // add-ons counted.
    Integer invoiceStatus = appointment.getInvoiceStatus();
    if (invoiceStatus != null) {
      int closedStatus = InvoiceStatus.CLOSED.getValue();
      Integer invoiceStatus1 = appointment.getInvoiceStatus();
      if (invoiceStatus1 != null && closedStatus == invoiceStatus1.intValue()) {
        return true;
      }
    }
    return CustomerUtils.isAppointmentMarkedAsCompleted(appointment, true);
  }

  /**
   * True only when at least one counted service is COMPLETED and none is NOT_STARTED or STARTED; a
   * null or other progress is ignored. Example: [COMPLETED, COMPLETED] gives true, [COMPLETED,
   * STARTED] gives false, and a null or empty service list gives false.
   */
  public static final boolean isAppointmentMarkedAsCompleted(Appointment appointment, boolean isAddOnIncluded) {
    if (appointment.getAppointmentServices() != null
        && appointment.getAppointmentServices().size() != 0) {
      boolean notStarted = false;
      boolean started = false;
      boolean completed = false;

      for (AppointmentService apptService : appointment.getAppointmentServices()) {
        // With isAddOnIncluded false, add-on services are skipped, so an appointment whose only
        // completed services are add-ons yields false.
        if (!isAddOnIncluded && Boolean.TRUE.equals(apptService != null ? apptService.getAddOn() : null)) {
          continue;
        }
        Integer progress = apptService.getProgress();
        int value = AppointmentProgress.NOT_STARTED.getValue();
        if (progress != null && progress == value) {
          notStarted = true;
        } else {
          value = AppointmentProgress.STARTED.getValue();
          if (progress != null && progress == value) {
            started = true;
          } else {
            value = AppointmentProgress.COMPLETED.getValue();
            if (progress != null && progress == value) {
              completed = true;
            }
          }
        }
      }

      if (!notStarted && !started && completed) {
        return true;
      }
    }

    return false;
  }

  /**
   * Sends a guest configuration update only when logged in; when not, nothing is sent and
   * guestDetailsListener is not called. Otherwise each path below ends in one listener call: the
   * fetched guest details response, or null on a failure, a null success flag, a missing guest or
   * nothing to send.
   */
  public static final void updateGuestConfiguration(Boolean acceptedTandC, Boolean enableSelfPay, Boolean enableSelfCheckIn, final ApiCallback guestDetailsListener) {
    if (SharedPrefs.getBoolean("is_loggedin", false)) {
      final GuestUpdateConfigurationDetailsRequest updateGuestProfileRequest = new GuestUpdateConfigurationDetailsRequest(null, null, null);

      // Values already held by AppUtils take precedence; the arguments are used only when AppUtils
      // has none. Terms acceptance comes only from its argument.
      if (AppUtils.getSelfPay() != null) {
        updateGuestProfileRequest.setEnableSelfPay(AppUtils.getSelfPay());
      } else if (enableSelfPay != null) {
        updateGuestProfileRequest.setEnableSelfPay(enableSelfPay);
      }

      if (AppUtils.getSelfCheckIn() != null) {
        updateGuestProfileRequest.setEnableSelfCheckIn(AppUtils.getSelfCheckIn());
      } else if (enableSelfCheckIn != null) {
        updateGuestProfileRequest.setEnableSelfCheckIn(enableSelfCheckIn);
      }

      if (acceptedTandC != null) {
        updateGuestProfileRequest.setAcceptedTandC((acceptedTandC));
      }

      // When all three fields are still null, no request goes out and the listener gets null at
      // once.
      if (updateGuestProfileRequest.getAcceptedTandC() != null || updateGuestProfileRequest.getEnableSelfCheckIn() != null || updateGuestProfileRequest.getEnableSelfPay() != null) {
        GuestConfigurationApi.GuestConfigurationCallback updateUser = new GuestConfigurationApi.GuestConfigurationCallback() {
          @Override
          public void onSuccess(GuestUpdateConfigurationDetailsResponse response) {
            if (response.getSuccess() != null) {
              // Only a TRUE flag marks the configuration updated and clears the self-pay and
              // self-check-in maps when they hold the current settings key; a FALSE flag still
              // goes on to fetch guest details.
              if (Boolean.TRUE.equals(response.getSuccess())) {
                AppUtils.setGuestConfigurationUpdated(true);
                if (AppUtils.getSelfPayMap() != null) {
                  HashMap<String, Boolean> selfPayMap = AppUtils.getSelfPayMap();
                  AppGlobals appGlobals = AppGlobals.getInstance();
                  if (selfPayMap.containsKey(appGlobals != null ? appGlobals.getSettingsKey() : null)) {
                    AppUtils.clearSelfPayMap();
                  }
                }

                if (AppUtils.getSelfCheckInMap() != null) {
                  HashMap<String, Boolean> selfCheckInMap = AppUtils.getSelfCheckInMap();
                  AppGlobals appGlobals = AppGlobals.getInstance();
                  if (selfCheckInMap.containsKey(appGlobals != null ? appGlobals.getSettingsKey() : null)) {
                    AppUtils.clearSelfCheckInMap();
                  }
                }
              }

              GuestConfigurationApi.INSTANCE.getGuestDetails(new GuestConfigurationApi.GuestDetailsCallback() {
                @Override
                public void onSuccess(GuestDetailsResponse response) {
                  // The listener is called before the fetched guest is stored in AppGlobals, so
                  // inside the callback AppGlobals still holds the previous guest.
                  if (response.getGuest() != null) {
                    guestDetailsListener.onResponse(response);
                    AppGlobals.getInstance().setGuest(response.getGuest());
                  } else {
                    guestDetailsListener.onResponse(null);
                  }
                }

                @Override
                public void onFailure(Throwable error) {
                  guestDetailsListener.onResponse(null);
                }
              });
            } else {
              // A response without a success flag ends with null and no guest fetch.
              guestDetailsListener.onResponse(null);
            }
          }

          @Override
          public void onFailure(Throwable error) {
            guestDetailsListener.onResponse(null);
          }
        };

        GuestConfigurationApi.INSTANCE.updateGuestConfiguration(updateGuestProfileRequest, updateUser);
      } else {
        guestDetailsListener.onResponse(null);
      }
    }
  }

  /**
   * True when the last past service matching mainService's ID started fewer than validityDays days
   * ago, measured against calendar, or today when it is null. Unlike the prerequisite methods,
   * appointments of every invoice status are checked.
   */
  public static final boolean isPrerequisiteWithinDays(Service mainService, Calendar calendar, int validityDays) {
    // Starting at Integer.MAX_VALUE makes the result false for any validityDays when nothing
    // matches.
    long prerequisiteDays = Integer.MAX_VALUE;
    pastAppointmentJson = SharedPrefs.getString("past_appointment_response", "");
    Gson gson = new Gson();
    String json = pastAppointmentJson;
    pastAppointmentResponse = GsonInstrumentation.fromJson(gson, json, PastAppointmentResponse.class);

    if (pastAppointmentResponse != null) {
      List<Appointment> pastAppointments = pastAppointmentResponse.getAppointments();
      if (pastAppointments != null) {
        List<Appointment> appointmentList = CollectionsKt.filterNotNull(pastAppointments);
        if (appointmentList != null) {
          for (Appointment it : appointmentList) {
            for (AppointmentService s : it.getAppointmentServices()) {
              Service it1 = s.getService();
              String pastAppointmentServiceId = it1.getId();
              String pastAppointmentServiceStartTime = s.getStartTimeInCenter();
              // Later matches overwrite earlier ones, so list order picks the one compared.
              // Example: validity 30 with the last match 12 days ago gives true.
              if (Objects.equals(mainService.getId(), pastAppointmentServiceId)) {
                prerequisiteDays = getDaysSince(pastAppointmentServiceStartTime, calendar);
              }
            }
          }
        }
      }
    }

    return (int) prerequisiteDays < validityDays;
  }

  // get the text string from given html text
  public static final String getTextFromHtml(String text) {
    // Null or empty input is returned unchanged.
    if (TextUtils.isEmpty(text)) {
      return text;
    } else {
      // The first clean keeps only br and p tags with pretty printing on; the second allows no
      // tags and turns pretty printing off, so every tag is removed and the text keeps the
      // whitespace the first pass laid out.
      return Jsoup.clean(Jsoup.clean(text, "", Safelist.none().addTags("br", "p"), new Document.OutputSettings().prettyPrint(true)), "", Safelist.none(), new Document.OutputSettings().prettyPrint(false));
    }
  }

  // check if the given payment account is expired
  public static final boolean isPaymentExpired(PaymentAccount isPaymentExpired) {
    Calendar currentCalendar = DateUtils.getCurrentCalendar();
    Integer expirationYearValue = isPaymentExpired.getExpirationYear();
    // A missing year counts as 0, so a card without an expiration year is treated as expired.
    int expirationYear = expirationYearValue != null ? expirationYearValue : 0;
    if (expirationYear > currentCalendar.get(Calendar.YEAR)) {
      return false;
    } else {
      // In the current year a card stays valid through its expiration month. Example: month 6
      // checked in June gives 6 >= 5 + 1, not expired; in July 6 >= 7 fails, expired. A missing
      // month counts as 0 and so is expired.
      if (expirationYear == currentCalendar.get(Calendar.YEAR)) {
        Integer expirationMonthValue = isPaymentExpired.getExpirationMonth();
        int expirationMonth = expirationMonthValue != null ? expirationMonthValue : 0;

        // expiration_month is 1-based, Calendar.MONTH 0-based.
        if (expirationMonth >= currentCalendar.get(Calendar.MONTH) + 1) {
          return false;
        }
      }
      // Any earlier year is expired.
      return true;
    }
  }

  /**
   * Returns a date in "MMM d, yyyy". With no past service matching service's ID, packageExpiry
   * itself, or "" when it is null; with a match, that service's start plus validityDays, or the
   * later of that and packageExpiry when packageExpiry is non-empty. All appointments are searched
   * regardless of invoice status, and the last match in list order wins.
   */
  public static final String getPastAppointmentDate(Service service, int validityDays, String packageExpiry) {
    boolean pastServiceFound = false;
    // Starts at now, but it only reaches the result after a match has replaced it.
    Date earliestTime = DateUtils.parseDate(DateUtils.getCurrentDateString(), "yyyy-M-d'T'HH:mm:ss");
    pastAppointmentJson = SharedPrefs.getString("past_appointment_response", "");
    Gson gson = new Gson();
    String json = pastAppointmentJson;
    pastAppointmentResponse = GsonInstrumentation.fromJson(gson, json, PastAppointmentResponse.class);

    if (pastAppointmentResponse != null) {
      List<Appointment> pastAppointments = pastAppointmentResponse.getAppointments();
      if (pastAppointments != null) {
        List<Appointment> appointmentList = CollectionsKt.filterNotNull(pastAppointments);
        if (appointmentList != null) {
          for (Appointment next : appointmentList) {
            for (AppointmentService s : next.getAppointmentServices()) {
              Service sr = s.getService();
              String pastAppointmentServiceId = sr.getId();
              String pastAppointmentServiceStartTime = s.getStartTimeInCenter();
              if (Objects.equals(service.getId(), pastAppointmentServiceId)) {
                // DateUtils.addDays shifts the start time by validityDays before parsing, so a
                // service started with validityDays 30 yields the date 30 days after that start.
                earliestTime = DateUtils.parseDate(DateUtils.addDays(pastAppointmentServiceStartTime, validityDays), "yyyy-M-d'T'HH:mm:ss");
                pastServiceFound = true;
              }
            }
          }
        }
      }
    }
    if (pastServiceFound == false) {
      return packageExpiry != null ? packageExpiry : "";
    } else {
      Date minimumTime;
      String startDate;
      if (packageExpiry != null && !TextUtils.isEmpty(packageExpiry)) {
        // packageExpiry is parsed as "MMM d, yyyy"; the later date is formatted to
        // "yyyy-M-d'T'HH:mm:ss" and back, so the result has the same form as packageExpiry.
        minimumTime = laterDate(earliestTime, DateUtils.parseDate(packageExpiry, "MMM d, yyyy"));
        String earliestTime1 = DateUtils.getDateStringFromDate(minimumTime, "yyyy-M-d'T'HH:mm:ss");
        startDate = DateUtils.formatDate(earliestTime1, "yyyy-M-d'T'HH:mm:ss", "MMM d, yyyy");
        return startDate;
      } else {
        // With no package expiry, the shifted start date alone is returned.
        minimumTime = earliestTime;
        startDate = DateUtils.getDateStringFromDate(minimumTime, "yyyy-M-d'T'HH:mm:ss");
        String it = DateUtils.formatDate(startDate, "yyyy-M-d'T'HH:mm:ss", "MMM d, yyyy");
        return it;
      }
    }
  }

  // the later of the two dates; the second one when they are equal or the first is null
  public static final Date laterDate(Date minimumTime, Date startDate) {
    // When only the second date is null the first is returned, and when both are null the result
    // is null.
    return minimumTime == null || startDate != null && !minimumTime.after(startDate) ? startDate : minimumTime;
  }
}
