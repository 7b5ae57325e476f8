/*
 * Binds the home fragment's fields to views in the inflated layout, and unbind sets them all back
 * to null. The constructor needs the root of a layout that contains every id, and it writes
 * straight to the target's fields, so those fields cannot be private in HomeFragment. unbind works
 * once: it clears the stored target first, so a second call throws. After unbind the fragment's
 * view fields are null, and code that runs later must not use them.
 */
package com.cytevik.customer.screen.home;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.jonnylevi.R;

/**
 * Assigns the home layout's views to the fragment's annotated fields. Every id is required:
 * findRequiredViewAsType throws if one is missing or has another type.
 */
public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this also marks the binding as already cleared.
     */
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Each call finds the id under source and checks it against the class; the quoted string
        // names the field in the exception message, so a missing or wrongly typed id points to the
        // field.
        target.homeScreenQuickBookServiceTxt = Utils.findRequiredViewAsType(source, R.id.homescreen_quick_book_service_txt, "field 'homeScreenQuickBookServiceTxt'", TextView.class);
        target.homeScreenUpcomingAptTxt = Utils.findRequiredViewAsType(source, R.id.homescreen_upcomingappt_txt, "field 'homeScreenUpcomingAptTxt'", TextView.class);
        target.homeScreenUpcomingAptShowAll = Utils.findRequiredViewAsType(source, R.id.homescreen_upcomingappt_show_all, "field 'homeScreenUpcomingAptShowAll'", TextView.class);
        target.homeScreenGiftCardLl = Utils.findRequiredViewAsType(source, R.id.homescreen_gc_ll, "field 'homeScreenGiftCardLl'", LinearLayout.class);
        target.homeScreenUpcomingContainer = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_container, "field 'homeScreenUpcomingContainer'", FrameLayout.class);
        // The Button field is filled from homescreen_login_btn, while rlMembershipLogin below is
        // filled from rl_membership.
        target.btnMembershipLogin = Utils.findRequiredViewAsType(source, R.id.homescreen_login_btn, "field 'btnMembershipLogin'", Button.class);
        target.homeScreenUpcomingLl = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_ll, "field 'homeScreenUpcomingLl'", LinearLayout.class);
        target.homeScreenQuickBookLl = Utils.findRequiredViewAsType(source, R.id.homescreen_quick_book_ll, "field 'homeScreenQuickBookLl'", LinearLayout.class);
        target.homeScreenUpcomingClassesContainer = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_classes_container, "field 'homeScreenUpcomingClassesContainer'", FrameLayout.class);
        // The field name is used exactly as it is declared in HomeFragment, and it receives
        // homescreen_classes_ll.
        target.classeScreencontainer = Utils.findRequiredViewAsType(source, R.id.homescreen_classes_ll, "field 'classeScreencontainer'", LinearLayout.class);
        target.classesScreenCardview = Utils.findRequiredViewAsType(source, R.id.classes_screen_cardview, "field 'classesScreenCardview'", CardView.class);
        target.homeScreenUpcomingClassesTxt = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_classes_txt, "field 'homeScreenUpcomingClassesTxt'", TextView.class);
        target.homeScreenUpcomingClassesShowAll = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_classes_show_all, "field 'homeScreenUpcomingClassesShowAll'", TextView.class);
        target.homeScreenUpcomingClassesLl = Utils.findRequiredViewAsType(source, R.id.homescreen_upcoming_classes_ll, "field 'homeScreenUpcomingClassesLl'", LinearLayout.class);
        target.quickBookTagLine = Utils.findRequiredViewAsType(source, R.id.quick_book_tagline, "field 'quickBookTagLine'", TextView.class);
        target.homeScreenViewPager = Utils.findRequiredViewAsType(source, R.id.homepage_viewpager, "field 'homeScreenViewPager'", ViewPager.class);
        target.homeScreenViewPagerLyt = Utils.findRequiredViewAsType(source, R.id.homepage_viewpager_layout, "field 'homeScreenViewPagerLyt'", RelativeLayout.class);
        target.homeScreenProgress = Utils.findRequiredViewAsType(source, R.id.homescreen_progress, "field 'homeScreenProgress'", ProgressBar.class);
        target.rlMembershipLogin = Utils.findRequiredViewAsType(source, R.id.rl_membership, "field 'rlMembershipLogin'", RelativeLayout.class);
        target.googlePayTest = Utils.findRequiredViewAsType(source, R.id.tv_google_pay_testmode, "field 'googlePayTest'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.rl_announcement_banner, "field 'bannerLayout'", RelativeLayout.class);
        target.bannerInfoIcon = Utils.findRequiredViewAsType(source, R.id.iv_banner_icon, "field 'bannerInfoIcon'", ImageView.class);
        // bannerInfoText takes tv_banner_subheader and bannerMessage takes
        // tv_banner_subheader_message; the two ids are easy to swap by mistake.
        target.bannerInfoText = Utils.findRequiredViewAsType(source, R.id.tv_banner_subheader, "field 'bannerInfoText'", TextView.class);
        target.bannerTitle = Utils.findRequiredViewAsType(source, R.id.tv_banner_title, "field 'bannerTitle'", TextView.class);
        target.bannerMessage = Utils.findRequiredViewAsType(source, R.id.tv_banner_subheader_message, "field 'bannerMessage'", TextView.class);
        target.recyclerViewServices = Utils.findRequiredViewAsType(source, R.id.recyclerview_services, "field 'recyclerViewServices'", RecyclerView.class);
        target.quickBookFrameLayout = Utils.findRequiredViewAsType(source, R.id.quick_book_framelayout, "field 'quickBookFrameLayout'", FrameLayout.class);
        // The logo cards: the gift card field takes home_page_gift_card_logo_card_view.
        target.GcCardView = Utils.findRequiredViewAsType(source, R.id.home_page_gift_card_logo_card_view, "field 'GcCardView'", CardView.class);
        // workshopScreenCardview takes the view with id classes_logo_card_view, while
        // classesScreenCardview above takes classes_screen_cardview; renaming either id changes
        // which field it fills.
        target.workshopScreenCardview = Utils.findRequiredViewAsType(source, R.id.classes_logo_card_view, "field 'workshopScreenCardview'", CardView.class);
        target.workshopScreencontainer = Utils.findRequiredViewAsType(source, R.id.homescreen_workshop_ll, "field 'workshopScreencontainer'", LinearLayout.class);
        target.ivGiftCard = Utils.findRequiredViewAsType(source, R.id.iv_gift_card_logo, "field 'ivGiftCard'", ImageView.class);
        target.ivClasses = Utils.findRequiredViewAsType(source, R.id.iv_classes_logo, "field 'ivClasses'", ImageView.class);
        target.ivWorkshop = Utils.findRequiredViewAsType(source, R.id.iv_workshop_logo, "field 'ivWorkshop'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local before this.target is set to null, so the fields below are still
        // cleared on that instance.
        HomeFragment target = this.target;
        // A second unbind finds null here and fails instead of running silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding stops holding the fragment even if a line below throws.
        this.target = null;

        // Every field the constructor sets must be cleared here; once they are null the fragment
        // no longer keeps the old views reachable.
        target.homeScreenQuickBookServiceTxt = null;
        target.homeScreenUpcomingAptTxt = null;
        target.homeScreenUpcomingAptShowAll = null;
        target.homeScreenGiftCardLl = null;
        target.homeScreenUpcomingContainer = null;
        target.btnMembershipLogin = null;
        target.homeScreenUpcomingLl = null;
        target.homeScreenQuickBookLl = null;
        target.homeScreenUpcomingClassesContainer = null;
        target.classeScreencontainer = null;
        target.classesScreenCardview = null;
        target.homeScreenUpcomingClassesTxt = null;
        target.homeScreenUpcomingClassesShowAll = null;
        target.homeScreenUpcomingClassesLl = null;
        target.quickBookTagLine = null;
        target.homeScreenViewPager = null;
        target.homeScreenViewPagerLyt = null;
        target.homeScreenProgress = null;
        target.rlMembershipLogin = null;
        target.googlePayTest = null;
        target.refreshLayout = null;
        target.bannerLayout = null;
        target.bannerInfoIcon = null;
        target.bannerInfoText = null;
        target.bannerTitle = null;
        target.bannerMessage = null;
        target.recyclerViewServices = null;
        target.quickBookFrameLayout = null;
        target.GcCardView = null;
        target.workshopScreenCardview = null;
        target.workshopScreencontainer = null;
        target.ivGiftCard = null;
        target.ivClasses = null;
        target.ivWorkshop = null;
    }
}
