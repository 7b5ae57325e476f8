/*
 * Collects what has been picked for one booked service: therapist, service, variant, their catalog
 * details, prerequisites and add-ons, and whether the mandatory add-ons were answered. Code fills
 * it through setters, and most parts have no getter. The annotations give the JSON keys for Gson.
 * Unlike Service, it is not Serializable.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A service picked for booking, with its therapist, variant and add-ons.
 */
public class ServiceBookedModel {
    @SerializedName("requested_therapist")
    @Expose
    private RequestedTherapist requestedTherapist;
    /**
     * Set only through setAppointmentId, with no getter. While it is unset, Gson's default of
     * skipping nulls leaves the key out of the JSON.
     */
    @SerializedName("appointment_id")
    @Expose
    private String appointmentId;
    /**
     * Both detail slots use ServiceCatDetails, whose equality rests on id alone. Comparing the two
     * slots tells only whether they name the same catalog entry.
     */
    @SerializedName("service_variant_cat_details")
    @Expose
    private ServiceCatDetails serviceVariantCatDetails;
    @SerializedName("service_cat_details")
    @Expose
    private ServiceCatDetails serviceCatDetails;
    @SerializedName("service_prequisite_list")
    @Expose
    private List<ServicePreRequisite> servicePrequisiteList;
    @SerializedName("variant")
    @Expose
    private Variant variant;
    @SerializedName("service")
    @Expose
    private Service service;
    @SerializedName("add_on")
    @Expose
    private List<AddOn> addOn;
    /**
     * Primitive flag, false until setMandatoryAddOnAnswered(true) is called, and false when read
     * from JSON without the key.
     */
    @SerializedName("mandatory_add_on_answered")
    @Expose
    private boolean mandatoryAddOnAnswered;

    public void setRequestedTherapist(RequestedTherapist requestedTherapist) {
        this.requestedTherapist = requestedTherapist;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public ServiceCatDetails getServiceVariantCatDetails() {
        return serviceVariantCatDetails;
    }

    public ServiceCatDetails getServiceCatDetails() {
        return serviceCatDetails;
    }

    public boolean isMandatoryAddOnAnswered() {
        return mandatoryAddOnAnswered;
    }

    public void setServiceVariantCatDetails(ServiceCatDetails serviceVariantCatDetails) {
        this.serviceVariantCatDetails = serviceVariantCatDetails;
    }

    public void setServiceCatDetails(ServiceCatDetails serviceCatDetails) {
        this.serviceCatDetails = serviceCatDetails;
    }

    public void setServicePrequisiteList(List<ServicePreRequisite> servicePrequisiteList) {
        this.servicePrequisiteList = servicePrequisiteList;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setAddOn(List<AddOn> addOn) {
        this.addOn = addOn;
    }

    public void setMandatoryAddOnAnswered(boolean mandatoryAddOnAnswered) {
        this.mandatoryAddOnAnswered = mandatoryAddOnAnswered;
    }
}
