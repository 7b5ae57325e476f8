/*
 * Wraps the categories array of the catalog reply. When the key is absent, Gson leaves the list
 * null rather than empty, so callers must check it before iterating.
 */
package com.cytevik.customer.models.appointment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The service catalog, by category.
 */
public class CatalogServiceCategoryResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
