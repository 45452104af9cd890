/*
 * Signs a user in with Google through the Play Services sign-in client and reports the outcome to
 * PlatformLoginManager. init builds the client once from the web client id held by SdkSession,
 * requesting email and an ID token. login retries init if needed, attaches a lifecycle listener to
 * the wrapper's dispatcher, and launches the sign-in activity with request code 9001. That
 * listener receives the activity result and either turns a valid account into a ProductInfo or
 * reports failure. release detaches the listener again after success, at the next login, or when
 * the host is destroyed; the wrapper is held only through a weak reference that these methods
 * share.
 */
package com.sf.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.login.PlatformLoginManager;
import com.sf.sdk.login.LoginPlugin;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.lifecycle.ActivityPluginBase;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.lifecycle.LifecycleListener;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;

/**
 * google登录插件实现
 * 功能：
 * google登录、注销
 */
public class GoogleLoginPlugin implements LoginPlugin {
    /**
     * Every report sent to PlatformLoginManager, and the ProductInfo type, use this value.
     */
    private final int loginType = AccountType.Google;

    /**
     * Set only by a successful init.
     */
    private GoogleSignInClient signInClient;
    /**
     * volatile, so a value written by init on one thread is seen by login on another. It stays
     * false after a failed init, so the next login tries init again.
     */
    private volatile boolean initialized = false;
    /**
     * Holds the wrapper of the login in progress without keeping it alive. handleSignInResult and
     * release both read it.
     */
    private WeakReference wrapperRef;

