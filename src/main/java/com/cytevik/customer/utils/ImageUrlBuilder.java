/*
 * Holds one image address and returns it unchanged from build, with no formatting or checking of
 * any kind.
 */
package com.cytevik.customer.utils;

/** The address of an image from the org template; it is used as given. */
public class ImageUrlBuilder {

    private final String url;

    public ImageUrlBuilder(String url) {
        this.url = url;
    }

    public String build() {
        return url;
    }
}
