/*
 * Builds the home screen: the upcoming appointment and class cards, the quick book pager, the
 * service catalog list, and the announcement, gift card and classes banners. onCreateView binds
 * the views, registers with EventBus and creates a HomePresenterImpl. It then reads notification
 * arguments and either loads the organisation catalog or refreshes content straight away. The
 * presenter answers through the HomeContract.HomeView callbacks such as onOrgCatalogLoaded,
 * onPastAppointmentsLoaded and onQuickBookLoaded, and each callback fills or hides one section.
 * Most state is shared through the AppGlobals singleton, SharedPrefs and static AppFlags fields,
 * which this fragment both reads and writes. EventBus events from other screens trigger reloads or
 * resize containers, and onDestroyView undoes the registration and pending handler work.
 */
package com.cytevik.customer.screen.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.cytevik.customer.events.CardHeightEvent;
import com.cytevik.customer.events.CenterChangedEvent;
import com.cytevik.customer.events.ClassHeightEvent;
import com.cytevik.customer.events.OrgSettingsEvent;
import com.cytevik.customer.events.PresenterReloadEvent;
import com.cytevik.customer.events.ProfileUpdatedEvent;
import com.cytevik.customer.events.QuickBookEvent;
import com.cytevik.customer.events.RefreshEvent;
import com.cytevik.customer.common.ActivityListener;
import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.common.CatalogCache;
import com.cytevik.customer.fitnessmodule.data.model.BookedSession;
import com.cytevik.customer.fitnessmodule.data.model.CheckInResponse;
import com.cytevik.customer.fitnessmodule.ui.booking.FitnessClassFragment;
import com.cytevik.customer.fitnessmodule.ui.fitnesshome.FitnessHomeActivity;
import com.cytevik.customer.fitnessmodule.utils.CheckInUtils;
import com.cytevik.customer.fitnessmodule.utils.DebugLogger;
import com.cytevik.customer.fitnessmodule.utils.FitnessLabels;
import com.cytevik.customer.helpers.ApiCallback;
import com.cytevik.customer.helpers.CustomerUtils;
import com.cytevik.customer.models.AppUpdateRespose;
import com.cytevik.customer.models.addon.MandatoryAddon;
import com.cytevik.customer.models.appointment.AnnouncementBanner;
import com.cytevik.customer.models.appointment.Appointment;
import com.cytevik.customer.models.appointment.AppointmentService;
import com.cytevik.customer.models.appointment.CatalogServiceCategoryResponse;
import com.cytevik.customer.models.appointment.Category;
import com.cytevik.customer.models.appointment.GuestDetailsResponse;
import com.cytevik.customer.models.appointment.InvoiceService;
import com.cytevik.customer.models.appointment.PastAppointmentResponse;
import com.cytevik.customer.models.appointment.QuickbookAppointmentResponse;
import com.cytevik.customer.models.appointment.ServiceCatDetails;
import com.cytevik.customer.models.appointment.ServicePreRequisite;
import com.cytevik.customer.models.appointment.UpcomingAppointmentResponse;
import com.cytevik.customer.models.appointment.Variant;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.models.center.CenterResponseModel;
import com.cytevik.customer.models.login.LoginResponseModel;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.models.payment.Authorization;
import com.cytevik.customer.models.payment.AuthorizationResponseModel;
import com.cytevik.customer.models.payment.AutoPayGetResponse;
import com.cytevik.customer.models.payment.GetUserPaymentAccountsResponse;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;
import com.cytevik.customer.screen.appointmentbooked.UpcomingAppointmentFragment;
import com.cytevik.customer.screen.center.CenterPickerActivity;
import com.cytevik.customer.screen.checkout.CheckoutActivity;
import com.cytevik.customer.screen.feedback.FeedbackActivity;
import com.cytevik.customer.screen.giftcard.GiftCardActivity;
import com.cytevik.customer.screen.help.CytevikGoActivity;
import com.cytevik.customer.screen.home.adapter.CatalogServiceAdapter;
import com.cytevik.customer.screen.home.adapter.InvoicePagerAdapter;
import com.cytevik.customer.screen.location.LocationPermissionActivity;
import com.cytevik.customer.screen.login.SocialLoginActivity;
import com.cytevik.customer.screen.selfcheckin.SelfCheckinActivity;
import com.cytevik.customer.screen.service.ServiceSelectionActivity;
import com.cytevik.customer.screen.tips.PaymentTipsActivity;
import com.cytevik.customer.utils.AnalyticsEvents;
import com.cytevik.customer.utils.AnalyticsTracker;
import com.cytevik.customer.utils.AppConfig;
import com.cytevik.customer.utils.AppFlags;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.CacheUtils;
import com.cytevik.customer.utils.CrashLogs;
import com.cytevik.customer.utils.DateUtils;
import com.cytevik.customer.utils.DialogUtils;
import com.cytevik.customer.utils.FeedbackPolicy;
import com.cytevik.customer.utils.ImageLoader;
import com.cytevik.customer.utils.ImageUrlBuilder;
import com.cytevik.customer.utils.LabelFormatter;
import com.cytevik.customer.utils.Navigator;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen fragment that acts as the presenter's view. Its page-change, Google API connection,
 * tab and setPresenter callbacks have empty bodies, so only click, category-click and HomeView
 * callbacks do any work.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TabLayout.OnTabSelectedListener, HomeContract.HomeView, CatalogServiceAdapter.CategoryClickListener {

    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. It starts at 5 and is overwritten twice by
     * filterQuickBookInvoices: once with the invoice count before prerequisite filtering and once
     * with the count after it.
     */
    public static int invoiceCount = 5;
    @BindView(R.id.homescreen_quick_book_service_txt)
    TextView homeScreenQuickBookServiceTxt;
    @BindView(R.id.homescreen_upcomingappt_txt)
    TextView homeScreenUpcomingAptTxt;

    @BindView(R.id.homescreen_upcomingappt_show_all)
    TextView homeScreenUpcomingAptShowAll;

    @BindView(R.id.homescreen_gc_ll)
    LinearLayout homeScreenGiftCardLl;

    @BindView(R.id.homescreen_upcoming_container)
    FrameLayout homeScreenUpcomingContainer;

    @BindView(R.id.homescreen_login_btn)
    Button btnMembershipLogin;

    @BindView(R.id.homescreen_upcoming_ll)
    LinearLayout homeScreenUpcomingLl;

    @BindView(R.id.homescreen_quick_book_ll)
    LinearLayout homeScreenQuickBookLl;

    @BindView(R.id.homescreen_upcoming_classes_container)
    FrameLayout homeScreenUpcomingClassesContainer;

    @BindView(R.id.homescreen_classes_ll)
    LinearLayout classeScreencontainer;

    @BindView(R.id.classes_screen_cardview)
    CardView classesScreenCardview;

    @BindView(R.id.homescreen_upcoming_classes_txt)
    TextView homeScreenUpcomingClassesTxt;

    @BindView(R.id.homescreen_upcoming_classes_show_all)
    TextView homeScreenUpcomingClassesShowAll;

    @BindView(R.id.homescreen_upcoming_classes_ll)
    LinearLayout homeScreenUpcomingClassesLl;

    @BindView(R.id.quick_book_tagline)
    TextView quickBookTagLine;

    /**
     * Created in onCreateView and again by refreshAllData if it is still null. Detached in
     * onDestroyView, so presenter callbacks that arrive after that point are not expected here.
     */
    private HomeContract.HomePresenter presenter;
    private ActivityListener activityListener;
    /**
     * Both listeners and activityListener are the host activity itself, cast in onAttach. A host
     * that does not implement all three interfaces fails with ClassCastException on attach.
     */
    private HomeListeners.CenterNameListener centerNameListener;
    private HomeListeners.ShowAllListener showAllListener;

    /**
     * Null until showCatalogServices accepts a response with categories. onCategoryClick passes it
     * as an extra, so a tap before the catalog loads sends null.
     */
    private CatalogServiceCategoryResponse catalogResponse;
    /**
     * Set only by onUpcomingLoaded, not by the ongoing-appointment path. The direction and call
     * clicks read its first appointment.
     */
    private UpcomingAppointmentResponse upcomingResponse;
    /**
     * Main-thread handler that owns the two demo reminder runnables. It is recreated on each
     * scheduleCheckinReminders call and cleared in onDestroyView.
     */
    private Handler handler;
    private Runnable directionRunnable;
    private Runnable checkinRunnable;
    private BottomSheetDialog autoPayDismissSheet;

    /**
     * Set from the first upcoming appointment in showUpcomingAppointments. Together with
     * upcomingInvoiceId, it is read by the test-mode checkout button. Both stay null until an
     * upcoming appointment is shown.
     */
    private String upcomingAppointmentGroupId;

    @BindView(R.id.homepage_viewpager)
    ViewPager homeScreenViewPager;

    @BindView(R.id.homepage_viewpager_layout)
    RelativeLayout homeScreenViewPagerLyt;

    @BindView(R.id.homescreen_progress)
    ProgressBar homeScreenProgress;

    private InvoicePagerAdapter invoicePagerAdapter;

    @BindView(R.id.rl_membership)
    RelativeLayout rlMembershipLogin;

    private String upcomingInvoiceId;

    /**
     * Values from the arguments bundle, filled by extractArgs. They decide whether
     * processNotifications shows a banner dialog, opens the tip screen or shows a plain message.
     */
    private boolean isFromTipNotification;

    private String appointmentGroupId;

    private String centerId;

    private String invoiceId;

    private String notificationDateAndTime;

    private String notificationMessage;

    private boolean isShowTipFromNotification;

    @BindView(R.id.tv_google_pay_testmode)
    TextView googlePayTest;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * First element of the last past-appointment response. checkFeedbackPrompt and
     * showFeedbackDialog read it.
     */
    private Appointment lastPastAppointment;

    /**
     * Copied from the center of the ongoing or upcoming appointment. It feeds
     * isSelfCheckInAvailable, which sizes the upcoming card, and is passed to
     * FitnessClassFragment.
     */
    private boolean selfCheckInEnabled;
    /** Set at sign-in: quick book loads once the past visits its prerequisite filter reads are stored. */
    private boolean quickBookAfterPastVisits;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Values from a banner-notification launch. The title falls back to campaignName when it is
     * empty.
     */
    private boolean isFromBannerNotification;

    private String bannerTitleArg;

    private String bannerMessageArg;

    private String campaignName;

    @BindView(R.id.rl_announcement_banner)
    RelativeLayout bannerLayout;

    @BindView(R.id.iv_banner_icon)
    ImageView bannerInfoIcon;

    @BindView(R.id.tv_banner_subheader)
    TextView bannerInfoText;

    @BindView(R.id.tv_banner_title)
    TextView bannerTitle;

    @BindView(R.id.tv_banner_subheader_message)
    TextView bannerMessage;

    @BindView(R.id.recyclerview_services)
    RecyclerView recyclerViewServices;

    @BindView(R.id.quick_book_framelayout)
    FrameLayout quickBookFrameLayout;

    @BindView(R.id.home_page_gift_card_logo_card_view)
    CardView GcCardView;

    @BindView(R.id.classes_logo_card_view)
    CardView workshopScreenCardview;

    @BindView(R.id.homescreen_workshop_ll)
    LinearLayout workshopScreencontainer;

    @BindView(R.id.iv_gift_card_logo)
    ImageView ivGiftCard;

    @BindView(R.id.iv_classes_logo)
    ImageView ivClasses;

    @BindView(R.id.iv_workshop_logo)
    ImageView ivWorkshop;

    /**
     * Holds the most recent tooltip so that its button and the delayed dismiss runnable can close
     * it.
     */
    private PopupWindow toolTipPopup;

    /**
     * This icon lives in the activity toolbar, not in this fragment's layout. It is looked up
     * through getActivity() in onCreateView, before updateZGoIcon first uses it.
     */
    private ImageView zGoIcon;

    /**
     * Remaining attempts for checkOrgSettingsErrors. It counts down on each pass that finds
     * missing settings and returns to 3 when a pass finds none, when onCreateView runs, or when
     * the critical-error dialog is confirmed.
     */
    private int orgCallRetries = 3;

    /**
     * One-element arrays, so the anonymous runnables can increment them. Because they are fields,
     * the counts survive repeated scheduleCheckinReminders calls on the same instance. The first
     * run of each runnable brings its count to 1 and navigates; a second scheduling from a later
     * onResume brings it to 2 and does nothing.
     */
    final int[] demoDirectionRuns = {0};
    final int[] demoCheckinRuns = {0};
    private BottomSheetDialog autoPayOutstandingSheet;
    /**
     * Set in onAuthorizationsLoaded just before showAutoPayOutstandingSheet is called. The sheet
     * and its pay button read the due amount and invoice id from this field.
     */
    private Authorization autoPayAuthorization;

    /**
     * The bundle becomes the fragment arguments, which extractArgs reads back in onCreateView.
     */
    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.centerNameListener = (HomeListeners.CenterNameListener) context;
        this.showAllListener = (HomeListeners.ShowAllListener) context;
        activityListener = (ActivityListener) context;
    }

    /**
     * The order of steps matters. The toolbar icon must be found before updateZGoIcon runs, and
     * views must be bound before any of them is touched. The saved login must be restored before
     * refreshHomeContent decides what to load. The retry budget is reset after the first load
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Lookup through the activity; this needs the fragment to be attached to a host whose
        // layout contains the toolbar icon.
        zGoIcon = getActivity().findViewById(R.id.toolbar_z_go_icon);
        View rootView = inflater.inflate(R.layout.fragment_homescreen, container, false);
        ButterKnife.bind(this, rootView);
        // Matched by the unregister call in onDestroyView. The @Subscribe methods below receive
        // events only while the view exists.
        EventBus.getDefault().register(this);

        presenter = new HomePresenterImpl(this);
        DebugLogger.INSTANCE.log(HomeFragment.class.getSimpleName(), "onCreateView()");

        extractArgs();
        getFusedLocationInstance();
        processNotifications();
        loadSavedLoginData();

        // Without a cached organisation catalog, content loading is deferred to
        // onOrgCatalogLoaded. With one, content refreshes now and the app version check runs;
        // checkAppVersion is called only on this branch.
        if (AppGlobals.getInstance().getOrgCatalog() == null) {
            presenter.loadOrgCatalog();
        } else {
            refreshHomeContent();
            presenter.checkAppVersion();
        }
        orgCallRetries = 3;

        updateCenterHeader();
        checkGuestConfiguration();
        updateZGoIcon();

        setClickListeners();
        setupViews();

        // Records a home-view analytics event of type "default" on every view creation.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", "default");
        AnalyticsTracker.track(AnalyticsEvents.HomeEvents.VIEWED, properties);
        return rootView;
    }

    /**
     * The client is used later by requestLocationForGiftCard. It stays null when no activity is
     * attached.
     */
    private void getFusedLocationInstance() {
        if (getActivity() != null) {
            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }
    }

    /**
     * Copies each notification value from the arguments into a field. The missing-bundle case
     * leaves every field at its default: false or null.
     */
    private void extractArgs() {
        Bundle args = this.getArguments();

        if (args != null) {
            this.isFromBannerNotification = args.getBoolean("is_from_banner_notification");
            this.bannerTitleArg = args.getString("banner_title");
            this.bannerMessageArg = args.getString("banner_message");
            this.campaignName = args.getString("campaign_name");
            this.isFromTipNotification = args.getBoolean("is_from_tip_notification", false);
            this.appointmentGroupId = args.getString("appointment_group_id");
            this.centerId = args.getString("center_id");
            this.invoiceId = args.getString("invoice_id");
            this.notificationDateAndTime = args.getString("notification_date_and_time");
            this.notificationMessage = args.getString("notification_message");
            this.isShowTipFromNotification = args.getBoolean("is_show_tip_from_notification", false);
        }
    }

    /**
     * A banner notification shows a dialog titled with the banner title, or with the campaign name
     * when that title is empty.
     */
    private void processNotifications() {
        if (this.isFromBannerNotification) {
            DialogUtils.showDialog(TextUtils.isEmpty(this.bannerTitleArg) ? this.campaignName : bannerTitleArg,
                    bannerMessageArg, getContext(), "notification");
        }
        if (this.isFromTipNotification) {
            // The flag is cleared in the arguments bundle itself. extractArgs re-reads that bundle
            // when the view is recreated, so the tip dialog does not reappear.
            Bundle args = this.getArguments();
            args.putBoolean("is_from_tip_notification", false);
            handleNotificationDialog();
        }
    }

    /**
     * For a tip notification with a timestamp, the day difference between that timestamp and now
     * picks the outcome. A difference of 0 or 1 opens PaymentTipsActivity with the ids from the
     * notification. A difference of 2 or more shows the expiry message built from the brand name
     * and the appointment label. Without a timestamp, nothing is shown. Other notifications show
     * their message text when it is non-empty.
     */
    private void handleNotificationDialog() {
        if (this.isShowTipFromNotification) {
            String timeStampFormat = "yyyy-M-d'T'HH:mm:ss";
            // The current time is reformatted to the pattern that DateUtils.getDaysBetween
            // receives alongside the notification timestamp.
            String currentTime = DateUtils.formatDate(DateUtils.getCurrentDateString(), timeStampFormat, "yyyy-MM-dd HH:mm:ss");
            if (!TextUtils.isEmpty(this.notificationDateAndTime)) {
                long diff = DateUtils.getDaysBetween(this.notificationDateAndTime, currentTime);
                if (diff < 2) {
                    Intent intent = new Intent(getActivity(), PaymentTipsActivity.class);
                    intent.putExtra("appointment_group_id", appointmentGroupId);
                    intent.putExtra("center_id", centerId);
                    intent.putExtra("invoice_id", invoiceId);
                    intent.putExtra("is_from_tip_notification", true);
                    startActivity(intent);
                } else {
                    DialogUtils.showMessage(getContext(), "",
                            String.format(getString(R.string.auto_pay_expiry), LabelFormatter.getBrandName(), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));

                }
            }
        } else {
            if (!TextUtils.isEmpty(this.notificationMessage)) {
                DialogUtils.showMessage(getContext(), "", this.notificationMessage);
            }
        }
    }

    /**
     * Applies feature-flag text and visibility to the static parts of the screen, wires
     * pull-to-refresh and loads the banner images.
     */
    private void setupViews() {
        quickBookTagLine.setText(AppGlobals.getInstance().getFeatureFlags().getQuickbookTagline());
        homeScreenUpcomingAptShowAll.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        homeScreenUpcomingClassesShowAll.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The membership login row appears only when member pricing is enabled and the user is not
        // logged in. refreshAllData applies the same rule written in its negated form.
        rlMembershipLogin.setVisibility(AppGlobals.getInstance().getFeatureFlags().getEnableMemberPrice() && !SharedPrefs.getBoolean("is_loggedin", false) ? View.VISIBLE : View.GONE);

        // In checkout test mode, a visible label opens checkout for the currently shown upcoming
        // appointment's invoice and group ids.
        if (AppConfig.googlePayTestMode) {
            googlePayTest.setVisibility(View.VISIBLE);
            googlePayTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), CheckoutActivity.class);
                        intent.putExtra("invoice_id", upcomingInvoiceId);
                        intent.putExtra("appointment_group_id", upcomingAppointmentGroupId);
                        startActivity(intent);
                    }
                }
            });
        } else {
            googlePayTest.setVisibility(View.GONE);
        }

        updateAnnouncementBanner();

        // A logged-in refresh drops the app and catalog caches first, so refreshAllData does not
        // reuse them. A logged-out refresh reloads without clearing.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (SharedPrefs.getBoolean("is_loggedin", false)) {
                    clearCachedData();
                }
                refreshAllData();
            }
        });

        updateGiftCardBanner();

        updateClassesBanner();
    }

    /**
     * Clears both caches kept by CacheUtils. Called before logged-in reloads.
     */
    private void clearCachedData() {
        CacheUtils.clearAppCache();
        CacheUtils.clearCatalogCache();
    }

    /**
     * Logged-out users get nothing. A logged-in user gets the tooltip, the setup alert, or
     * nothing, depending on the quick pass, guest, membership and configuration checks and on two
     * AppFlags values.
     */
    private void showZGoPrompt() {

        if (!SharedPrefs.getBoolean("is_loggedin", false)) {
            return;
        }

        // Tooltip case, in either of two forms. One is a quick pass user with none of self
        // check-in, payment or membership set up. The other is a guest without checkout who is
        // neither a quick pass user nor a member. Both forms also need zGoDialogShown to be true.
        if (((AppUtils.isZGoUser() && !AppUtils.isSelfCheckInConfigured() && !AppUtils.isPaymentConfigured() && !AppUtils.isMembershipUser()) && AppFlags.zGoDialogShown)
                || ((AppUtils.isGuestMode() && !AppUtils.isCheckoutConfigured()) && AppFlags.zGoDialogShown && !AppUtils.isZGoUser() && !AppUtils.isMembershipUser())) {
            // The alert case needs a membership user, since both halves of the first group require
            // isMembershipUser. It also needs checkout or self check-in to be unconfigured and the
            // pending-alert flag to be set.
            showZGoTooltip();
        } else if ((((AppUtils.isZGoUser() && AppUtils.isMembershipUser()) || (!AppUtils.isZGoUser() && AppUtils.isMembershipUser())) &&
                (!AppUtils.isCheckoutConfigured() || !AppUtils.isSelfCheckInConfigured())) &&
                AppFlags.zGoAlertPending) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.cytevik_go_checkout_config_alert, null);
            Button btnProceed = dialogView.findViewById(R.id.alert_proceed_btn);
            Button btnLater = dialogView.findViewById(R.id.alert_later_btn);
            TextView popupInfo = dialogView.findViewById(R.id.popup_info_txt);
            popupInfo.setText(getString(R.string.alert_info_text));
            // The flag is set before showing, so that the dismiss listener can tell how the alert
            // was closed. Proceed clears it first, so no tooltip follows. Later leaves it set, so
            // the tooltip follows.
            AppFlags.zGoDialogShown = true;
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), CytevikGoActivity.class);
                        intent.putExtra("from_screen", "home");
                        // Request code 223 is handled in onActivityResult, where RESULT_OK may
                        // show the tooltip.
                        startActivityForResult(intent, 223);
                    }
                    AppFlags.zGoDialogShown = false;
                    alertDialog.dismiss();
                }
            });

            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Touching outside does not close the alert; the user must pick one of the two
            // buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal. The tooltip appears only if the Later button left
                    // zGoDialogShown set and the user still lacks checkout or self check-in setup.
                    if ((AppUtils.isZGoUser() || AppUtils.isMembershipUser()) &&
                            (!AppUtils.isCheckoutConfigured() || !AppUtils.isSelfCheckInConfigured()) &&
                            AppFlags.zGoDialogShown) {
                        showZGoTooltip();
                    }
                }
            });

            alertDialog.show();
            // Cleared after showing, so later calls skip this branch unless something sets the
            // flag to true again.
            AppFlags.zGoAlertPending = false;
        }
    }

    /**
     * Shows a popup anchored under the toolbar icon. Its button opens the quick pass screen and
     * tracks a tap. A missing context skips the whole method.
     */
    private void showZGoTooltip() {
        if ( getContext() == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View tooltipLayout = inflater.inflate(R.layout.popup_window_for_tool_tip, null);
        toolTipPopup = new PopupWindow(tooltipLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toolTipPopup.setElevation(20);
        TextView popupInfo = tooltipLayout.findViewById(R.id.popup_info_txt);
        popupInfo.setText(getString(R.string.popup_info_text));
        Button btnReminder = tooltipLayout.findViewById(R.id.popup_btn);
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), CytevikGoActivity.class);
                    intent.putExtra("from_screen", "home");
                    startActivity(intent);
                    toolTipPopup.dismiss();
                    HashMap<String, String> properties = new HashMap<String, String>();
                    AnalyticsTracker.track(AnalyticsEvents.CytevikGoEvents.TOOLTIP_TAPPED, properties);
                }
            }
        });

        // Posted to the icon, so the popup is shown once the icon can be used as an anchor.
        // zGoDialogShown is cleared only when the popup actually appears.
        zGoIcon.post(new Runnable() {
            @Override
            public void run() {
                toolTipPopup.showAsDropDown(zGoIcon, 0, -10, Gravity.END);
                AppFlags.zGoDialogShown = false;
            }
        });

        if (toolTipPopup != null) {
            // Closes the tooltip after AppFlags.toolTipDuration seconds; for example, a value of 5
            // gives a 5000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolTipPopup.dismiss();
                }
            }, AppFlags.toolTipDuration * 1000);
        }
    }

    /**
     * The banner shows only when getOrgCatalogPair reports true, the organisation has an enabled
     * banner, and its title or body is non-empty. Otherwise the layout is hidden.
     */
    private void updateAnnouncementBanner() {
        if (getContext() == null) {
            return;
        }
        if (AppUtils.getOrgCatalogPair().first && AppUtils.getOrgCatalogPair().second.getOrganization().getAnnouncementBanner() != null && AppUtils.getOrgCatalogPair().second.getOrganization().getAnnouncementBanner().isEnabled() && (!TextUtils.isEmpty(AppUtils.getOrgCatalogPair().second.getOrganization().getAnnouncementBanner().getTitle()) || !TextUtils.isEmpty(AppUtils.getOrgCatalogPair().second.getOrganization().getAnnouncementBanner().getBody()))) {
            final AnnouncementBanner banner = AppUtils.getOrgCatalogPair().second.getOrganization().getAnnouncementBanner();
            bannerLayout.setVisibility(View.VISIBLE);
            bannerInfoIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.link_color), PorterDuff.Mode.SRC_IN);
            // Title and body are HTML and are rendered through Html.fromHtml. Each text view is
            // hidden on its own when its part is empty, so a body-only banner shows just the body.
            bannerMessage.setText(Html.fromHtml(banner.getBody()));
            bannerTitle.setText(Html.fromHtml(banner.getTitle()));

            bannerMessage.setVisibility(TextUtils.isEmpty(banner.getBody()) ? View.GONE : View.VISIBLE);
            bannerTitle.setVisibility(TextUtils.isEmpty(banner.getTitle()) ? View.GONE : View.VISIBLE);

            bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets plain text: the HTML is rendered and then turned back into a
                    // string. An empty part is passed as "".
                    DialogUtils.showDialog(!TextUtils.isEmpty(banner.getTitle())?Html.fromHtml(banner.getTitle()).toString():"",
                            !TextUtils.isEmpty(banner.getBody())?Html.fromHtml(banner.getBody()).toString():"",
                            getContext(), "home");
                }
            });

        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without an org template. With one, a non-empty gift card URL is loaded into the
     * card image, with the bundled logo as fallback. The card's visibility follows only the gift
     * card feature flag.
     */
    private void updateGiftCardBanner() {

        if (AppGlobals.getInstance().getOrgTemplate() != null) {
            String url = AppGlobals.getInstance().getOrgTemplate().getGiftcardUrl();
            if(!url.isEmpty()) {
                ImageLoader.load(getActivity(), new ImageUrlBuilder(url).build(), null, ivGiftCard, R.drawable.giftcard_logo, false, false, false);
            }
            GcCardView.setVisibility(AppGlobals.getInstance().getFeatureFlags().getEnableGiftCard() ? View.VISIBLE:View.GONE);

        }
    }

    /**
     * The classes card shows only when the classes feature flag is on and the template's
     * classesEnabled string equals "true", ignoring case. For example, "TRUE" shows the card,
     * while "yes" or null hides it. The card view copies the container's visibility.
     */
    private void updateClassesBanner() {

        if (AppGlobals.getInstance().getOrgTemplate() != null) {
            String url = AppGlobals.getInstance().getOrgTemplate().getClassesUrl();
            if(!url.isEmpty()) {
                ImageLoader.load(getActivity(), new ImageUrlBuilder(url).build(), null, ivClasses, R.drawable.classes_logo, false, false, false);
            }
            classeScreencontainer.setVisibility(AppGlobals.getInstance().getFeatureFlags().getEnableClasses() && (AppGlobals.getInstance().getOrgTemplate() != null && AppGlobals.getInstance().getOrgTemplate().getClassesEnabled() != null
                    &&AppGlobals.getInstance().getOrgTemplate().getClassesEnabled().equalsIgnoreCase("true"))?View.VISIBLE:View.GONE);
            classesScreenCardview.setVisibility(classeScreencontainer.getVisibility());

        }


        if (AppGlobals.getInstance().getOrgTemplate() != null) {
            String url = AppGlobals.getInstance().getOrgTemplate().getClassesUrl();
            if(!url.isEmpty()) {
                // The workshop card shows the classes image in its own view.
                ImageLoader.load(getActivity(), new ImageUrlBuilder(url).build(), null, ivWorkshop, R.drawable.classes_logo, false, false, false);
            }
            // The workshop container uses the same visibility rule as the classes container, and
            // its card view copies that visibility in the same way.
            workshopScreencontainer.setVisibility(AppGlobals.getInstance().getFeatureFlags().getEnableClasses() && (AppGlobals.getInstance().getOrgTemplate() != null && AppGlobals.getInstance().getOrgTemplate().getClassesEnabled() != null
                    &&AppGlobals.getInstance().getOrgTemplate().getClassesEnabled().equalsIgnoreCase("true"))?View.VISIBLE:View.GONE);
            workshopScreenCardview.setVisibility(workshopScreencontainer.getVisibility());
        }

    }

    /**
     * Builds a new bottom sheet on each call and keeps it in autoPayDismissSheet. The done button
     * only closes the sheet.
     */
    public void showAutoPayDismissSheet() {
        View contentView = getLayoutInflater().inflate(R.layout.bottomsheet_autopay_dismiss_lyt, null);
        this.autoPayDismissSheet = new BottomSheetDialog(getContext());
        this.autoPayDismissSheet.setContentView(contentView);

        TextView doneBtn = contentView.findViewById(R.id.tv_autopay_done_btn);
        autoPayDismissSheet.show();

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPayDismissSheet.dismiss();
            }
        });
    }

    /**
     * The due amount and invoice id come from the autoPayAuthorization field, which
     * onAuthorizationsLoaded sets to this same authorization before calling. The sheet is not
     * cancelable, so the pay button is the only way on. Its request code 127 makes
     * onActivityResult reload authorizations, and onAuthorizationsLoaded closes this sheet before
     * showing any new one.
     */
    public void showAutoPayOutstandingSheet(Authorization authorization) {
        View contentView = getLayoutInflater().inflate(R.layout.bottomsheet_autopay_outstanding, null);
        this.autoPayOutstandingSheet = new BottomSheetDialog(getContext());
        this.autoPayOutstandingSheet.setContentView(contentView);

        TextView paymentBtn = contentView.findViewById(R.id.makePayment);
        TextView bal = contentView.findViewById(R.id.tv_autopay_bal);
        TextView balSubheader = contentView.findViewById(R.id.tv_autopay_bal_subheader);

        // The due amount is formatted as currency and placed into the outstanding-payment text;
        // the help line carries the support text.
        String balance = String.format(getString(R.string.outstanding_payment_message), AppUtils.formatCurrency(this.autoPayAuthorization.getAutoPayDue()));
        String help_text_message = String.format(getString(R.string.outstanding_payment_help_message), LabelFormatter.getSupportText());

        bal.setText(balance);
        balSubheader.setText(help_text_message);

        autoPayOutstandingSheet.show();
        autoPayOutstandingSheet.setCancelable(false);

        paymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("From", "autopaydue");
                AnalyticsTracker.track(AnalyticsEvents.CheckoutEvents.AUTOPAY_PAY, properties);
                Intent intent = new Intent(getActivity(), CheckoutActivity.class);
                intent.putExtra("invoice_id", autoPayAuthorization.getInvoiceId());
                intent.putExtra("is_failed_autodebit", true);
                startActivityForResult(intent, 127);
            }
        });

    }

    /**
     * Runs on each return to the screen. A RefreshEvent is posted, and the org settings check
     * runs, spending one retry whenever something is still missing. Guest configuration and the
     * toolbar icon are re-evaluated, and with a guest loaded the configuration is refreshed before
     * the quick pass prompt is considered.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLogger.INSTANCE.log(HomeFragment.class.getSimpleName(), "onResume()");
        EventBus.getDefault().post(new RefreshEvent());

        checkOrgSettingsErrors();

        checkGuestConfiguration();

        updateZGoIcon();

        if (AppGlobals.getInstance().getGuest() != null) {
            CustomerUtils.updateGuestConfiguration(null, null, null, new ApiCallback() {
                @Override
                public void onSuccess(GuestDetailsResponse guestDetailsResponse) {
                    showZGoPrompt();
                }
            });
        }

        //handle reminder for demo mode
        if (AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().isDemoModeEnabled()
                && AppFlags.demoModeActive) {
            scheduleCheckinReminders(AppUtils.getDemoAppointment());
        }
    }

    /**
     * Does nothing for a null appointment. Otherwise the appointment needs at least one service
     * and a guest, because the first service's start time and the guest's first name fill both
     * reminder messages.
     */
    public void scheduleCheckinReminders(Appointment appointment) {
        if (appointment != null) {
            String timeStampFormat = "yyyy-M-d'T'HH:mm:ss";
            String appointmentFormat = "h:mm a";
            final String time = DateUtils.formatDate(appointment.getAppointmentServices().get(0).getStartTimeInCenter(), timeStampFormat, appointmentFormat);
            final String guestName = appointment.getGuest().getFirstName();
            String checkInMsg = String.format(getContext().getString(R.string.checkin_message_in_time_any_therapist),
                    guestName, AppGlobals.getInstance().getFeatureFlags().getAppointmentLable(),
                    time,
                    getString(R.string.center_displayName), LabelFormatter.getCenterLabel());
            // Callbacks left from an earlier call are dropped first, so repeated resumes do not
            // stack duplicate reminders.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler();
            directionRunnable = new Runnable() {
                @Override
                public void run() {
                    demoDirectionRuns[0]++;
                    // The directions prompt goes to the center coordinates from resources; it
                    // fires 10 seconds after scheduling and only on this runnable's first run.
                    if (demoDirectionRuns[0] <= 1) {
                        Navigator.navigate(getActivity(), HomeActivity.class, AppUtils.buildDirectionsExtras(getString(R.string.center_latitude), getString(R.string.center_longitude)),
                                String.format(getString(R.string.demo_direction_msg), guestName, AppGlobals.getInstance().getFeatureFlags().getAppointmentLable(), getString(R.string.center_displayName), time));
                    } else {
                        handler.removeCallbacks(directionRunnable);
                    }

                }
            };
            handler.postDelayed(directionRunnable, 1000 * 10);
            checkinRunnable = new Runnable() {
                @Override
                public void run() {
                    demoCheckinRuns[0]++;
                    // The check-in screen opens 30 seconds after scheduling, with "geofence" as
                    // its source, and only on this runnable's first run.
                    if (demoCheckinRuns[0] <= 1) {
                        Navigator.navigateToCheckin(getContext(), SelfCheckinActivity.class, checkInMsg, appointment.getAppointmentGroupId(), "geofence");
                    } else {
                        handler.removeCallbacks(checkinRunnable);
                    }
                }
            };

            handler.postDelayed(checkinRunnable, 1000 * 30);
        }
    }

    /**
     * After a profile update, the quick book section is shown and the quick book load is deferred
     * until past visits arrive, through quickBookAfterPastVisits. The pager adapter is refreshed
     * and all data reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileUpdatedEvent event) {
        showQuickBookSection();
        quickBookAfterPastVisits = true;

        if (this.invoicePagerAdapter != null) {
            this.invoicePagerAdapter.refresh();
        }
        refreshAllData();
    }

    /**
     * On a center change, the presenter is asked to report the error codes listed in
     * AppFlags.requiredErrorCodes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CenterChangedEvent event) {
        presenter.reportOrgErrors(getRequiredErrorCodes());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QuickBookEvent event) {
        // Quick book reloads for the selected center only when the feature is enabled.
        if (presenter != null && AppGlobals.getInstance().getFeatureFlags().getEnableQuickBook()) {
            this.presenter.refreshQuickBook(getSelectedCenterId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PresenterReloadEvent event) {
        if (this.presenter != null) {
            presenter.loadCatalog();
        }
    }

    /**
     * Sizes the upcoming appointment container to the height carried by the event, with the self
     * check-in adjustment applied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardHeightEvent event) {
        int upcomingContainerHeight = computeUpcomingHeight(event);
        ViewGroup.LayoutParams layoutParams = homeScreenUpcomingContainer.getLayoutParams();
        layoutParams.height = upcomingContainerHeight;
        homeScreenUpcomingContainer.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassHeightEvent event) {
        // A height of zero or less is ignored, so the container keeps its previous size.
        int classContainerHeight = event.height;

        if (classContainerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = homeScreenUpcomingClassesContainer.getLayoutParams();
            layoutParams.height = classContainerHeight;
            homeScreenUpcomingClassesContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * New org settings reload quick book and, when enabled, member prices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrgSettingsEvent event) {
        loadQuickBookAppointments();
        loadMemberPrices();
    }

    /**
     * Logged-in users get fresh caches and loads of upcoming appointments, fitness classes, member
     * prices and the center catalog. Logged-out users have the stored past-appointment response
     * removed and the upcoming and quick book sections hidden. Quick book is still requested for
     * them, and onQuickBookLoaded shows it again if invoices come back.
     */
    private void refreshHomeContent() {
        if (SharedPrefs.getBoolean("is_loggedin", false)) {
            clearCachedData();
            presenter.loadUpcomingAppointments(getSelectedCenterId());
            presenter.loadFitnessClasses();
            loadMemberPrices();
            fetchCenterCatalog();
        } else {
            SharedPrefs.putString("past_appointment_response", null);
            fetchCenterCatalog();
            hideQuickBookSection();
            hideUpcomingAppointments();
            loadQuickBookAppointments();
            // Logged-out users still pending onboarding or login, or with quick pass enabled, get
            // the tooltip only while zGoDialogShown is set.
            if ((AppUtils.isOnboardingPending() || AppUtils.isLoginPending() || AppUtils.isCytevikGoEnabled()) && !SharedPrefs.getBoolean("is_loggedin", false) && AppFlags.zGoDialogShown) {
                showZGoTooltip();
            }
        }

    }

    /**
     * The center catalog is loaded only when a center was picked upfront or upfront selection is
     * enabled. It uses the stored upfront center id, or "" when none is stored, together with the
     * zone and working-hours versions from AppFlags.
     */
    private void fetchCenterCatalog() {
        if (AppUtils.isCenterSelectedUpfront() || AppGlobals.getInstance().getFeatureFlags().getEnableCenterSelectionUpfront()) {
            presenter.loadCenterCatalog(true, "zone", "working_hours", "catalog_settings", "", AppFlags.zoneVersion, AppFlags.workingHoursVersion,
                    SharedPrefs.getString("upfront_selected_center_id", ""));
        }
    }

    /**
     * When upfront selection is enabled but no center is chosen yet, the header shows the selected
     * center's display name, or its name when that is empty. Otherwise it shows the organisation
     * name with HTML removed, once the catalog is loaded.
     */
    private void updateCenterHeader() {

        if (AppGlobals.getInstance().getFeatureFlags().getEnableCenterSelectionUpfront() && !AppUtils.isCenterSelectedUpfront()) {
            centerNameListener.setCenterName(!TextUtils.isEmpty(AppGlobals.getInstance().getSelectedCenter().getDisplayName()) ? AppGlobals.getInstance().getSelectedCenter().getDisplayName() : AppGlobals.getInstance().getSelectedCenter().getName());
            return;

        }

        if (AppGlobals.getInstance().getOrgCatalog() != null && AppGlobals.getInstance().getOrgCatalog().getOrganization() != null) {
            centerNameListener.setCenterName(Html.fromHtml(AppGlobals.getInstance().getOrgCatalog().getOrganization().getName()).toString());
        }
    }

    private void setClickListeners() {
        homeScreenUpcomingAptShowAll.setOnClickListener(this);
        homeScreenUpcomingClassesShowAll.setOnClickListener(this);
        homeScreenGiftCardLl.setOnClickListener(this);
        btnMembershipLogin.setOnClickListener(this);
        classeScreencontainer.setOnClickListener(this);
        workshopScreencontainer.setOnClickListener(this);
    }

    /**
     * Restores the stored login JSON into AppGlobals using Gson and copies the stored user id.
     * Empty strings in SharedPrefs leave the globals unchanged.
     */
    private void loadSavedLoginData() {
        String loginData = SharedPrefs.getString("login_response", "");
        if (!TextUtils.isEmpty(loginData)) {
            Gson loginGson = new Gson();
            LoginResponseModel loginModel = loginGson.fromJson(loginData, LoginResponseModel.class);
            AppGlobals.getInstance().setLoginResponse(loginModel);
        }

        if (!TextUtils.isEmpty(SharedPrefs.getString("user_id", ""))) {
            AppGlobals.getInstance().setUserId(SharedPrefs.getString("user_id", ""));
        }

    }

    /**
     * The deferred quick book load runs once and then clears its flag. With past appointments, the
     * first one becomes lastPastAppointment and may prompt for feedback. An ongoing appointment
     * takes over the upcoming card; without one, or with an empty list, the catalog loads. Center
     * ids are saved in every case.
     */
    @Override
    public void onPastAppointmentsLoaded(PastAppointmentResponse response) {
        if (quickBookAfterPastVisits) {
            quickBookAfterPastVisits = false;
            loadQuickBookAppointments();
        }
        if (response.getAppointments() != null && response.getAppointments().size() > 0) {
            this.lastPastAppointment = response.getAppointments().get(0);
            checkFeedbackPrompt();

            Appointment ongoingAppt = AppUtils.findOngoingAppointment(response.getAppointments());
            if (ongoingAppt != null) {
                selfCheckInEnabled = ongoingAppt.getCenter().isSelfCheckInEnable();
                showOngoingAppointment(ongoingAppt);
            } else {
                // Load Catalog only when there's no ongoing appointments
                presenter.loadCatalog();
            }
        } else {
            // Load Catalog even when there isn't any past appointments
            presenter.loadCatalog();
        }
        saveCenterIds(response);
    }

    /**
     * A group id with no stored feedback status gets "false" recorded. The dialog needs all of
     * these: a closed or completed visit, feedback neither submitted nor expired, a stored status
     * of "false" in the map read at the start, a center that collects feedback, and the global
     * feedback policy enabled.
     */
    private void checkFeedbackPrompt() {
        CenterNew center = AppUtils.convertCenter(lastPastAppointment.getCenter());
        HashMap<String, String> feedbackList = AppUtils.getFeedbackMap();
        String groupId = lastPastAppointment.getAppointmentGroupId();
        if (feedbackList == null || (feedbackList != null && !feedbackList.containsKey(groupId))) {
            AppUtils.saveFeedbackStatus(lastPastAppointment.getAppointmentGroupId(), "false");
        }
        if (CustomerUtils.isClosedOrCompleted(lastPastAppointment) && !lastPastAppointment.getFeedbackSubmitted() && !lastPastAppointment.getFeedbackExpired() && (feedbackList != null && feedbackList.get(groupId) != null && feedbackList.get(groupId).equalsIgnoreCase("false")) && (center != null && center.getAdditionalInfo() != null && center.getAdditionalInfo().getCollectFeedback() != null && center.getAdditionalInfo().getCollectFeedback()) && FeedbackPolicy.isFeedbackEnabled()) {
            showFeedbackDialog();
        }
    }

    /**
     * A rating change tracks a "rated" submission and opens FeedbackActivity after 500 ms. The
     * rating is cast to an int, so 3.5 stars is sent as 3. Skip records the status as "true",
     * which stops checkFeedbackPrompt from showing the dialog again for that group.
     */
    private void showFeedbackDialog() {
        HashMap<String, String> properties = new HashMap<String, String>();
        AnalyticsTracker.track(AnalyticsEvents.FeedbackEvents.SHOWN, properties);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_feedback_dialog, null);
        TextView tvServiceDate = dialogView.findViewById(R.id.tv_service_date);
        TextView tvSkip = dialogView.findViewById(R.id.feedback_skip);
        AppCompatRatingBar ratingBar = dialogView.findViewById(R.id.feedback_ratingbar);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The same properties map is shared by the shown, rated and skip events, so its
                // Type entry is overwritten rather than rebuilt.
                properties.put("Type", "rated");
                AnalyticsTracker.track(AnalyticsEvents.FeedbackEvents.SUBMITTED, properties);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> properties = new HashMap<String, String>();
                        properties.put("Type", "read");
                        properties.put("From", "recall");
                        AnalyticsTracker.track(AnalyticsEvents.RecallEvents.READ, properties);

                        Intent feedback = new Intent(getActivity(), FeedbackActivity.class);
                        feedback.putExtra("from_home_screen", true);
                        feedback.putExtra("feedback_rating", (int) ratingBar.getRating());
                        feedback.putExtra("appointment_group_id", lastPastAppointment.getAppointmentGroupId());
                        startActivity(feedback);
                        alertDialog.dismiss();
                    }
                }, 500);
            }
        });
        // The date line is filled only when the appointment has services. It uses the first
        // service's center-local start time, reformatted to a weekday, day, month and year
        // pattern.
        if (lastPastAppointment.getAppointmentServices() != null && lastPastAppointment.getAppointmentServices().size() > 0) {
            AppointmentService appointmentService = lastPastAppointment.getAppointmentServices().get(0);
            String date = null;
            if (appointmentService != null && appointmentService.getStartTimeInCenter() != null) {
                date = appointmentService.getStartTimeInCenter();
            }
            String sourceFormat = "yyyy-M-d'T'HH:mm:ss";
            String destinationFormat = "EEE, d MMM yyyy";
            tvServiceDate.setText(String.format(getString(R.string.feedback_dialog_date_format), DateUtils.formatDate(date, sourceFormat, destinationFormat)));
        }
        tvSkip.setOnClickListener(view -> {
            properties.put("Type", "skip");
            AnalyticsTracker.track(AnalyticsEvents.FeedbackEvents.SUBMITTED, properties);
            AppUtils.saveFeedbackStatus(lastPastAppointment.getAppointmentGroupId(), "true");
            alertDialog.dismiss();
        });
    }

    /**
     * Reuses the upcoming card for an ongoing visit by wrapping the single appointment in a new
     * response. Show all is hidden because there is only one item. The response is not stored in
     * upcomingResponse.
     */
    private void showOngoingAppointment(Appointment appointment) {
        homeScreenUpcomingLl.setVisibility(View.VISIBLE);
        homeScreenUpcomingAptTxt.setVisibility(View.VISIBLE);
        homeScreenUpcomingAptTxt.setText(String.format(getString(R.string.ongoing_appointments), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
        homeScreenUpcomingAptShowAll.setVisibility(View.GONE);
        UpcomingAppointmentResponse upcomingAppointmentResponse = new UpcomingAppointmentResponse();
        List<Appointment> appointmentList = new ArrayList<>();
        appointmentList.add(appointment);
        upcomingAppointmentResponse.setAppointments(appointmentList);
        if (appointmentList.size() > 0) {
            showUpcomingAppointments(upcomingAppointmentResponse, true);
        }
    }

    /**
     * Clears the center ids and then passes each past appointment's converted center id to
     * setCenterIds, in list order.
     */
    private void saveCenterIds(PastAppointmentResponse response) {
        AppGlobals.getInstance().setCenterIds("");
        if (response != null && response.getAppointments() != null && response.getAppointments().size() > 0) {
            for (Appointment prevAppointment : response.getAppointments()) {
                final CenterNew center = AppUtils.convertCenter(prevAppointment.getCenter());
                AppGlobals.getInstance().setCenterIds(center.getId());
            }
        }
    }

    @Override
    public void onCatalogLoaded(CatalogServiceCategoryResponse response) {
        showCatalogServices(response);
    }

    private void resetCatalogCache() {
        AppGlobals.getInstance().setMandatoryAddons(new ArrayList<MandatoryAddon>());
        AppGlobals.getInstance().setSelectedVariants(new HashMap<ServiceCatDetails, Variant>());
        AppGlobals.getInstance().getSelectedServices().clear();

        if (AppGlobals.getInstance().getOrgCatalog() != null && AppGlobals.getInstance().getOrgCatalog().getOrganization() != null && !AppGlobals.getInstance().getFeatureFlags().getEnableCenterSelectionUpfront()) {
            AppGlobals.getInstance().setSelectedCenter(AppUtils.getCenterById(AppGlobals.getInstance().getOrgCatalog().getOrganization().getDefaultCenterId()));
        }
    }

    /**
     * A null response, or one without categories, leaves the list as it is. Otherwise the catalog
     * is stored in AppGlobals, in a field and in CatalogCache, and a new adapter reports taps back
     * to onCategoryClick. Nested scrolling is disabled, so the list scrolls with the parent page.
     */
    private void showCatalogServices(CatalogServiceCategoryResponse catalogServices) {
        if (catalogServices != null && catalogServices.getCategories() != null) {
            AppGlobals.getInstance().setCatalog(catalogServices);
            this.catalogResponse = catalogServices;
            CatalogCache.save(this.catalogResponse);
            AppGlobals.getInstance().setCategories(catalogServices.getCategories());
            CatalogServiceAdapter adapter = new CatalogServiceAdapter(getActivity(), catalogServices.getCategories(), this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerViewServices.setLayoutManager(layoutManager);
            recyclerViewServices.setAdapter(adapter);
            recyclerViewServices.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void onUpcomingLoaded(UpcomingAppointmentResponse response) {
        // Shows the upcoming section with the appointment label, and keeps the response for the
        // direction and call clicks.
        homeScreenUpcomingLl.setVisibility(View.VISIBLE);
        homeScreenUpcomingAptTxt.setVisibility(View.VISIBLE);
        homeScreenUpcomingAptTxt.setText(String.format(getString(R.string.upcoming_appointments), AppGlobals.getInstance().getFeatureFlags().getAppointmentLable()));
        this.upcomingResponse = response;
        showUpcomingAppointments(response, false);
// logs for nfc reader
        Logger.debug("nfc_response reader api response");
    }

    @Override
    public void onCheckInsLoaded(CheckInResponse response) {
        // Shows the classes header before the filtered check-ins decide whether the section stays
        // visible.
        homeScreenUpcomingClassesLl.setVisibility(View.VISIBLE);
        homeScreenUpcomingClassesTxt.setVisibility(View.VISIBLE);
        homeScreenUpcomingClassesTxt.setText(getString(R.string.upcoming_classes));

        showUpcomingClasses(response);
    }

    /**
     * A guest in the response has their id and membership status persisted and placed in
     * AppGlobals, and then triggers the auto pay load. The activity is told about the update even
     * when no guest came back.
     */
    @Override
    public void onGuestLoaded(GuestDetailsResponse response) {
        if (response != null && response.getGuest() != null) {
            SharedPrefs.putString("user_id", response.getGuest().getId());
            AppGlobals.getInstance().setUserId(response.getGuest().getId());
            AppGlobals.getInstance().setGuest(response.getGuest());
            SharedPrefs.putString("membership_status", response.getGuest().getMembershipStatus());
            this.presenter.loadAutoPayStatus();
        }
        activityListener.onGuestDetailsUpdated();
    }

    public void checkGuestConfiguration() {
        // isSelfCheckinAllowed returns a Boolean. It is null-checked before unboxing so a missing
        // value does not throw.
        if (AppUtils.isGuestMode() && AppUtils.isLocationServicesEnabled(getContext()) &&
                AppUtils.hasLocationPermission(getContext()) && AppUtils.isSelfCheckinAllowed() != null &&
                !AppUtils.isSelfCheckinAllowed() && !AppUtils.isCheckoutConfigured()) {
            setLoading(true);
            CustomerUtils.updateGuestConfiguration(null, null, true, new ApiCallback() {
                @Override
                public void onSuccess(GuestDetailsResponse guestDetailsResponse) {
                    setLoading(false);
                    AppUtils.setGuestConfigured(true);
                }
            });
        }

        // A membership user whose pending-checkout flag is stored and false, and who has no
        // checkout configured, triggers a pending-payment load.
        if (AppUtils.isMembershipUser() && AppUtils.getPendingCheckout() != null &&
                !AppUtils.getPendingCheckout() && !AppUtils.isCheckoutConfigured()) {
            presenter.loadPendingPayment();
        }
    }

    @Override
    public void onPaymentAccountsLoaded(GetUserPaymentAccountsResponse response) {
        // At least one saved payment account marks the guest as configured through the second
        // argument of updateGuestConfiguration. The spinner shows until that call succeeds.
        if (response != null && response.getPaymentAccounts() != null && response.getPaymentAccounts().size() > 0) {
            setLoading(true);
            CustomerUtils.updateGuestConfiguration(null, true, null, new ApiCallback() {
                @Override
                public void onSuccess(GuestDetailsResponse guestDetailsResponse) {
                    setLoading(false);
                    AppUtils.setGuestConfigured(true);
                }
            });
        }
    }

    @Override
    public void onQuickBookLoaded(QuickbookAppointmentResponse response) {
        // Invoices go through prerequisite filtering before the pager shows them. An empty or null
        // result hides the quick book container.
        if (response != null && response.getInvoiceDetails() != null && response.getInvoiceDetails().size() > 0) {
            showQuickBookSection();
            filterQuickBookInvoices(response);
        } else {
            homeScreenQuickBookLl.setVisibility(View.GONE);
        }
    }


    private void showUpcomingAppointments(UpcomingAppointmentResponse response, boolean isOngoingService) {
        // Every call cancels and prunes all WorkManager work, not only work started from this
        // screen.
        WorkManager.getInstance().cancelAllWork();
        WorkManager.getInstance().pruneWork();
        // With demo mode active, the list is replaced by the single demo appointment, so the card
        // shows it whatever the server returned.
        if (AppGlobals.getInstance().getFeatureFlags().isDemoModeEnabled() && AppFlags.demoModeActive) {
            List<Appointment> appointmentList = new ArrayList<>();
            appointmentList.add(AppUtils.getDemoAppointment());
            response.setAppointments(appointmentList);
        }
        if (response != null && response.getAppointments() != null && response.getAppointments().size() > 0) {
            Appointment appt = response.getAppointments().get(0);
            if (appt.getCenter() != null) {
                this.selfCheckInEnabled = appt.getCenter().isSelfCheckInEnable();
            }
            this.upcomingAppointmentGroupId = appt.getAppointmentGroupId();
            this.upcomingInvoiceId = appt.getInvoiceId();
            // Show all appears only when more than one appointment exists; the card itself always
            // shows the first appointment, replacing any earlier card fragment in the container.
            homeScreenUpcomingAptShowAll.setVisibility(response.getAppointments().size() == 1 ? View.GONE : View.VISIBLE);
            UpcomingAppointmentFragment fragment = UpcomingAppointmentFragment.newInstance(true, isOngoingService, response.getAppointments().get(0), "home_page", "");
            getChildFragmentManager().beginTransaction().replace(R.id.homescreen_upcoming_container, fragment, "fragment_upcomimg").commit();
        } else {
            hideUpcomingAppointments();
        }
    }

    private void showUpcomingClasses(CheckInResponse limitedResponse) {
        // Check-ins are filtered first. The header then reads upcoming or ongoing depending on
        // whether the first session's date is still upcoming.
        CheckInResponse response = CheckInUtils.INSTANCE.filterCheckIns(limitedResponse);
        if (response != null && response.getSessions() != null && response.getSessions().size() > 0) {
            BookedSession upcomingBookedSession = response.getSessions().get(0);
            // Show all appears for two or more sessions; the first session fills the class card
            // with the current selfCheckInEnabled value.
            homeScreenUpcomingClassesShowAll.setVisibility(response.getSessions().size() > 1 ? View.VISIBLE : View.GONE);
            homeScreenUpcomingClassesTxt.setText(getString(FitnessLabels.INSTANCE.isUpcoming(upcomingBookedSession.getSessionDate()) ? R.string.upcoming_classes : R.string.ongoing_classes));
            FitnessClassFragment fragment = FitnessClassFragment.FitnessClassFragmentFactory.newInstance(upcomingBookedSession, selfCheckInEnabled, null);
            getChildFragmentManager().beginTransaction().replace(R.id.homescreen_upcoming_classes_container, fragment, "fragment_upcomimg_classes").commit();
        } else {
            hideUpcomingClasses();
        }
    }

    /**
     * Takes 100 off the card height when self check-in is unavailable; for example, an event
     * height of 400 gives a container of 300.
     */
    private int computeUpcomingHeight(CardHeightEvent event) {
        int height = event.height;
        if (!isSelfCheckInAvailable()) {
            height = height - 100;
        }
        return height;
    }

    private boolean isSelfCheckInAvailable() {

        // By operator precedence, availability is false in two cases. The first is: an activity
        // exists, either (geofence check-in enabled and opted in) or auto check-in is enabled, and
        // location permission and services are on. The second is: the self check-in flag exists
        // and is false.
        if (getActivity() != null && ((AppUtils.isGeofenceCheckinEnabled() && AppUtils.isGeofenceCheckinOptedIn()) || AppUtils.isAutoCheckinEnabled()) &&
                AppUtils.hasLocationPermission(getActivity()) && AppUtils.isLocationServicesEnabled(getActivity()) ||
                (AppUtils.isSelfCheckinAllowed() != null && !AppUtils.isSelfCheckinAllowed())) {

            return false;

        }
        // Otherwise it is available only with quick pass enabled, a center that allows self
        // check-in and a self check-in flag that is true. A null flag means not available.
        return (AppUtils.isCytevikGoEnabled() && selfCheckInEnabled && AppUtils.isSelfCheckinAllowed() != null &&
                AppUtils.isSelfCheckinAllowed());
    }

    /**
     * Only applies when the prerequisites flag is enabled. For each invoice, the non-add-on
     * services are checked. An invoice is dropped when, after its services are scanned,
     * isWithinValidity and isValid are both false. The pager then shows the remaining invoices, or
     * the section is hidden when none remain.
     */
    private void filterQuickBookInvoices(QuickbookAppointmentResponse response) {
        invoiceCount = response.getInvoiceDetails().size();

        List<Integer> indexTobeRemoved = new ArrayList<Integer>();

        if (invoiceCount > 0 && AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().isEnablePrerequisites()) {

            for (int i = 0; i < invoiceCount; i++) {
                List<AppointmentService> pastAppointmentServices = new ArrayList<>();
                boolean isValid = false;
                // Add-on lines are left out, so only main services are checked for prerequisites.
                for (InvoiceService appointmentService : response.getInvoiceDetails().get(i).getInvoiceServices()) {
                    if (!appointmentService.getAppointmentService().getAddOn()) {
                        pastAppointmentServices.add(appointmentService.getAppointmentService());
                    }
                }

                boolean isWithinValidity = false;

                boolean isServicePresent = false;

                HashMap<String, Boolean> serviceMap = new HashMap<>();

                if (AppGlobals.getInstance().getFeatureFlags() != null && AppGlobals.getInstance().getFeatureFlags().isEnablePrerequisites()) {
                    serviceLoop:
                    for (AppointmentService appointmentService : pastAppointmentServices) {
                        // A service that enforces prerequisites is checked against past visits. A
                        // service that does not sets both flags to true, which is enough to keep
                        // the invoice if it is the last one scanned.
                        if (appointmentService.getService().isEnforcePreRequisites()) {
                            serviceMap = CustomerUtils.getPastPrerequisiteStatus(appointmentService.getService(), null);
                            for (String key : serviceMap.keySet()) {
                                // Each key overwrites isValid, so the value of the last key the
                                // HashMap iterates is the one kept.
                                isValid = serviceMap.get(key);
                            }
                            isWithinValidity = CustomerUtils.isPrerequisiteWithinDays(appointmentService.getService(), null, appointmentService.getService().getValidityDays());

                            // Outside the validity window, each collected prerequisite is checked.
                            // It counts as met when it is valid on its own or when a service with
                            // its id is in this same invoice. The first unmet prerequisite marks
                            // the invoice invalid and stops the scan of its services.
                            if (!isWithinValidity) {
                                LinkedHashMap<String, ServicePreRequisite> map = CustomerUtils.collectPrerequisites(appointmentService.getService(), null, null);
                                if (map != null) {
                                    for (String key : map.keySet()) {
                                        ServicePreRequisite servicePreRequisite = map.get(key);
                                        if (servicePreRequisite != null) {
                                            for (AppointmentService service : pastAppointmentServices) {
                                                if (service != null && service.getService() != null && service.getService().getId().equalsIgnoreCase(key)) {
                                                    isServicePresent = true;
                                                }
                                            }
                                            if (!servicePreRequisite.isPrerequisiteValid() && !isWithinValidity && !isServicePresent) {
                                                isValid = false;
                                                break serviceLoop;
                                            } else {
                                                isValid = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            isWithinValidity = true;
                            isValid = true;
                        }
                    }

                    // The test runs after the service loop, so it sees only the flags left by the
                    // last service scanned or by the early break.
                    if (!isWithinValidity && !isValid) {
                        indexTobeRemoved.add(i);
                    }
                }
            }

            // The ascending sort is followed by a descending one, so indices are removed from the
            // highest down. For example, removing [1, 3] from five invoices takes index 3 first,
            // and index 1 still points at the right item.
            Collections.sort(indexTobeRemoved);
            Collections.sort(indexTobeRemoved, Collections.reverseOrder());
            if (indexTobeRemoved.size() > 0) {
                for (Integer index : indexTobeRemoved) {
                    response.getInvoiceDetails().remove(index.intValue());
                }
            }
        }

        // The count is taken again after removals. It also sets the offscreen page limit, so every
        // invoice page is kept in memory.
        invoiceCount = response.getInvoiceDetails().size();
        if (invoiceCount > 0 && getActivity() != null) {
            // The adapter is built once from the first list it is given; later calls call refresh
            // on the existing adapter.
            if (invoicePagerAdapter == null) {
                invoicePagerAdapter = new InvoicePagerAdapter(getChildFragmentManager(), response.getInvoiceDetails());
            } else {
                invoicePagerAdapter.refresh();
            }

            homeScreenViewPager.setPageMargin(10);
            homeScreenViewPager.setOffscreenPageLimit(invoiceCount);
            homeScreenViewPager.setAdapter(invoicePagerAdapter);
        } else {
            hideQuickBookSection();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {

    }

    /**
     * Toggles only this fragment's progress bar, not the activity loader that the error callbacks
     * hide.
     */
    @Override
    public void setLoading(boolean isLoading) {
        homeScreenProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onQuickBookEmpty() {
        hideQuickBookSection();
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showSnackbar(refreshLayout, message);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * A failed load hides the host loader, which requires a BaseActivity host. It then re-checks
     * guest configuration, the toolbar icon and the org settings, and that last check may retry.
     */
    @Override
    public void onLoadFailed() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoader(false);
        }
        checkGuestConfiguration();
        updateZGoIcon();
        checkOrgSettingsErrors();
    }


    /**
     * Performs the same recovery steps as onLoadFailed.
     */
    @Override
    public void onLoadError() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoader(false);
        }
        checkGuestConfiguration();
        updateZGoIcon();
        checkOrgSettingsErrors();
    }

    /**
     * Each missing piece of org data adds its own code, 401 to 409, and 408 applies only when
     * logged in. With retries left, the count drops, the codes are logged as a message such as
     * "#401, #405", and the presenter reports them. The error dialog appears only once the count
     * is 1 or 0 after the decrement, so counts 3→2 stay silent while 2→1 and 1→0 show it. At zero,
     * critical codes bring up a dialog whose OK restores 3 retries.
     */
    private void checkOrgSettingsErrors() {
        Set<Integer> errorCodes = new HashSet<>();
        if (AppGlobals.getInstance().getOrgCatalog() == null) {
            errorCodes.add(401);
        }
        if (AppGlobals.getInstance().getAccountSettings() == null) {
            errorCodes.add(402);
        }
        if (TextUtils.isEmpty(SharedPrefs.getString("custom_setting_response", null))) {
            errorCodes.add(403);
        }
        if (AppGlobals.getInstance().getOrganizationSettings() == null) {
            errorCodes.add(404);
        }
        if (AppGlobals.getInstance().getServicesCache() == null) {
            errorCodes.add(405);
        }
        if (AppGlobals.getInstance().getCategoryCache() == null) {
            errorCodes.add(406);
        }
        if (AppGlobals.getInstance().getCustomerConfig() == null) {
            errorCodes.add(407);
        }
        if (SharedPrefs.getBoolean("is_loggedin", false) && AppGlobals.getInstance().getCenterSettings() == null) {
            errorCodes.add(408);
        }
        if (AppGlobals.getInstance().getTermsConfig() == null) {
            errorCodes.add(409);
        }
        if (errorCodes.size() > 0 && orgCallRetries > 0) {
            orgCallRetries -= 1;
            if (getActivity() != null) {
                StringBuilder errorCodeList = new StringBuilder();
                int index = 0;
                // Codes are joined in HashSet iteration order, each prefixed with "#" and
                // separated by ", ".
                for (Integer code : errorCodes) {
                    if (index != 0) {
                        errorCodeList.append(", ");
                    }
                    index++;
                    errorCodeList.append("#").append(code);
                }
                String message = String.format(getString(R.string.message_dialog_org_calls), errorCodeList.toString());
                if (orgCallRetries <= 1) {
                    ((BaseActivity) getActivity()).showError(true, message, false);
                }
                CrashLogs.ErrorReporter.getInstance().log(message, "Home Screen");
            }
            presenter.reportOrgErrors(errorCodes);
        } else if (orgCallRetries == 0 && errorCodes.size() > 0) {
            boolean criticalErrors = false;

            if (AppFlags.criticalErrorCodes != null && AppFlags.criticalErrorCodes.length > 0) {
                for (int code : AppFlags.criticalErrorCodes) {
                    if (code == 408 && errorCodes.contains(code) && SharedPrefs.getBoolean("is_loggedin", false) || (errorCodes.contains(code))) {
                        criticalErrors = true;
                    }
                }
            }
            if (getActivity() != null && criticalErrors) {
                String message = getString(R.string.error_org_calls_failure);
                DialogUtils.showSingleButtonDialog(getActivity(), message, getString(R.string.ok), true, new DialogUtils.AlertDialogListener() {
                    @Override
                    public void onClickDialog(boolean okButtonSelected) {
                        orgCallRetries = 3;
                    }
                });
                CrashLogs.ErrorReporter.getInstance().log(message, "Home Screen");
            }
        } else {
            orgCallRetries = 3;
        }
    }

    /**
     * Copies the AppFlags.requiredErrorCodes array into a set, so duplicate codes appear once.
     */
    private Set<Integer> getRequiredErrorCodes() {
        Set<Integer> codes = new HashSet<>();
        for (int code : AppFlags.requiredErrorCodes) {
            codes.add(code);
        }
        return codes;
    }

    /**
     * Once the catalog arrives, the deferred work from onCreateView runs: header, content refresh
     * and announcement banner.
     */
    @Override
    public void onOrgCatalogLoaded(OrganisationCatalogResModel organisationCatalog) {
        updateCenterHeader();
        refreshHomeContent();
        updateAnnouncementBanner();
    }

    /**
     * The response is stored, then cleared again when it has no preferred payment account. Enabled
     * auto pay marks the guest as configured and loads authorizations for the auto pay account.
     * The guest configuration is then refreshed with the spinner on, and the quick pass prompt is
     * considered after that succeeds.
     */
    @Override
    public void onAutoPayLoaded(AutoPayGetResponse autoPayResponse) {
        AppGlobals.getInstance().setAutoPayResponse(autoPayResponse);
        if (autoPayResponse == null || autoPayResponse.getPreferedPaymentAccount() == null || (autoPayResponse.getPreferedPaymentAccount() != null && TextUtils.isEmpty(autoPayResponse.getPreferedPaymentAccount()))) {
            AppGlobals.getInstance().setAutoPayResponse(null);
        }
        if (autoPayResponse != null && autoPayResponse.getIsAutopayEnabled()) {
            AppUtils.setGuestConfigured(true);
            this.presenter.loadAuthorizations(AppGlobals.getInstance().getAutoPayAccountId());
        }
        checkGuestConfiguration();
        updateZGoIcon();
        setLoading(true);
        CustomerUtils.updateGuestConfiguration(null, null, null, new ApiCallback() {
            @Override
            public void onSuccess(GuestDetailsResponse guestDetailsResponse) {
                setLoading(false);
                showZGoPrompt();
            }
        });

    }

    @Override
    public void onAuthorizationsLoaded(AuthorizationResponseModel authorizationResponseModel) {
        // An empty or null list does nothing. Otherwise any open outstanding sheet is closed
        // first. The first authorization with a positive due amount is shown; with dues of 0, 25
        // and 40, the one due 25 is used. When none is due, a not-due event is tracked.
        if (authorizationResponseModel != null && authorizationResponseModel.getAuthorizations() != null && authorizationResponseModel.getAuthorizations().size() > 0) {
            boolean nothingDue = true;

            if (isAdded() && autoPayOutstandingSheet != null) {
                autoPayOutstandingSheet.dismiss();
            }

            for (final Authorization auth : authorizationResponseModel.getAuthorizations()) {
                if (auth.getAutoPayDue() > 0) {
                    this.autoPayAuthorization = auth;
                    showAutoPayOutstandingSheet(auth);
                    HashMap<String, String> properties = new HashMap<String, String>();
                    AnalyticsTracker.track(AnalyticsEvents.AutoPayEvents.OUTSTANDING_SHOWN, properties);
                    nothingDue = false;
                    break;
                }
            }

            if (nothingDue) {
                HashMap<String, String> properties = new HashMap<String, String>();
                AnalyticsTracker.track(AnalyticsEvents.AutoPayEvents.NOT_DUE, properties);
            }
        }
    }

    /**
     * Stores the new center settings before re-checking guest configuration and the toolbar icon,
     * both of which read them.
     */
    @Override
    public void onCenterSettingsLoaded(GetCenterSettingResponse centerSettings) {
        AppGlobals.getInstance().setCenterSettings(centerSettings);
        checkGuestConfiguration();
        updateZGoIcon();
    }

    @Override
    public void onSettingsUpdated() {
        checkGuestConfiguration();
        updateZGoIcon();
        checkOrgSettingsErrors();
    }

    /**
     * A non-empty center list is stored. With upfront selection enabled and a stored center id,
     * that center becomes the selected one, or the first requested center when the id is not
     * found, and the header is updated.
     */
    @Override
    public void onCentersLoaded(CenterResponseModel centerResponseModel) {
        if (centerResponseModel != null && centerResponseModel.getCenters() != null && centerResponseModel.getCenters().size() > 0) {
            AppGlobals.getInstance().setCenterResponse(centerResponseModel);

            if (AppGlobals.getInstance().getFeatureFlags().getEnableCenterSelectionUpfront() && !TextUtils.isEmpty(SharedPrefs.getString("upfront_selected_center_id", ""))) {
                CenterNew selectedCenter = AppUtils.getCenterById(SharedPrefs.getString("upfront_selected_center_id", ""));
                if (selectedCenter == null) {
                    selectedCenter = centerResponseModel.getRequestedCenters().get(0);
                }
                AppGlobals.getInstance().setSelectedCenter(selectedCenter);
                updateCenterHeader();
            }
        }
    }

    @Override
    public void onAppUpdateAvailable(AppUpdateRespose appUpdateResponse) {
        // The update prompt is shown only when the host is a HomeActivity.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showUpdatePrompt();
        }
    }

    public void hideQuickBookSection() {
        homeScreenQuickBookServiceTxt.setVisibility(View.GONE);
        homeScreenViewPagerLyt.setVisibility(View.GONE);
        homeScreenQuickBookLl.setVisibility(View.GONE);
    }

    /**
     * Shows the section only when quick book is enabled, while hiding always happens; a disabled
     * feature therefore keeps the section hidden.
     */
    public void showQuickBookSection() {
        if (AppGlobals.getInstance().getFeatureFlags().getEnableQuickBook()) {
            homeScreenQuickBookServiceTxt.setVisibility(View.VISIBLE);
            homeScreenViewPagerLyt.setVisibility(View.VISIBLE);
            homeScreenQuickBookLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideUpcomingAppointments() {
        // Clearing the upcoming section also stores an empty set under the geofence center id key.
        SharedPrefs.putStringSet("geofence_center_id", new HashSet<String>());
        homeScreenUpcomingAptTxt.setVisibility(View.GONE);
        homeScreenUpcomingLl.setVisibility(View.GONE);
    }

    public void hideUpcomingClasses() {
        homeScreenUpcomingClassesTxt.setVisibility(View.GONE);
        homeScreenUpcomingClassesLl.setVisibility(View.GONE);
    }

    /**
     * Logged out, the normal icon shows when onboarding or login is pending or quick pass is
     * enabled; otherwise the icon is invisible but keeps its space. Logged in, quick pass, guest
     * and membership users see the configured icon only when checkout is configured and quick pass
     * is ready. Other users get no icon, and missing settings are logged. The quick pass status is
     * refreshed in every case.
     */
    public void updateZGoIcon() {
        if (!SharedPrefs.getBoolean("is_loggedin", false)) {
            if (AppUtils.isOnboardingPending() || AppUtils.isLoginPending() || AppUtils.isCytevikGoEnabled()) {
                zGoIcon.setImageResource(R.drawable.ic_z_go_normal_icon);
                zGoIcon.setContentDescription(getString(R.string.z_go_not_configured));
                zGoIcon.setVisibility(View.VISIBLE);
            } else {
                zGoIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (AppUtils.isZGoUser() || AppUtils.isGuestMode() || AppUtils.isMembershipUser()) {
                if (AppUtils.isCheckoutConfigured() && AppUtils.isZGoReady()) {
                    zGoIcon.setImageResource(R.drawable.ic_z_go_configured_icon);
                    zGoIcon.setContentDescription(getString(R.string.z_go_configured));
                    CrashLogs.ErrorReporter.getInstance().logWithExtras("Quick Pass configured Icon shown", "Quick Pass", null, null);
                } else {
                    zGoIcon.setImageResource(R.drawable.ic_z_go_normal_icon);
                    zGoIcon.setContentDescription(getString(R.string.z_go_not_configured));
                    CrashLogs.ErrorReporter.getInstance().logWithExtras("Quick Pass not configured Icon shown", "Quick Pass", null, null);
                }
                zGoIcon.setVisibility(View.VISIBLE);
            } else {
                zGoIcon.setVisibility(View.INVISIBLE);
                if (AppGlobals.getInstance().getCenterSettings() == null || AppGlobals.getInstance().getCenterSettings().getSettings() == null) {
                    CrashLogs.ErrorReporter.getInstance().logWithExtras("Center Settings is empty", "Quick Pass", null, null);
                }

                if (AppGlobals.getInstance().getOrganizationSettings() == null || AppGlobals.getInstance().getOrganizationSettings().getGeneral() == null) {
                    CrashLogs.ErrorReporter.getInstance().logWithExtras("Organisation Settings is empty", "Quick Pass", null, null);
                }
            }
        }
        AppUtils.refreshZGoStatus(getContext());
    }


    /**
     * The toolbar icon belongs to the activity, so it is hidden explicitly here. Pending demo
     * reminders are dropped so they do not run after the view is gone, and the presenter and
     * EventBus registration from onCreateView are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        zGoIcon.setVisibility(View.INVISIBLE);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        presenter.detachView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result for request code 109 or 117 may first show a cancellation
        // authorization message (109 only) and then asks the presenter to reload with argument 3.
        if ((requestCode == 109 || requestCode == 117) && resultCode == Activity.RESULT_OK) {
            Logger.info("form callback coming");
            if (requestCode == 109 && data != null && data.getExtras() != null && data.getExtras().getString("cancel_apt_authorization_error_message") != null && !TextUtils.isEmpty(data.getExtras().getString("cancel_apt_authorization_error_message"))) {
                DialogUtils.showMessage(getContext(), "", data.getExtras().getString("cancel_apt_authorization_error_message"));
            }
            this.presenter.loadForResult(3);
        } else if (requestCode == 109 && resultCode == Activity.RESULT_CANCELED && data != null && data.getExtras() != null) {

            if (data.getExtras().getString("cancel_apt_authorization_error_message") != null && !TextUtils.isEmpty(data.getExtras().getString("cancel_apt_authorization_error_message"))) {
                CustomerUtils.showThreeButtonAlert(getContext(), data.getExtras().getString("cancel_apt_authorization_error_message"), getString(R.string.ok_lable), getString(R.string.cacel), getString(R.string.alert_1_of_2), new DialogUtils.AlertDialogListener() {
                    @Override
                    public void onClickDialog(boolean positiveButton) {
                        CustomerUtils.showThreeButtonAlert(getContext(), data.getExtras().getString("cancel_apt_error_message"), getString(R.string.ok_lable), getString(R.string.cacel), getString(R.string.alert_2_of_2), null);
                    }
                });
            } else {
                AppUtils.showSnackbar(refreshLayout, data.getExtras().getString("cancel_apt_error_message"));
            }
        } else if (requestCode == 127) {
            Logger.info("form callback coming");
            if (AppGlobals.getInstance().getGuest() != null && AppGlobals.getInstance().getAutoPayResponse() != null && AppGlobals.getInstance().getAutoPayResponse().getIsAutopayEnabled()) {
                this.presenter.loadAuthorizations(AppGlobals.getInstance().getGuest().getId());
            }
        } else if (requestCode == 223 && resultCode == Activity.RESULT_OK) {
            if ((AppUtils.isZGoUser() || AppUtils.isMembershipUser()) && !AppUtils.isSelfCheckInConfigured()) {
                showZGoTooltip();
            }
        }
    }

    /**
     * Clears any earlier service selection, mandatory add-ons and variants, and may reset the
     * selected center to the organisation default, before opening service selection at the tapped
     * category position.
     */
    @Override
    public void onCategoryClick(Category category, int pos) {
        resetCatalogCache();
        if (getActivity() != null) {
            Intent goToServiceSelection = new Intent(getActivity(), ServiceSelectionActivity.class);
            goToServiceSelection.putExtra("service_cat_data", this.catalogResponse);
            goToServiceSelection.putExtra("service_cat_pager_position", pos);
            getActivity().startActivity(goToServiceSelection);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Both the classes and workshop tiles open FitnessHomeActivity; the extra names the
            // tab to open, and only the classes tap is tracked.
            case R.id.homescreen_classes_ll: {
                Intent intent = new Intent(getActivity(), FitnessHomeActivity.class);
                intent.putExtra("is_from fitness", "class_fragment");
                startActivity(intent);
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("switchto", "classesModule");
                AnalyticsTracker.track("newcma_app_classes_clicked", properties);
                break;
            }
            case R.id.homescreen_workshop_ll: {
                Intent intent = new Intent(getActivity(), FitnessHomeActivity.class);
                intent.putExtra("is_from fitness", "workshop_fragment");
                startActivity(intent);
                break;
            }

            // Directions and calls use the first appointment of the last onUpcomingLoaded
            // response. The click is tracked even when no appointment is available.
            case R.id.item_upcomingservice_direction:
            case R.id.item_bottonsheet_direction: {
                if (this.upcomingResponse != null && this.upcomingResponse.getAppointments() != null) {
                    if (this.upcomingResponse.getAppointments().size() > 0) {
                        Appointment appointment = this.upcomingResponse.getAppointments().get(0);
                        AppUtils.openMap(getActivity(), appointment.getCenter().getGeoLatitude() + "",
                                appointment.getCenter().getGeoLongitude() + "");
                    }
                }

                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("From", "home");
                AnalyticsTracker.track(AnalyticsEvents.Upcoming.DIRECTION_CLICK, properties);
                break;
            }

            case R.id.item_upcomingservice_call:
            case R.id.item_bottonsheet_call: {
                if (this.upcomingResponse != null && this.upcomingResponse.getAppointments() != null) {
                    if (this.upcomingResponse.getAppointments().size() > 0) {
                        Appointment appointment = this.upcomingResponse.getAppointments().get(0);
                        AppUtils.dialPhone(getActivity(), appointment.getCenter().getPhone1().getNumber(),
                                appointment.getCenter().getPhone1().getCountryId());
                    }
                }
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("From", "home");
                AnalyticsTracker.track(AnalyticsEvents.Upcoming.CALL_CLICK, properties);
                break;
            }

            case R.id.homescreen_upcomingappt_show_all: {
                showAllListener.showAllAppointments();
                HashMap<String, String> properties = new HashMap<String, String>();
                AnalyticsTracker.track(AnalyticsEvents.Upcoming.SHOW_ALL, properties);
                break;
            }

            case R.id.homescreen_upcoming_classes_show_all: {
                showAllListener.showAllClasses();
                break;
            }

            case R.id.homescreen_login_btn: {
                // Login from the membership row marks the login call as not independent before
                // opening social login.
                SharedPrefs.putBoolean("independent_login_call", false);
                openSocialLogin();
                break;
            }

            // With a default gift card center, gift cards open for that center directly; otherwise
            // the user's location is needed to pick one.
            case R.id.homescreen_gc_ll: {
                String id = null;
                if (AppGlobals.getInstance().getOrgCatalog() != null && AppGlobals.getInstance().getOrgCatalog().getOrganization() != null) {
                    id = AppGlobals.getInstance().getOrgCatalog().getOrganization().getDefaultGiftCardCenterId();
                }
                if (id != null) {
                    Intent intent = new Intent(getActivity(), GiftCardActivity.class);
                    intent.putExtra("center_id", id);
                    intent.putExtra("center_name", "");
                    startActivity(intent);
                } else {
                    requestLocationForGiftCard();
                }
                break;
            }
        }
    }

    private void openSocialLogin() {
        Intent intent = new Intent(getActivity(), SocialLoginActivity.class);
        intent.putExtra("login_from", "home");
        startActivity(intent);
    }

    /**
     * With permission and an attached activity, the last known location is saved to AppGlobals and
     * SharedPrefs and the center picker opens. A null location, or missing permission, opens the
     * location permission screen in gift card mode.
     */
    private void requestLocationForGiftCard() {
        if (AppUtils.hasLocationPermission(getActivity()) && getActivity() != null) {

            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {

                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                String placeName = AppUtils.getAddressFromLocation(location, getActivity());
                                AppGlobals.getInstance().setPlaceName(placeName);
                                SharedPrefs.putString("place_name", placeName);
                                SharedPrefs.putBoolean("is_location_added", true);
                                SharedPrefs.putString("address_text", placeName);
                                SharedPrefs.putDouble("latitude", location.getLatitude());
                                SharedPrefs.putDouble("longitude", location.getLongitude());
                                openCenterPicker();
                            } else {
                                openLocationPermission();
                            }
                        }

                    });
        } else {
            openLocationPermission();
        }
    }

    private void openCenterPicker() {
        Intent centerPickerIntent = new Intent(getActivity(), CenterPickerActivity.class);
        centerPickerIntent.putExtra("from_gift_card", true);
        startActivity(centerPickerIntent);
    }

    private void openLocationPermission() {
        Intent locationPermission = new Intent(getActivity(), LocationPermissionActivity.class);
        locationPermission.putExtra("from_gift_card", true);
        startActivity(locationPermission);
    }

    /**
     * Reloads the screen's data. Classes are hidden until onCheckInsLoaded shows them again. The
     * refresh spinner stops right away, before any load finishes. Auto pay reloads only when an
     * account id exists, and group appointments load for the stored center group ids.
     */
    public void refreshAllData() {

        if (presenter == null) {
            presenter = new HomePresenterImpl(this);
        }
        hideUpcomingClasses();
        presenter.loadUpcomingAppointments(getSelectedCenterId());
        fetchCenterCatalog();
        refreshLayout.setRefreshing(false);
        // Same membership row rule as setupViews, written in negated form: hidden when member
        // pricing is off or the user is logged in.
        rlMembershipLogin.setVisibility(!AppGlobals.getInstance().getFeatureFlags().getEnableMemberPrice() || SharedPrefs.getBoolean("is_loggedin", false) ? View.GONE : View.VISIBLE);
        if (AppGlobals.getInstance().getAutoPayAccountId() != null) {
            presenter.loadAutoPayStatus();
        }
        presenter.loadGroupAppointments(AppGlobals.getInstance().getCenterGroupIds());
        loadMemberPrices();
        checkGuestConfiguration();
        updateZGoIcon();
    }

    /**
     * Quick book always loads for the selected center, with no feature-flag check here.
     */
    public void loadQuickBookAppointments() {
        presenter.loadQuickBookAppointments(getSelectedCenterId());
    }

    /**
     * Member prices load only when member pricing is enabled.
     */
    private void loadMemberPrices() {
        if (AppGlobals.getInstance().getFeatureFlags().getEnableMemberPrice()) {
            presenter.loadMemberPrices(getSelectedCenterId());
        }
    }

    /**
     * Starts from the organisation's default center and is replaced by the stored upfront center
     * when upfront selection is enabled and an id is stored. Without a catalog or a stored id, the
     * result is "".
     */
    private String getSelectedCenterId() {
        String centerId = "";
        if (AppGlobals.getInstance().getOrgCatalog() != null && AppGlobals.getInstance().getOrgCatalog().getOrganization() != null) {
            centerId = AppGlobals.getInstance().getOrgCatalog().getOrganization().getDefaultCenterId();
        }

        if (AppGlobals.getInstance().getFeatureFlags().getEnableCenterSelectionUpfront() && !TextUtils.isEmpty(SharedPrefs.getString("upfront_selected_center_id", ""))) {
            centerId = SharedPrefs.getString("upfront_selected_center_id", "");
        }
        return centerId;

    }

    /**
     * Callbacks the host activity must implement; onAttach casts the context to both interfaces.
     */
    public interface HomeListeners {
        public interface ShowAllListener {
            void showAllAppointments();

            void showAllClasses();
        }

        public interface CenterNameListener {
            void setCenterName(String centerName);

        }
    }

}