    /**
     * A single listener instance is reused for every login, so release removes exactly the object
     * that login added.
     */
    private final LifecycleListener activityListener = new ActivityPluginBase() {

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            LogManager.info("SFSDK", "onActivityResult called in google login plugin." + "requestCode:" + requestCode);
            // 9001 must match the request code that login passes to startActivityForResult.
            // Results with any other code are ignored here.
            if (requestCode == 9001) {  // RC_SIGN_IN
                handleSignInResult(intent);
            }
        }
    };

    /**
     * 处理INTENT消息
     *
     * @param result
     */
    private void handleSignInResult(Intent result) {
        // login assigns wrapperRef before it adds this listener, so wrapperRef is non-null here.
        // Its target may already be gone, and then failures go unreported.
        FragmentWrapper activityWrapper = (FragmentWrapper)wrapperRef.get();
        Activity activity = activityWrapper == null ? null : activityWrapper.getActivity();

        try {
            // getResult throws ApiException when the intent carries a failed or cancelled sign-in,
            // and that case is handled by the catch below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(result).getResult(ApiException.class);
            // A null or expired account is reported as a failure, the same way as an exception.
            if (account != null && !account.isExpired()) {
                LogManager.info("SFSDK", "Google login result. accountId: " + account.getId()
                        + "; displayName" + account.getDisplayName());

                onAccountSignedIn(account);
            } else {
                // code到这里说明login失败
                if (activity != null) {
                    PlatformLoginManager.getInstance().onLoginFailed(loginType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(activity, "R.string.sf_error_login_failed"));
                }
            }
        } catch (ApiException e) {
            LogManager.error("SFSDK", "Google signInResult:failed code = " + e.getStatusCode() +
                    ", message = " + e.getStatus().getStatusMessage(), e);
            if (activity != null) {
                // The failure text is the localized login-failed string with the exception's
                // message appended.
                PlatformLoginManager.getInstance().onLoginFailed(loginType, ErrorCode.PLATFORM_LOGIN_FAILED, UiUtils.getStringByName(activity, "R.string.sf_error_login_failed") + e.getMessage());
            }
        }
    }

    /**
     * 当用户账户登录成功
     *
     * @param acct
     */
    private void onAccountSignedIn(GoogleSignInAccount acct) {
        // Copies the account id, display name, ID token and email into the ProductInfo. The avatar
        // URL is null when the account has no photo.
        ProductInfo productInfo = new ProductInfo();
        productInfo.setType(loginType);
        productInfo.setAccountId(acct.getId());
        productInfo.setDisplayName(acct.getDisplayName());
        productInfo.setToken(acct.getIdToken());
        productInfo.setEmail(acct.getEmail());
        Uri photoUrl = acct.getPhotoUrl();
        productInfo.setAvatarUrl(photoUrl == null ? null : photoUrl.toString());

        // Success is reported before release, which detaches the listener and clears wrapperRef.
        PlatformLoginManager.getInstance().onLoginSuccess(loginType, productInfo);

        // 登录完成，记得调用release函数
        release();
    }

    /**
     * 初始化google登录插件
     *
     * @param context 上下文
     */
    public void init(Context context) {
        try {
            // Once the client exists, repeat calls only log a warning.
            if (initialized) {
                LogManager.warn("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            // 获取在平台设置的clientId
            String webClientId = SdkSession.getInstance().getGoogleWebClientId();
            // Without a client id the plugin stays uninitialized, so the next login calls init
            // again and then reports failure.
            if (TextUtils.isEmpty(webClientId)) {
                LogManager.error("SFSDK", "GoogleLogin init failed. Google web client id is not set in manager console.");
                return;
            }

            LogManager.info("SFSDK", "Begin to call google login component. The current web client id:" + webClientId);

            // 请求email和idToken
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .build();

            signInClient = GoogleSignIn.getClient(context, gso);

            initialized = true;
        } catch (Exception e) {
            LogManager.error("SFSDK", "Google login init failed with exception.", e);
            // Leaves the flag false, so a later login retries init.
            initialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public void login(final FragmentWrapper wrapper) {
        Activity activity = wrapper.getActivity();

        try {
            LogManager.info("SFSDK", "Google login called.");
            if (!initialized) {
                LogManager.info("SFSDK", "Google not initialized, just call init to retry");
                init(wrapper.getActivity());
            }

            // Checked again because the init call above may have failed and left the flag false.
            if (!initialized) {
                LogManager.error("SFSDK", "Google login init failed.");
                PlatformLoginManager.getInstance().onLoginFailed(
                        loginType,
                        ErrorCode.PLATFORM_LOGIN_FAILED,
                        UiUtils.getStringByName(activity, "R.string.sf_error_login_failed")
                );
                return;
            }

            // Detaches the listener of any earlier login before the reference is replaced.
            if (wrapperRef != null) {
                release();
            }
            wrapperRef = new WeakReference(wrapper);

            // 先清理登录状态
            signInClient.signOut();

            // The listener is attached before the sign-in activity starts, so the result for code
            // 9001 reaches handleSignInResult.
            wrapper.getDispatcher().addListener(activityListener);

            Intent signInIntent = signInClient.getSignInIntent();
            wrapper.startActivityForResult(signInIntent, 9001);    // RC_SIGN_IN
        } catch (Exception e) {
            LogManager.error("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();
            PlatformLoginManager.getInstance().onLoginFailed(
                    loginType,
                    ErrorCode.PLATFORM_LOGIN_FAILED,
                    UiUtils.getStringByName(activity, "R.string.sf_error_login_failed") + e.getMessage()
            );
        }
    }

    @Override
    public void logout(FragmentWrapper wrapper) {
        try {
            // 注销
            signInClient.signOut().addOnCompleteListener(wrapper.getActivity(), new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    LogManager.info("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            LogManager.error("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful sign-in, at the next login and when the wrapper is destroyed. The
     * listener is removed only while the wrapper is still alive and active.
     */
    public void release() {
        FragmentWrapper wrapper = wrapperRef == null ? null : (FragmentWrapper)wrapperRef.get();
        if (wrapper != null && wrapper.isActive()) {
            wrapper.getDispatcher().removeListener(activityListener);
        }

        // clear() empties the reference but keeps wrapperRef itself non-null. A later
        // handleSignInResult therefore gets null from get() instead of the old wrapper.
        wrapperRef.clear();
    }
}
