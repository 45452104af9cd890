package com.sf.sdk.login;

import android.app.Activity;

import com.sf.sdk.api.UserApi;
import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.auth.LoginResultCallback;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.facebook.FacebookLogin;
import com.sf.sdk.googlelogin.GoogleLoginPlugin;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the login plug-ins by account type, runs a plug-in's login or profile fetch and turns the
 * platform account it signs in into an SDK user: a new login through UserApi.platformLogin, or a
 * bind to the current user through UserApi.bindPlatformAccount. A guest's platform account is the
 * device. It also keeps the stored user that the launch's first login signs in again.
 */
public class PlatformLoginManager {

    private static final PlatformLoginManager INSTANCE = new PlatformLoginManager();

    private final Map plugins = new HashMap();

    /**
     * The request the next plug-in result answers; a new login or fetch replaces it. Exactly one
     * of userCallback and profileCallback is set while a request runs.
     */
    private boolean linking;
    private ResultCallback userCallback;
    private LoginResultCallback profileCallback;

    /** The plug-in of the last platform account signed in, which clearLoginState signs out. */
    private LoginPlugin signedInPlugin;

    /** Loaded by checkAutoLogin and used by the first autoLogin after it. */
    private SFUser autoLoginUser;

    private PlatformLoginManager() {
        plugins.put(AccountType.Google, new GoogleLoginPlugin());
        plugins.put(AccountType.Facebook, new FacebookLogin());
    }

    public static PlatformLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in the platform account of accountType, then logs it in, or with link binds it to the
     * current user. The callback gets the SDK user or the failure, on the request's thread.
     */
    public void login(FragmentWrapper wrapper, int accountType, boolean link, ResultCallback callback) {
        linking = link;
        userCallback = callback;
        profileCallback = null;
        if (accountType == AccountType.Visitor) {
            ProductInfo info = new ProductInfo();
            info.setType(accountType);
            info.setAccountId(DeviceUtils.getDeviceId());
            onLoginSuccess(accountType, info);
            return;
        }
        startPlugin(wrapper, accountType);
    }

    /**
     * Signs in the platform account of accountType again and hands its profile to the callback.
     */
    public void fetchProfile(FragmentWrapper wrapper, int accountType, LoginResultCallback callback) {
        userCallback = null;
        profileCallback = callback;
        startPlugin(wrapper, accountType);
    }

    private void startPlugin(FragmentWrapper wrapper, int accountType) {
        LoginPlugin plugin = (LoginPlugin) plugins.get(accountType);
        if (plugin == null) {
            // Only Google and Facebook sign in through a plug-in.
            onLoginFailed(accountType, ErrorCode.PLATFORM_LOGIN_FAILED,
                    UiUtils.getStringByName(AppBootstrap.getApplication(), "R.string.sf_error_login_failed"));
            return;
        }
        plugin.login(wrapper);
    }

    public void onLoginSuccess(int accountType, ProductInfo info) {
        if (plugins.containsKey(accountType)) {
            signedInPlugin = (LoginPlugin) plugins.get(accountType);
        }
        LoginResultCallback profile = profileCallback;
        ResultCallback callback = userCallback;
        profileCallback = null;
        userCallback = null;
        if (profile != null) {
            profile.onProfile(info);
        } else if (callback != null) {
            if (linking) {
                UserApi.bindPlatformAccount(info, SdkPlatform.getInstance().getCurrentUser(),
                        DeviceUtils.getDeviceId(), callback);
            } else {
                UserApi.platformLogin(info, DeviceUtils.getDeviceId(), callback);
            }
        }
    }

    public void onLoginFailed(int accountType, int errorCode, String message) {
        LoginResultCallback profile = profileCallback;
        ResultCallback callback = userCallback;
        profileCallback = null;
        userCallback = null;
        if (profile != null) {
            profile.onLoginFailed(errorCode, message);
        } else if (callback != null) {
            callback.onFailed(errorCode, message);
        }
    }

    /**
     * Loads the user the last session stored, for the first login of this launch.
     */
    public void checkAutoLogin() {
        autoLoginUser = AccountStore.getLoginUser();
    }

    /**
     * Signs the loaded user in again through /user/autoLogin, once; false, calling nothing, when
     * there is none.
     */
    boolean autoLogin(ResultCallback callback) {
        SFUser user = autoLoginUser;
        autoLoginUser = null;
        if (user == null) {
            return false;
        }
        UserApi.autoLogin(user.getAccountType(), user.getUid(), user.getName(), user.getToken(),
                DeviceUtils.getDeviceId(), callback);
        return true;
    }

    /**
     * Forgets the user to sign in again and signs the last platform account out of its plug-in.
     */
    public void clearLoginState(Activity activity) {
        autoLoginUser = null;
        if (signedInPlugin != null) {
            signedInPlugin.logout(LoginHelper.createFragmentWrapper(activity));
            signedInPlugin = null;
        }
    }
}
