/*
 * Bridges Facebook login to native code. A lazily created singleton registers a login callback in
 * init. The static login() starts a read-permission login from the current activity. The host
 * activity must forward its activity results so the CallbackManager can deliver the outcome. Each
 * outcome ends in the native onFacebookResult with code 0 for success, -1 for cancel or -2 for
 * error, plus either the token or a message. init must run before onActivityResult, because
 * callbackManager is only set there.
 */
package com.obbenex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obbenex.library.utils.NFContextHolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class NFFacebookManager {

    private static final String LOG_TAG = "NFFacebookManager";
    private static final int FACEBOOK_ERROR = -2;
    private static final int FACEBOOK_CANCEL = -1;
    private static final int FACEBOOK_SUCCESS = 0;

    /**
     * Package-visible and created on the first getInstance call; getInstance is synchronized, so
     * concurrent first calls share one instance.
     */
    static NFFacebookManager sInstance = null;

    /**
     * Set from the latest successful login result; a cancel or an error leaves the previous values
     * in place.
     */
    private AccessToken accessToken = null;
    private Set<String> grantedPermissions = null;
    private Set<String> deniedPermissions = null;

    private CallbackManager callbackManager;

    private NFFacebookManager() {

    }

    public static synchronized NFFacebookManager getInstance() {
        if (sInstance == null) {
            sInstance = new NFFacebookManager();
        }

        return sInstance;
    }

    public void init(Context context) {
        FacebookSdk.sdkInitialize(context);

        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        grantedPermissions = loginResult.getRecentlyGrantedPermissions();
                        deniedPermissions = loginResult.getRecentlyDeniedPermissions();

                        onFacebookResult(FACEBOOK_SUCCESS, loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        onFacebookResult(FACEBOOK_CANCEL,
                                "Facebook Login canceled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        onFacebookResult(FACEBOOK_ERROR, error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Must be called from the activity's onActivityResult after init; before init, callbackManager
     * is null and this throws a NullPointerException.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void login() {
        Activity activity = NFContextHolder.getCurrentActivity();
        NFFacebookManager.getInstance().login(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Exceptions from starting the login are only logged, so in that case no onFacebookResult call
     * follows.
     */
    public void login(Activity activity, Collection<String> permission) {
        try {
            LoginManager.getInstance().logInWithReadPermissions(activity, permission);
        } catch (Exception e) {
            Log.e(LOG_TAG, "facebook login exception", e);
        }
    }

    public static native void onFacebookResult(int resultCode, String oAuthCode);
}
