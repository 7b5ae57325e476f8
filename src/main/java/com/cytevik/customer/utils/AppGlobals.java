/*
 * One process-wide instance holds every loaded piece. Callers reach it through getInstance and
 * read or replace pieces through plain getters and setters, with no synchronization. reset swaps
 * in a brand-new instance, so an AppGlobals reference taken before the reset still points at the
 * old state. clearCaches instead empties the booking selection of the current instance. Getters
 * return the live objects, including the mutable selected-services and center-id lists, so a
 * caller that edits a returned list edits the shared state.
 */
package com.cytevik.customer.utils;

import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.cytevik.customer.models.addon.MandatoryAddon;
import com.cytevik.customer.models.appointment.CatalogServiceCategoryResponse;
import com.cytevik.customer.models.appointment.Category;
import com.cytevik.customer.models.appointment.Guest;
import com.cytevik.customer.models.appointment.ServiceBookedModel;
import com.cytevik.customer.models.appointment.ServiceCatDetails;
import com.cytevik.customer.models.appointment.Variant;
import com.cytevik.customer.models.center.CenterNew;
import com.cytevik.customer.models.center.CenterResponseModel;
import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.customer.models.login.CurrentUser;
import com.cytevik.customer.models.login.GuestEmployee;
import com.cytevik.customer.models.login.LoginResponseModel;
import com.cytevik.customer.models.orgcatalog.OrgTemplate;
import com.cytevik.customer.models.orgcatalog.OrganisationCatalogResModel;
import com.cytevik.customer.models.payment.AutoPayGetResponse;
import com.cytevik.customer.models.setting.GetCenterSettingResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the app has loaded, held for the process: org data and settings, the guest, the selected
 * center and the booking selection. The feature flags, service list and variant map are never
 * null.
 */
public class AppGlobals {

    /**
     * Not final because reset replaces it. It is created eagerly, so getInstance never returns
     * null.
     */
    private static AppGlobals instance = new AppGlobals();

    private OrganisationCatalogResModel orgCatalog;
    private OrgTemplate orgTemplate;
    /**
     * Starts as an empty model so readers such as AppUtils.getDemoAppointment can call methods on
     * it before any org data has been set.
     */
    private JsonDataModel featureFlags = new JsonDataModel();
    private OrganizationCatalogSettingsResponse organizationSettings;
    private GetCenterSettingResponse centerSettings;
    private CenterResponseModel centerResponse;
    /**
     * Held apart from centerResponse and centerSettings. Setting it does not update either of
     * them, so the caller keeps all three in step.
     */
    private CenterNew selectedCenter;
    private Guest guest;
    private GuestEmployee guestEmployee;
    private CurrentUser currentUser;
    private LoginResponseModel loginResponse;
    /**
     * Backs both getAutoPayAccountId and getSettingsKey, so setUserId changes both answers at
     * once. Before it is set, both return null.
     */
    private String userId;
    private String placeName;
    private AutoPayGetResponse autoPayResponse;
    private CatalogServiceCategoryResponse catalog;
    private List<Category> categories;
    private List<MandatoryAddon> mandatoryAddons = new ArrayList<>();
    /**
     * Keyed by ServiceCatDetails, so a lookup finds a variant only if that class's equals and
     * hashCode match the stored key.
     */
    private HashMap<ServiceCatDetails, Variant> variantMap = new HashMap<>();
    /**
     * Final and only ever cleared in place, so a list handed out by getSelectedServices sees later
     * changes, including clearCaches.
     */
    private final List<ServiceBookedModel> selectedServices = new ArrayList<>();
    /**
     * Entries are added only through setCenterIds, which keeps them unique.
     */
    private final List<String> centerGroupIds = new ArrayList<>();
    // Pieces the home screen's org-data check only tests for null; the backend fills them.
    private Object accountSettings;
    private Object servicesCache;
    private Object categoryCache;
    private Object customerConfig;
    private Object termsConfig;

    public static AppGlobals getInstance() {
        return instance;
    }

    /** Forgets everything loaded (a fresh start, e.g. between tests). */
    public static void reset() {
        instance = new AppGlobals();
    }

    /** Drops the booking selection and the center id list (CacheUtils.clearAppCache). */
    void clearCaches() {
        // The add-on list and variant map are replaced rather than cleared, so a list or map a
        // caller obtained earlier keeps its old entries. The two final lists below are emptied in
        // place, so the lists callers already hold are emptied too.
        mandatoryAddons = new ArrayList<>();
        variantMap = new HashMap<>();
        selectedServices.clear();
        centerGroupIds.clear();
    }

    public OrganisationCatalogResModel getOrgCatalog() {
        return orgCatalog;
    }

