// Stand-in for the Facebook SDK's LoginButton: a click signs in one stand-in Facebook user (same user id
// for the whole process, a new token each time) later on the main thread; the token becomes current
// and the callback registered by then gets onSuccess. The asked permissions are all granted.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class LoginButton extends Button {

    private static final String USER_ID = Long.toString(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));

    private List<String> permissions = Collections.singletonList("public_profile");
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    /** Nothing to do: every asked permission is granted, so none needs asking again. */
    public void setAuthType(String authType) {
    }

    /** Replaces any callback registered before. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final List<String> granted = permissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), USER_ID, granted);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
        return true;
    }
}
