/*
 * Runs a Facebook SDK login from a host fragment. login initializes the SDK managers on demand,
 * hooks a lifecycle listener into the host's dispatcher so activity results reach the
 * CallbackManager, registers a fresh callback and starts the read-permission login. On success a
 * Graph /me request fetches the profile, which becomes a ProductInfo. The host wrapper is held
 * weakly, and releaseCallbacks is the one teardown path: it runs at the next login, on host
 * destruction and after a completed fetch.
 */
package com.sf.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sf.sdk.login.PlatformLoginManager;
import com.sf.sdk.login.LoginPlugin;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFSize;
import com.sf.sdk.lifecycle.ActivityPluginBase;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.lifecycle.LifecycleListener;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Login plugin backed by the Facebook SDK. Every outcome, success or failure, is reported to
 * PlatformLoginManager under platformType. Nothing is returned to the caller.
 */
public class FacebookLogin implements LoginPlugin {
    /**
     * These read permissions are requested on every login, whichever fragment type the host
     * provides.
     */
    private static final List READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    private final int platformType = AccountType.Facebook;
    /**
     * The field is volatile so another thread sees a finished init. init sets it only after both
     * managers exist and resets it when it fails.
     */
    private volatile boolean initialized = false;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private WeakReference wrapperRef;
    /**
     * The listener is attached to the host dispatcher during login. It forwards activity results
     * into the CallbackManager, which is how the login outcome reaches the registered callback,
     * and it tears everything down when the host is destroyed.
     */
    private final LifecycleListener lifecycleListener = new ActivityPluginBase() {

        @Override
        public void onDestroy() {
            releaseCallbacks();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            LogManager.info("SFSDK", "onActivityResult called in facebook login.requestCode:" + requestCode);
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * A second call after a successful init only logs a warning. On an exception the flag stays
     * false, so the next login retries init, and the failure is reported to PlatformLoginManager
     * with a localized message.
     */
    public void init(Context context) {
        try {
            if (initialized) {
                LogManager.warn("SFSDK", "Facebook login init already. just ignore.");
                return;
            }
            loginManager = LoginManager.getInstance();
            callbackManager = CallbackManager.Factory.create();
            initialized = true;
        } catch (Exception e) {
            LogManager.error("SFSDK", "Facebook login init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
            PlatformLoginManager.getInstance().onLoginFailed(platformType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(context, "R.string.sf_error_login_failed"));
        }
    }

    @Override
    public void login(final FragmentWrapper fragmentWrapper) {
        final Activity activity = fragmentWrapper.getActivity();
        try {
            // login retries init itself, then checks the flag again, because init catches its own
            // exception and only leaves the flag false.
            if (!initialized) {
                LogManager.info("SFSDK", "Facebook not initialized. just call init to retry");
                init(activity);
            }
            if (!initialized) {
                LogManager.error("SFSDK", "Facebook login init failed.");
                PlatformLoginManager.getInstance().onLoginFailed(platformType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(activity, "R.string.sf_error_login_failed"));
                return;
            }

            //Release the callback and listener of an earlier login, if any
            if (this.wrapperRef != null) {
                releaseCallbacks();
            }
            this.wrapperRef = new WeakReference(fragmentWrapper);
            // The listener must be in place before the login starts so the activity result is
            // routed into callbackManager.
            fragmentWrapper.getDispatcher().addListener(lifecycleListener);

            // Logging out first clears any current Facebook session so the user goes through the
            // login flow again.
            loginManager.logOut();
            // A new callback is registered on every login. It is unregistered in releaseCallbacks,
            // which runs after a successful fetch, at the next login or when the host is destroyed.
            loginManager.registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleLoginSuccess((LoginResult) result);
                }

                @Override
                public void onCancel() {
                    LogManager.info("SFSDK", "Facebook login failed. user cancel");
                    PlatformLoginManager.getInstance().onLoginFailed(platformType, ErrorCode.PLATFORM_LOGIN_CANCELED, UiUtils.getStringByName(activity, "R.string.sf_error_login_canceled"));
                }

                @Override
                public void onError(FacebookException exception) {
                    LogManager.error("SFSDK", "Facebook login failed with exception:" + exception.getMessage());
                    exception.printStackTrace();
                    PlatformLoginManager.getInstance().onLoginFailed(platformType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(activity, "R.string.sf_error_login_failed"));
                }

                // Only the user ID is logged. The access token goes to fetchUserInfo, which
                // finishes the login asynchronously.
                private void handleLoginSuccess(LoginResult loginResult) {
                    LogManager.info("SFSDK", "Facebook login success. facebook user id:" + loginResult.getAccessToken().getUserId());
                    fetchUserInfo(loginResult.getAccessToken());
                }
            });
            Fragment supportFragment = fragmentWrapper.getSupportFragment();
            // AndroidX fragments use the logInWithReadPermissions overload that takes the
            // CallbackManager, and platform fragments use the overload without it.
            if (supportFragment != null) {
                loginManager.logInWithReadPermissions(supportFragment, callbackManager, READ_PERMISSIONS);
            } else {
                android.app.Fragment platformFragment = fragmentWrapper.getPlatformFragment();
                loginManager.logInWithReadPermissions(platformFragment, READ_PERMISSIONS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.error("SFSDK", "Facebook login failed with exception:" + e.getMessage());
            // Any exception during setup is reported as a failure, with the exception message
            // appended to the localized text.
            PlatformLoginManager.getInstance().onLoginFailed(platformType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(activity, "R.string.sf_error_login_failed") + e.getMessage());
        }
    }

    @Override
    public void logout(FragmentWrapper fragmentWrapper) {
        // Precondition: init must have succeeded, because loginManager is assigned only there.
        loginManager.logOut();
    }

    /**
     * Undoes what login set up: it unregisters the Facebook callback, detaches the lifecycle
     * listener from a host that is still active, and clears the weak reference. Precondition:
     * login has stored wrapperRef.
     */
    public void releaseCallbacks() {
        if (loginManager != null) {
            loginManager.unregisterCallback(callbackManager);
        }
        FragmentWrapper fragmentWrapper = (FragmentWrapper) wrapperRef.get();
        // A collected or inactive wrapper is skipped, and its dispatcher is not touched.
        if (fragmentWrapper != null && fragmentWrapper.isActive()) {
            fragmentWrapper.getDispatcher().removeListener(lifecycleListener);
        }
        wrapperRef.clear();
    }

    /**
     * Asks the Graph API for the listed profile fields of the token's owner. The completion
     * callback hands the result object, which may be null, to sendLoginResult.
     */
    private void fetchUserInfo(final AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putString("fields", "id,name,first_name,middle_name,last_name,link,email,picture");
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        FacebookLogin.this.sendLoginResult(accessToken, object);
                    }
                });
        request.setParameters(params);
        request.setHttpMethod(HttpMethod.GET);
        request.executeAsync();
    }

    private void sendLoginResult(AccessToken accessToken, JSONObject userInfo) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.setType(platformType);
        productInfo.setAccountId(accessToken.getUserId());
        productInfo.setToken(accessToken.getToken());
        // With Graph data, the name, email and picture URL come from it, and optString gives empty
        // strings for missing fields. For example, picture {data:{url:..., width:100, height:100}}
        // also sets a 100x100 SFSize, and the size is set only when both dimensions are present.
        if (userInfo != null) {
            productInfo.setDisplayName(userInfo.optString("name"));
            productInfo.setEmail(userInfo.optString("email"));
            JSONObject picture = userInfo.optJSONObject("picture");
            if (picture != null) {
                JSONObject pictureData = picture.optJSONObject("data");
                if (pictureData != null) {
                    productInfo.setAvatarUrl(pictureData.optString("url"));
                    if (pictureData.has("width") && pictureData.has("height")) {
                        productInfo.setSize(new SFSize(pictureData.optInt("width"), pictureData.optInt("height")));
                    }
                }
            }
        } else {
            // Without Graph data, the SDK's cached Profile supplies the name and picture URI, and
            // the email stays unset.
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                productInfo.setDisplayName(profile.getName());
                Uri uri = profile.getPictureUri();
                productInfo.setAvatarUrl(uri == null ? null : uri.toString());
            }
        }
        PlatformLoginManager.getInstance().onLoginSuccess(platformType, productInfo);
        // Teardown comes only after the success report, so the callback and listener stay
        // registered for the whole fetch.
        releaseCallbacks();
    }
}