    public void setOrgCatalog(OrganisationCatalogResModel orgCatalog) {
        this.orgCatalog = orgCatalog;
    }

    public OrgTemplate getOrgTemplate() {
        return orgTemplate;
    }

    public void setOrgTemplate(OrgTemplate orgTemplate) {
        this.orgTemplate = orgTemplate;
    }

    public JsonDataModel getFeatureFlags() {
        return featureFlags;
    }

    public void setFeatureFlags(JsonDataModel featureFlags) {
        this.featureFlags = featureFlags;
    }

    public OrganizationCatalogSettingsResponse getOrganizationSettings() {
        return organizationSettings;
    }

    public void setOrganizationSettings(OrganizationCatalogSettingsResponse organizationSettings) {
        this.organizationSettings = organizationSettings;
    }

    public GetCenterSettingResponse getCenterSettings() {
        return centerSettings;
    }

    public void setCenterSettings(GetCenterSettingResponse centerSettings) {
        this.centerSettings = centerSettings;
    }

    public CenterResponseModel getCenterResponse() {
        return centerResponse;
    }

    public void setCenterResponse(CenterResponseModel centerResponse) {
        this.centerResponse = centerResponse;
    }

    public CenterNew getSelectedCenter() {
        return selectedCenter;
    }

    public void setSelectedCenter(CenterNew selectedCenter) {
        this.selectedCenter = selectedCenter;
    }

    public Guest getGuest() {
        return guest;
    }

    public void setGuest(Guest guest) {
        this.guest = guest;
    }

    public GuestEmployee getGuestEmployee() {
        return guestEmployee;
    }

    public void setGuestEmployee(GuestEmployee guestEmployee) {
        this.guestEmployee = guestEmployee;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setLoginResponse(LoginResponseModel loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The signed-in guest's id: the account autopay belongs to. */
    public String getAutoPayAccountId() {
        return userId;
    }

    /** Key of the guest's pending self-pay/self check-in choices: the signed-in guest's id. */
    public String getSettingsKey() {
        // Returns the same field as getAutoPayAccountId. Until setUserId runs, AppUtils looks up
        // the pending self-pay and self check-in choices under a null key, which HashMap accepts.
        return userId;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public AutoPayGetResponse getAutoPayResponse() {
        return autoPayResponse;
    }

    public void setAutoPayResponse(AutoPayGetResponse autoPayResponse) {
        this.autoPayResponse = autoPayResponse;
    }

    /**
     * Returns the value stored by setCatalog; the getter and setter names differ but share the
     * catalog field.
     */
    public CatalogServiceCategoryResponse getServiceCategories() {
        return catalog;
    }

    public void setCatalog(CatalogServiceCategoryResponse catalog) {
        this.catalog = catalog;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setMandatoryAddons(List<MandatoryAddon> mandatoryAddons) {
        this.mandatoryAddons = mandatoryAddons;
    }

    public HashMap<ServiceCatDetails, Variant> getVariantMap() {
        return variantMap;
    }

    /**
     * Stores the caller's map itself, so getVariantMap later returns that same object and the
     * caller's edits show through.
     */
    public void setSelectedVariants(HashMap<ServiceCatDetails, Variant> variantMap) {
        this.variantMap = variantMap;
    }

    public List<ServiceBookedModel> getSelectedServices() {
        return selectedServices;
    }

    /**
     * "" empties the list; any other id is added once. The list holds the centers of the guest's
     * past appointments.
     */
    public void setCenterIds(String centerId) {
        // Worked example: setCenterIds("a"), then "b", then "a" again leaves [a, b]; a later call
        // with null or "" empties the list. contains scans the whole list, so each add costs time
        // in proportion to its length.
        if (centerId == null || centerId.isEmpty()) {
            centerGroupIds.clear();
        } else if (!centerGroupIds.contains(centerId)) {
            centerGroupIds.add(centerId);
        }
    }

    public List<String> getCenterGroupIds() {
        return centerGroupIds;
    }

    public Object getAccountSettings() {
        return accountSettings;
    }

    public void setAccountSettings(Object accountSettings) {
        this.accountSettings = accountSettings;
    }

    public Object getServicesCache() {
        return servicesCache;
    }

    public void setServicesCache(Object servicesCache) {
        this.servicesCache = servicesCache;
    }

    public Object getCategoryCache() {
        return categoryCache;
    }

    public void setCategoryCache(Object categoryCache) {
        this.categoryCache = categoryCache;
    }

    public Object getCustomerConfig() {
        return customerConfig;
    }

    public void setCustomerConfig(Object customerConfig) {
        this.customerConfig = customerConfig;
    }

    public Object getTermsConfig() {
        return termsConfig;
    }

    public void setTermsConfig(Object termsConfig) {
        this.termsConfig = termsConfig;
    }
}
