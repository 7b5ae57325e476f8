/*
 * Gson model of a class instructor: a name and a map of photo URLs, each read from the JSON key in
 * its annotation and reached through a plain getter.
 */
package com.cytevik.customer.fitnessmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

/**
 * The instructor of a class.
 */
public class Instructor {
    @SerializedName("name")
    @Expose
    private String name;
    /** Photo URLs by size key, e.g. "px100". */
    @SerializedName("photos")
    @Expose
    private HashMap<String, String> photos;

    public String getName() {
        return name;
    }

    public HashMap<String, String> getPhotos() {
        return photos;
    }
}
