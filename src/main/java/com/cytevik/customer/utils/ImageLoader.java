/*
 * Builds Glide RequestOptions from the flags and starts an asynchronous load into the given
 * ImageView. Glide.with(context) ties the request to that context's lifecycle, and into() cancels
 * any earlier load on the same view.
 */
package com.cytevik.customer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** Loads a remote image with Glide; the placeholder shows while loading and when it fails. */
public class ImageLoader {

    /**
     * @param unused      callers pass null (no request listener is used)
     * @param circleCrop  crops the image to a circle
     * @param centerCrop  scales and crops the image to fill the view
     * @param skipCache   loads from the network every time (no memory or disk cache)
     */
    public static void load(Context context, String url, Object unused, ImageView imageView, int placeholderRes,
                            boolean circleCrop, boolean centerCrop, boolean skipCache) {
        // The same resource serves as placeholder and error image, so a failed load looks the same
        // as one still loading.
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(placeholderRes);
        if (centerCrop) {
            options = options.centerCrop();
        }
        // Applied after centerCrop, so when both flags are set circleCrop is the last
        // transformation requested.
        if (circleCrop) {
            options = options.circleCrop();
        }
        if (skipCache) {
            // Both memory and disk caches are bypassed, so every call fetches the image from the
            // network again.
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
