/*
 * Resolves each renameable word by reading the feature-flag model from AppGlobals on every call.
 * When the model is absent or the value is null or empty, it falls back to a built-in default.
 * Nothing is cached, so a config loaded later takes effect on the next call. The brand name's
 * default comes from the app_name string resource rather than a literal.
 */
package com.cytevik.customer.utils;

import android.text.TextUtils;

import com.cytevik.customer.models.customjson.JsonDataModel;
import com.cytevik.jonnylevi.R;

/**
 * Words the organization can rename (from the config model); a missing or empty label gives the
 * plain default.
 */
public class LabelFormatter {

    public static String getTherapistLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getTherapistLabel() : null, "Therapist");
    }

    public static String getSelfCheckinLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getSelfCheckinLabel() : null, "Self Check-in");
    }

    public static String getBrandName() {
        JsonDataModel config = config();
        return label(config != null ? config.getBrandName() : null,
                CmaApplication.getInstance().getString(R.string.app_name));
    }

    public static String getSupportText() {
        JsonDataModel config = config();
        return label(config != null ? config.getSupportText() : null, "our support team");
    }

    public static String getCenterLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getCenterLabel() : null, "center");
    }

    public static String getAddonsLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getAddonsLabel() : null, "Add-ons");
    }

    public static String getFormsLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getFormsLabel() : null, "forms");
    }

    public static String getProviderLabel() {
        JsonDataModel config = config();
        return label(config != null ? config.getProviderLabel() : null, "provider");
    }

    /**
     * Read fresh on each call and may be null, which is why every getter checks it before reading
     * a label.
     */
    private static JsonDataModel config() {
        return AppGlobals.getInstance().getFeatureFlags();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a config that sets "" gets the default, while
     * whitespace such as " " is kept as given.
     */
    private static String label(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
