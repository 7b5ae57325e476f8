package com.cytevik.customer.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The saved login answer.
 */
public class LoginResponseModel {
    @SerializedName("current_user")
    @Expose
    private CurrentUser currentUser;

    public CurrentUser getCurrentUser() {
        return currentUser;
    }
}
