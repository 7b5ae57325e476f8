/*
 * Gson wrapper whose single "organization" key yields the Organization. getOrganization returns
 * null when the answer lacks that key.
 */
package com.cytevik.customer.models.orgcatalog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The organisation catalog.
 */
public class OrganisationCatalogResModel {
    @SerializedName("organization")
    @Expose
    private Organization organization;

    public Organization getOrganization() {
        return organization;
    }
}
