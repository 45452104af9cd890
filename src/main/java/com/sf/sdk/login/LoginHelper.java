package com.sf.sdk.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.lifecycle.PlatformLifecycleFragment;
import com.sf.sdk.lifecycle.SupportLifecycleFragment;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.util.UiUtils;

/**
 * Starts the logins and links of the game and the SDK's pages: the stored user's auto login, the
 * login page, and a login or link by account type, reported through SdkPlatform.
 */
public abstract class LoginHelper {

    /**
     * Signs the stored user in again; without one, or when that fails, opens the login page.
     */
    public static void loginOrShowPage(final Activity activity) {
        autoLogin(new Runnable() {
            @Override
            public void run() {
                showLoginPage(activity, false);
            }
        });
    }

    /**
     * Signs the stored user in again; without one, or when that fails, logs in as a guest. No page
     * is shown.
     */
    public static void silentLogin(final Activity activity) {
        autoLogin(new Runnable() {
            @Override
            public void run() {
                loginByType(activity, AccountType.Visitor, true, null);
            }
        });
    }

    private static void autoLogin(final Runnable fallback) {
        boolean started = PlatformLoginManager.getInstance().autoLogin(new ResultCallback() {
            @Override
            public void onSuccess(final Object user) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkPlatform.getInstance().handleLogin((SFUser) user);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                UiUtils.runOnUiThread(fallback);
            }
        });
        if (!started) {
            fallback.run();
        }
    }

    /**
     * Email opens the login page on its email form; the other types log in at once.
     */
    public static void loginByType(Activity activity, int accountType, boolean showLoading, ResultCallback callback) {
        if (accountType == AccountType.Email) {
            showLoginPage(activity, true);
            return;
        }
        start(activity, accountType, false, showLoading, callback);
    }

    /**
     * Links the account of accountType to the current user. Email opens the link page, where the
     * address is verified.
     */
    public static void linkLoginByType(Activity activity, int accountType, boolean showLoading, ResultCallback callback) {
        if (accountType == AccountType.Email) {
            Intent intent = new Intent(activity, LinkPage.class);
            intent.putExtra("sf.enter.visitor", false);
            FragmentHelper.startActivityForResultCompat(activity, intent, 8001);
            return;
        }
        start(activity, accountType, true, showLoading, callback);
    }

    /**
     * The result reaches SdkPlatform (login or link, success or failure) on the UI thread before
     * the callback.
     */
    private static void start(Activity activity, int accountType, final boolean link, boolean showLoading,
                              final ResultCallback callback) {
        final ProgressDialog dialog = showLoading ? LoadingDialogs.showLoadingDialog(activity, true) : null;
        PlatformLoginManager.getInstance().login(createFragmentWrapper(activity), accountType, link, new ResultCallback() {
            @Override
            public void onSuccess(final Object user) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogs.dismissLoadingDialog(dialog);
                        if (link) {
                            SdkPlatform.getInstance().handleLinkSuccess((SFUser) user);
                        } else {
                            SdkPlatform.getInstance().handleLogin((SFUser) user);
                        }
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogs.dismissLoadingDialog(dialog);
                        if (link) {
                            SdkPlatform.getInstance().notifyLinkFailed(code, message);
                        } else {
                            SdkPlatform.getInstance().notifyLoginFailed(code, message);
                        }
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }
        });
    }

    private static void showLoginPage(Activity activity, boolean byEmail) {
        Intent intent = new Intent(activity, LoginPage.class);
        intent.putExtra("sf.enter.email", byEmail);
        FragmentHelper.startActivityForResultCompat(activity, intent, 8002);
    }

    /**
     * The activity's lifecycle fragment, added on first use, through which plug-ins start their
     * sign-in pages and receive the results.
     */
    public static FragmentWrapper createFragmentWrapper(Activity activity) {
        if (activity instanceof FragmentActivity) {
            return new FragmentWrapper(SupportLifecycleFragment.getOrCreate((FragmentActivity) activity));
        }
        return new FragmentWrapper(PlatformLifecycleFragment.getOrCreate(activity));
    }
}
