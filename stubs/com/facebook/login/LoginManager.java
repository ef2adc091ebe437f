// Stand-in for the Facebook SDK, which is not on this machine: the sign-in. logInWithReadPermissions
// starts it for result 64206; the answer (extras user_id, access_token, error) goes to the registered
// callback: canceled → onCancel, OK with a token → onSuccess, else → onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String error = data == null ? null : data.getStringExtra("error");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new FacebookException(error != null ? error : "No access token"));
            } else {
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.SIGN_IN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the current token is cleared here; the Facebook SDK's logOut also clears the
        // current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
