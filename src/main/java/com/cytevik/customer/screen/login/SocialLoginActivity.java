/*
 * Marks the app as signed in for a fixed guest. It writes the login flag, the user id and an empty
 * login response as JSON to SharedPrefs, mirrors the response and id into AppGlobals, then posts
 * ProfileUpdatedEvent and closes. The order matters, since subscribers to the event read the
 * stored state.
 */
package com.cytevik.customer.screen.login;

import android.os.Bundle;
import android.view.View;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.events.ProfileUpdatedEvent;
import com.cytevik.customer.models.login.LoginResponseModel;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.SharedPrefs;
import com.cytevik.jonnylevi.R;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * Plain stand-in for the sign-in service: one button signs in as the stub backend's guest
 * "guest-1" (the login data HomeFragment reads is stored in SharedPrefs) and closes the screen.
 */
public class SocialLoginActivity extends BaseActivity {

    private static final String GUEST_ID = "guest-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);
        findViewById(R.id.social_login_guest_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        LoginResponseModel loginResponse = new LoginResponseModel();
        // This flag is what HomePresenterImpl's isLoggedIn reads.
        SharedPrefs.putBoolean("is_loggedin", true);
        SharedPrefs.putString("user_id", GUEST_ID);
        SharedPrefs.putString("login_response", new Gson().toJson(loginResponse));
        AppGlobals.getInstance().setLoginResponse(loginResponse);
        AppGlobals.getInstance().setUserId(GUEST_ID);
        // The home screen reloads its content for the signed-in guest.
        EventBus.getDefault().post(new ProfileUpdatedEvent());
        // Finishing last means the event has already been posted when the previous screen comes
        // back.
        finish();
    }
}
