/*
 * Gson model that keeps the center's settings as an untyped map. Values arrive as Gson's default
 * types, so JSON numbers come back as Double and nested objects as maps.
 */
package com.cytevik.customer.models.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * Settings of the selected center.
 */
public class GetCenterSettingResponse {
    @SerializedName("settings")
    @Expose
    private Map<String, Object> settings;

    public Map<String, Object> getSettings() {
        return settings;
    }
}
