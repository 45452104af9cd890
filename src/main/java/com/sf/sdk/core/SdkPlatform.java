/*
 * Implements the SFPlatform entry points as a lazily created singleton that gates each feature on
 * the init and login state it holds. Init runs from init through an applied or awaited domain
 * config into startInitWithConfig and requestSdkConfig. There, InitCallback flips the flags and
 * posts InitSuccessTask or InitFailedTask, which call back into onInitComplete or
 * notifyInitFailed. handleLogin, handleLinkSuccess, performLogout and handleAccountDeleted set or
 * clear currentUser and the linked accountTypes set that switchAccount and isGuestOnly read. Most
 * public calls check init state, then currentUser, then the network, and report failures to the
 * caller's listener or to the SFSDKListener stored by init.
 */
package com.sf.sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.listener.DomainConsumer;
import com.sf.sdk.login.PlatformLoginManager;
import com.sf.sdk.auth.LoginResultCallback;
import com.sf.sdk.analytics.UserProfileTracker;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.EventReporter;
import com.sf.sdk.api.OrderApi;
import com.sf.sdk.api.RoleApi;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.config2.AppKeys;
import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.dialog.ProgressDialog;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.domain.DomainManager;
import com.sf.sdk.callback.ActivityLifecycleAdapter;
import com.sf.sdk.facebook2.FacebookShareHelper;
import com.sf.sdk.lifecycle.FragmentWrapper;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.LoadingDialogs;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.logintype.LoginTypes;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.model.SdkSettings;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.push.PushNotifier;
import com.sf.sdk.review.ReviewHelper;
import com.sf.sdk.social.FacebookHelper;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.store.PlatformStore;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.ui.activity.WebViewPage;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.ErrorMessages;
import com.sf.sdk.util.NetworkUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.util.PrefsUtils;
import com.sf.sdk.util.UiUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 核心 SDK 平台实现。
 * 管理初始化、登录、支付及所有游戏服务集成的单例。
 */
public class SdkPlatform extends SFPlatform {
    /**
     * These flags are package-visible and volatile because InitCallback and InitFailedTask write
     * them from the request callback and from posted tasks, while public calls read them on the
     * caller's thread. initializing is true only from startInitWithConfig until the config result
     * or an exception. loginPending records a login() made in that window.
     */
    volatile boolean initialized;
    volatile boolean initializing;
    volatile boolean loginPending;

    /**
     * Holds the linked account types of the current user. linkDetails fills it, and handleLogin,
     * performLogout and handleAccountDeleted empty it. Empty means not yet known: switchAccount
     * then fetches, and isGuestOnly counts it as guest-only. As a TreeSet it keeps one entry per
     * type.
     */
    private final Set accountTypes;
    private volatile boolean debugMode;

    private SFSDKListener sdkListener;
    private SFFirebaseMessagingListener firebaseListener;
    private SFResultListener deepLinkListener;
    private List localeCurrencies;
    private SFLocaleCurrencyListener localeCurrencyListener;
    private String firebaseToken;
    /**
     * Set through setPendingUser and read only by the refund-forbid branch of notifyLoginFailed to
     * build the support URL. handleLinkSuccess clears it.
     */
    private SFUser pendingUser;

    private String platformId;
    private String platformChannel;

    /**
     * Weak reference to the most recently resumed activity, so holding it does not keep that
     * activity alive. For the same reason getCurrentActivity can return null.
     */
    private WeakReference activityRef;

    private Context appContext;
    private ExecutorService executor;
    /**
     * Holds the elapsedRealtime of the last throttledAdCheck that reached PaymentManager. It
     * starts at 0, so the first check runs once the device has been up for more than a minute.
     */
    private long lastAdCheckTime;

    private FacebookShareHelper socialHelper;

    /**
     * Registered by attachApplication. Each resume records the activity as current. The throttled
     * payment check runs only after init has finished and a user is logged in. PluginManager's
     * pending tasks run on every resume, whatever the state.
     */
    private final ActivityLifecycleAdapter lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            trackActivity(activity);
            if (initialized && currentUser != null) {
                throttledAdCheck(activity);
            }
            PluginManager.getInstance().runPendingTasks();
        }
    };

    /**
     * The logged-in user, or null. Most feature calls check it after the init flags. init,
     * performLogout and handleAccountDeleted reset it to null, and handleLogin and
     * handleLinkSuccess replace it.
     */
    private SFUser currentUser;

    /**
     * appContext starts as AppBootstrap's application; attachApplication and init replace it
     * later.
     */
    private SdkPlatform() {
        this.initialized = false;
        this.initializing = false;
        this.loginPending = false;
        this.debugMode = false;
        this.accountTypes = new TreeSet();
        this.appContext = AppBootstrap.getApplication();
    }

    /**
     * The JVM initializes this nested holder only on the first getInstance call, so the platform
     * is created lazily and exactly once without explicit locking.
     */
    private static abstract class SingletonHolder {
        private static final SdkPlatform INSTANCE = new SdkPlatform();
    }

    public static SdkPlatform getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** 应用 Application 实例，用于生命周期监听。 */
    public void attachApplication(Application app) {
        // The platform id and channel are read back from PlatformStore, where setPlatform saves
        // them.
        this.appContext = app;
        this.platformId = PlatformStore.getPlatformId();
        this.platformChannel = PlatformStore.getPlatformName();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * A different or null activity drops the old reference. Any non-null activity becomes the new
     * reference, including the same one resumed again.
     */
    private void trackActivity(Activity activity) {
        if (activityRef != null) {
            if (activity == null || activity != activityRef.get()) {
                activityRef.clear();
                activityRef = null;
            }
        }
        if (activity != null) {
            activityRef = new WeakReference(activity);
        }
    }

    /**
     * Example: after a check at 100000 ms, a resume at 150000 ms (elapsed 50000) is skipped, and
     * one at 170000 ms (elapsed 70000) runs and resets the mark. Low memory or missing memory info
     * skips the check without changing the mark.
     */
    private void throttledAdCheck(Activity activity) {
        ActivityManager.MemoryInfo memInfo = SdkUtils.getMemoryInfo(activity.getApplication());
        if (memInfo == null || memInfo.lowMemory) return;
        long elapsed = SystemClock.elapsedRealtime() - lastAdCheckTime;
        if (elapsed > 60_000L) {
            lastAdCheckTime = SystemClock.elapsedRealtime();
            PaymentManager.getInstance().onActivityCreate(activity);
        }
    }

    /**
     * Drops the locale currency list and the deep link, currency and Firebase listeners, then
     * calls PaymentManager.onDestroy. sdkListener, currentUser and the init flags are left
     * unchanged.
     */
    public void destroy() {
        if (localeCurrencies != null) {
            localeCurrencies.clear();
            localeCurrencies = null;
        }
        socialHelper = null;
        deepLinkListener = null;
        localeCurrencyListener = null;
        firebaseListener = null;
        PaymentManager.getInstance().onDestroy();
    }

    /**
     * Delegates to the listener overload. The handler shows the refund warning in a ConfirmDialog
     * only when a refund with an amount above 0 comes back. A null result, which is what a failed
     * request delivers, shows nothing.
     */
    public void checkRefund(final Activity activity) {
        checkRefund(activity, new SFResultListener() {

            public void handleRefund(SFRefund result) {
                if(result != null && result.getAmount() > 0) {
                    new ConfirmDialog(activity, UiUtils.getStringByName(activity, "R.string.sf_refund_warning_tips"))
                            .showDialog(false, true);
                }
            }

            public void onResult(Object object) {
                handleRefund((SFRefund)object);
            }
        });
    }

    /**
     * A finishing or destroyed activity is ignored silently. The call needs init and at least one
     * social link. It sets the sf.enter.community extra to true, where service() sets it to false.
     */
    public void community(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtils.showMessage(activity, "R.string.sf_not_init");
            return;
        }
        AppConfig.SocialLinks socialLinks = SdkSession.getInstance().getSocialLinks();
        if (socialLinks == null || !socialLinks.hasAnyLink()) {
            UiUtils.showMessage(activity, "R.string.sf_error_data_exception");
            return;
        }
        // Only registers a domain listener when the current domain is missing or invalid.
        // ContactPage opens either way.
        ensureDomainConfig(activity);
        Intent intent = new Intent(activity, ContactPage.class);
        intent.putExtra("sf.enter.community", true);
        activity.startActivity(intent);
    }

    public void completeTutorial(String tutorialId, String stepName) {
        AnalyticsManager.getInstance().notifyCompleteTutorial(tutorialId, stepName);
    }

    public void inviteFacebookFriends(Activity activity, SFGameContent content,
                                      SFRequestResultListener listener) {
        // Rejected while init is still running as well as before it. Calls that check only
        // initialized behave differently here.
        if (initializing || !initialized) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_user_not_login");
            LogManager.error("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        getSocialHelper().showGameRequest(activity, content, listener);
    }

    /**
     * Failed preconditions are only shown as messages, and no listener is told. Confirming the
     * dialog starts requestAccountCancellation; cancelling does nothing.
     */
    public void deleteAccount(final Activity activity) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_user_not_login");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_error_request_failed");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity,
                UiUtils.getStringByName(activity, "R.string.sf_cancel_account_title"),
                UiUtils.getStringByName(activity, "R.string.sf_cancel_account_desc"));
        dialog.setListener(new ConfirmDialog.Listener() {
            public void onCancel() {
            }

            public void onConfirm() {
                requestAccountCancellation(activity);
            }
        });
        dialog.show();
    }

    private void requestAccountCancellation(final Activity activity) {
        // The loading dialog is dismissed on both outcomes, inside the UI-thread runnable. On
        // success the returned TimeSync is not read, and CancellationPage is opened for result
        // with request code 8005.
        final ProgressDialog dialog = LoadingDialogs.showLoadingDialog(activity, true);
        UserApi.checkCancelAccount(currentUser, new ResultCallback() {

            public void handleResult(TimeSync result) {
                UiUtils.runOnUiThread(new Runnable() {

                    public void run() {
                        LoadingDialogs.dismissLoadingDialog(dialog);
                        Intent intent = new Intent(activity, CancellationPage.class);
                        activity.startActivityForResult(intent, 8005);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, String message) {
                UiUtils.runOnUiThread(new Runnable() {

                    public void run() {
                        LoadingDialogs.dismissLoadingDialog(dialog);
                        // Only these codes explain why the account cannot be cancelled yet.
                        String tips;
                        switch (errorCode) {
                            case 1018:
                                tips = UiUtils.getStringByName(appContext, "R.string.sf_cancel_account_wait_review");
                                break;
                            case 1019:
                                tips = UiUtils.getStringByName(appContext, "R.string.sf_cancel_account_order_ongoing");
                                break;
                            case 1020:
                                tips = UiUtils.getStringByName(appContext, "R.string.sf_cancel_account_interval_days");
                                break;
                            // Any other code leaves tips null, so the user sees only the loading
                            // dialog close.
                            default:
                                tips = null;
                                break;
                        }
                        if (!TextUtils.isEmpty(tips)) {
                            // A dialog needs the activity's window; the application context has none.
                            ConfirmDialog tipsDialog = new ConfirmDialog(activity, tips);
                            tipsDialog.showDialog(false, true);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((TimeSync) object);
            }
        });
    }

    /**
     * Reads appId, appKey and orientation from the app keys. Orientation is 2 only when the
     * stored string is exactly "2". Null or any other value gives 1.
     */
    public void init(Activity activity, SFSDKListener listener) {
        AppKeys appKeys = SdkSession.getInstance().getAppKeys();
        String orientationStr = appKeys.getOrientation();
        int orientation = Objects.equals(orientationStr, String.valueOf(2))
                ? 2 : 1;

        // The built params go to the main init overload, which throws when appId or appKey is
        // empty.
        SFInitParams params = new SFInitParams.Builder().setAppID(appKeys.getAppId()).setAppKey(appKeys.getAppKey())
                .setOrientation(orientation).build();
        init(activity, params, listener);
    }

    public void init(Activity activity, SFInitParams params, SFSDKListener listener) {
        // Invalid arguments throw instead of calling a listener, since the listener itself may be
        // the missing part.
        if (listener == null || params == null || TextUtils.isEmpty(params.getAppID())
                || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }

        // Offline start is reported straight to the given listener before it is stored in
        // sdkListener. notifyInitFailed is not called, so no toast and no analytics event follow.
        if (!NetworkUtils.isNetworkConnected()) {
            listener.onInitFailed(ErrorCode.NETWORK_ERROR, UiUtils.getStringByName(activity, "R.string.sf_error_request_failed"));
            SdkHelper.reportNetworkError();
            return;
        }

        // Every init replaces the stored listener and forgets the current user, even a repeat call
        // after a successful init.
        sdkListener = listener;
        currentUser = null;
        appContext = activity.getApplication();

        String locale = UiUtils.getLocale();
        LogManager.info("SFSDK", "Sdk start to initialize. The version is "
                + SdkUtils.getSdkVersion() + ". The language is " + locale + ".");

        String deviceId = DeviceUtils.getDeviceId();
        LogManager.info("SFSDK", "The deviceId is " + deviceId);

        SdkHelper.reportInitStart("thinkingdata");
        SdkHelper.reportInitStart("appsflyer");

        // When already initialized, the completion steps run again (token fetch, auto-login check,
        // onInitSuccess) without a new config request.
        if (initialized) {
            onInitComplete(activity);
            return;
        }

        SdkSession.getInstance().setInitParams(params);
        // The domain config is used when it is already applied and has domains. Otherwise a domain
        // listener starts init once the config arrives.
        if (DomainManager.isConfigApplied()) {
            DomainConfig config = SdkSession.getInstance().getDomainConfig();
            if (config != null && config.hasDomains()) {
                LogManager.info("SFSDK", "Sdk domain config has been requested successfully.");
                startInitWithConfig(activity, listener, config.getCurrentDomain());
                return;
            }
        }
        LogManager.info("SFSDK", "Sdk is waiting for domain config request to succeed.");
        DomainManager.setDomainListener(new DomainConsumer() {
            public void onDomainConfig(DomainConfig config) {
                startInitWithConfig(activity, listener, config.getCurrentDomain());
            }

            @Override
            public void accept(Object object) {
                onDomainConfig((DomainConfig) object);
            }
        });
    }

    /**
     * The guard lets repeated domain callbacks, including those registered by ensureDomainConfig,
     * start at most one config request. initializing is set before the request so that the failure
     * paths can clear it.
     */
    private void startInitWithConfig(final Activity activity, SFSDKListener listener, final ServerUrls serverUrls) {
        if (initializing || initialized) {
            return;
        }
        initializing = true;
        if (LogManager.debugEnabled) {
            LogManager.info("SFSDK", "Sdk apiUrl:" + serverUrls.getApiUrl());
            LogManager.info("SFSDK", "Sdk customerUrl:" + serverUrls.getCustomerUrl());
        }

        requestSdkConfig(activity, listener);
        // The API host is pinged on the shared executor in parallel with the config request. Its
        // result is not used here.
        getExecutor().execute(new Runnable() {

            public void run() {
                PingUtils.pingUrlHost(serverUrls.getApiUrl());
            }
        });
    }

    /**
     * Any exception while building settings or issuing the request is caught, for example a null
     * channel id unboxed by intValue(). The catch resets initializing and reports through
     * notifyInitFailed, using the localized init-failed text plus the exception message.
     */
    private void requestSdkConfig(Activity activity, SFSDKListener listener) {
        Application application = AppBootstrap.getApplication();
        try {
            SdkSettings settings = new SdkSettings();
            settings.setDeviceOs(1);
            settings.setDeviceId(DeviceUtils.getDeviceId());
            settings.setChannelId(SdkSession.getInstance().getChannelId().intValue());
            settings.setDeviceType(DeviceUtils.getModel(application));
            settings.setDeviceDpi(DeviceUtils.getScreenResolution(application));
            settings.setCarrierName(DeviceUtils.getCarrierName(application));

            UserApi.initSdk(settings, new InitCallback(this, activity, listener));
        } catch (Exception e) {
            initializing = false;
            LogManager.error("SFSDK", "Sdk init failed with exception:" + e.getMessage());
            notifyInitFailed(ErrorCode.FAILED, UiUtils.getStringByName(activity, "R.string.sf_init_failed")
                    + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the session's current domain is missing or invalid. It registers a domain
     * listener that calls startInitWithConfig with the stored sdkListener. That method returns at
     * once while initializing or initialized.
     */
    private void ensureDomainConfig(final Activity activity) {
        ServerUrls serverUrls = SdkSession.getInstance().getCurrentDomain();
        if (serverUrls == null || !serverUrls.isValid()) {
            DomainManager.setDomainListener(new DomainConsumer() {
                public void onDomainConfig(DomainConfig config) {
                    startInitWithConfig(activity, sdkListener, config.getCurrentDomain());
                }

                @Override
                public void accept(Object object) {
                    onDomainConfig((DomainConfig) object);
                }
            });
        }
    }

    /**
     * Failures go through notifyLinkFailed, which shows a message and calls onLinkFailed. This
     * overload has no network check; it opens LinkPage for result with request code 8001.
     */
    public void linkAccount(Activity activity) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            notifyLinkFailed(ErrorCode.FAILED, msg);
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_user_not_login");
            LogManager.info("SFSDK", msg);
            notifyLinkFailed(ErrorCode.FAILED, msg);
            return;
        }
        activity.startActivityForResult(new Intent(activity, LinkPage.class), 8001);
    }

    /**
     * After the same checks plus a network check, the given account type is linked directly
     * through LoginHelper instead of through LinkPage.
     */
    public void linkAccount(Activity activity, int accountType) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            notifyLinkFailed(ErrorCode.FAILED, msg);
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_user_not_login");
            LogManager.info("SFSDK", msg);
            notifyLinkFailed(ErrorCode.FAILED, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            notifyLinkFailed(ErrorCode.NETWORK_ERROR, UiUtils.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }
        LoginHelper.linkLoginByType(activity, accountType, true, null);
    }

    /**
     * Fetches the current user's linked accounts. A successful list replaces accountTypes on the
     * callback's thread before the listener is posted to the UI thread. Failures leave
     * accountTypes as they were and pass a message mapped by ErrorMessages. fetchLinkedAccounts is
     * built on this method.
     */
    public void linkDetails(final SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_user_not_login");
            LogManager.error("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        UserApi.getUserDetail(currentUser.getUid(), new ResultCallback() {

            public void onFailed(int errorCode, String message) {
                if (listener != null) {
                    UiUtils.runOnUiThread(new Runnable() {

                        public void run() {
                            listener.onFailed(errorCode,
                                    ErrorMessages.getErrorMessage(errorCode, message));
                        }
                    });
                }
            }

            public void onSuccess(Object object) {
                handleAccounts((List)object);
            }

            public void handleAccounts(final List accounts) {
                updateAccountTypes(accounts);
                if (listener != null) {
                    UiUtils.runOnUiThread(new Runnable() {

                        public void run() {
                            listener.onSuccess(accounts);
                        }
                    });
                }
            }
        });
    }

    /**
     * A login during init is queued through loginPending. onInitComplete replays it, and
     * InitFailedTask turns it into onLoginFailed. Before init, the failure goes to sdkListener
     * directly with no message shown, unlike the later checks that use notifyLoginFailed.
     */
    public void login(Activity activity) {
        if (initializing) {
            loginPending = true;
            LogManager.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            if (sdkListener != null) {
                sdkListener.onLoginFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        if (!SdkSession.getInstance().isLoginEnabled()) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_error_login_closed");
            LogManager.info("SFSDK", msg);
            notifyLoginFailed(ErrorCode.FAILED, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            notifyLoginFailed(ErrorCode.NETWORK_ERROR, UiUtils.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }
        // In silent login mode a silent login is tried. Otherwise the login page may be
        // shown.
        if (SdkSession.getInstance().isSilentLoginMode()) {
            LoginHelper.silentLogin(activity);
        } else {
            LoginHelper.loginOrShowPage(activity);
        }
    }

    public void logout(Activity activity) {
        LogManager.info("SFSDK", "Sdk logout called");
        // Without a logged-in user nothing is cleared and no onLogout is sent.
        if (currentUser == null) {
            return;
        }
        performLogout(activity);
    }

    public void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            SdkUtils.openBrowser(appContext, url);
        }
    }

    public void openWebUrl(Activity activity, String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            WebViewPage.start(activity, title, url);
        }
    }

    /**
     * Failures go through notifyPaymentFailed with code 1 for state checks and -3 when offline. A
     * finishing or destroyed activity returns without any callback.
     */
    public void pay(Activity activity, SFOrder order) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            notifyPaymentFailed(1, UiUtils.getStringByName(activity, "R.string.sf_not_init"));
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_user_not_login");
            LogManager.error("SFSDK", msg);
            notifyPaymentFailed(1, msg);
            return;
        }
        if (!SdkSession.getInstance().isPayEnabled()) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_pay_closed");
            LogManager.error("SFSDK", msg);
            notifyPaymentFailed(1, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            notifyPaymentFailed(-3, UiUtils.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }
        PaymentManager.getInstance().startPay(activity, order, currentUser);
    }

    /**
     * Same init and login checks as pay, reported to the listener with code 1, then delegates to
     * PaymentManager.queryPaymentResult.
     */
    public void preRegistration(Activity activity, SFRequestResultListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(1, UiUtils.getStringByName(activity, "R.string.sf_not_init"));
            }
            return;
        }
        if (currentUser == null) {
            if (listener != null) {
                listener.onFailed(1, UiUtils.getStringByName(activity, "R.string.sf_user_not_login"));
            }
            return;
        }
        PaymentManager.getInstance().queryPaymentResult(activity, listener);
    }

    /**
     * Same init-running, init and login checks as inviteFacebookFriends, then delegates the query
     * to FacebookHelper.fetchFriends with the caller's listener.
     */
    public void queryFacebookFriends(SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_user_not_login");
            LogManager.error("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        FacebookHelper.fetchFriends(listener);
    }

    /**
     * Fetches a profile for the current user's account type through PlatformLoginManager, using a
     * fragment wrapper built from the activity.
     */
    public void queryProfile(Activity activity, final SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_user_not_login");
            LogManager.error("SFSDK", msg);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, msg);
            }
            return;
        }
        FragmentWrapper wrapper = LoginHelper.createFragmentWrapper(activity);
        PlatformLoginManager.getInstance().fetchProfile(wrapper, currentUser.getAccountType(), new LoginResultCallback() {

            @Override
            public void onLoginFailed(int errorCode, String message) {
                if (listener != null) {
                    listener.onFailed(errorCode, message);
                }
            }

            @Override
            public void onProfile(ProductInfo info) {
                if (listener != null) {
                    // Fields are copied across exactly as paired here: type to account type, name
                    // to account id, description to name, image URL to email, extra to picture,
                    // size to picture size. Neither callback is posted to the UI thread.
                    SFProfile profile = new SFProfile();
                    profile.setAccountType(info.getType());
                    profile.setAccountId(info.getName());
                    profile.setName(info.getDescription());
                    profile.setEmail(info.getImageUrl());
                    profile.setPicture(info.getExtra());
                    profile.setPictureSize(info.getSize());
                    listener.onSuccess(profile);
                }
            }
        });
    }

    /**
     * Like community(Activity) but does not require social links, and sets sf.enter.community to
     * false.
     */
    public void service(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            UiUtils.showMessage(activity, "R.string.sf_not_init");
            return;
        }
        ensureDomainConfig(activity);
        Intent intent = new Intent(activity, ContactPage.class);
        intent.putExtra("sf.enter.community", false);
        activity.startActivity(intent);
    }

    /**
     * One flag drives the stored debugMode, local logging in LogManager and ThinkingAnalytics
     * track logging.
     */
    public void setDebugMode(boolean debug) {
        debugMode = debug;
        LogManager.setLocalEnabled(debug);
        ThinkingAnalyticsSDK.enableTrackLog(debug);
    }

    /**
     * The listener is also handed to FacebookHelper.fetchDeferredLink. It receives the launch
     * intent's URI in onInitComplete, but only if it was set before init completes.
     */
    public void setDeepLinkListener(SFResultListener listener) {
        deepLinkListener = listener;
        FacebookHelper.fetchDeferredLink(appContext, listener);
    }

    /**
     * Replays a token that has already arrived, so the listener gets it whether it is set before
     * or after setFirebaseToken.
     */
    public void setFirebaseMessagingListener(SFFirebaseMessagingListener listener) {
        firebaseListener = listener;
        if (firebaseListener != null && !TextUtils.isEmpty(firebaseToken)) {
            firebaseListener.onFirebaseToken(firebaseToken);
        }
    }

    /**
     * Replays currencies that have already arrived, so the listener gets them whether it is set
     * before or after setLocaleCurrencies.
     */
    public void setLocaleCurrencyListener(SFLocaleCurrencyListener listener) {
        localeCurrencyListener = listener;
        if (localeCurrencyListener != null && localeCurrencies != null) {
            localeCurrencyListener.onLocaleCurrency(localeCurrencies);
        }
    }

    /**
     * Saved through PlatformStore so that attachApplication restores the pair on the next start.
     */
    public void setPlatform(String id, String channel) {
        platformId = id;
        platformChannel = channel;
        PlatformStore.savePlatform(id, channel);
    }

    /**
     * A false return from the helper is reported as a failure with a null message. On a true
     * return the helper is left to call the listener.
     */
    public void shareNative(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (!getSocialHelper().shareByIntent(activity, content, listener) && listener != null) {
            listener.onFailed(ErrorCode.FAILED, null);
        }
    }

    public void sharePlatform(Activity activity, SFShareContent content, SFRequestListener listener) {
        if (!getSocialHelper().share(activity, content, listener) && listener != null) {
            listener.onFailed(ErrorCode.FAILED, null);
        }
    }

    public void submit(Activity activity, SFRoleData roleData) {
        submit(activity, roleData, null);
    }

    /**
     * Reports role data for the logged-in user. Validation failures and synchronous exceptions
     * reach only the listener, and upload results are posted to the UI thread.
     */
    public void submit(Activity activity, SFRoleData roleData, final SFRequestListener listener) {
        try {
            if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                String msg = UiUtils.getStringByName(appContext, "R.string.sf_user_not_login");
                LogManager.error("SFSDK", "Failed to submit game data, the current login user is null.");
                if (listener != null) {
                    listener.onFailed(ErrorCode.FAILED, msg);
                }
                return;
            }
            // Needs a valid role type, a role id and a server id. Example: an empty server id
            // fails here with the params-invalid text and nothing is uploaded.
            if (!SdkUtils.isValidRoleDataType(roleData.getType())
                    || TextUtils.isEmpty(roleData.getRoleID())
                    || TextUtils.isEmpty(roleData.getServerID())) {
                String msg = UiUtils.getStringByName(appContext, "R.string.sf_error_params_invalid");
                LogManager.error("SFSDK", "Failed to submit game data, invalid params.");
                if (listener != null) {
                    listener.onFailed(ErrorCode.FAILED, msg);
                }
                return;
            }

            // The uid and channel id are stamped onto the role data, and the role id is copied
            // onto currentUser.
            roleData.setUid(currentUser.getUid());
            if (!TextUtils.isEmpty(roleData.getRoleID())) {
                currentUser.setRoleID(roleData.getRoleID());
            }
            roleData.setChannelID(SdkSession.getInstance().getChannelId());
            SdkHelper.reportRoleEvent(roleData);

            // Type 4 fires onExitGame before the upload starts, so the exit is signalled even if
            // the upload later fails.
            if (roleData.getType().intValue() == 4) {
                notifyExitGame();
            }

            RoleApi.uploadRole(roleData, new ResultCallback() {

                @Override
                public void onFailed(final int errorCode, final String message) {
                    LogManager.error("SFSDK", "Failed to submit game data, message:" + message);
                    UiUtils.runOnUiThread(new Runnable() {

                        public void run() {
                            if (listener != null) {
                                listener.onFailed(errorCode, message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(Object object) {
                    LogManager.info("SFSDK", "Submit game data " + roleData.getType() + " successfully.");
                    UiUtils.runOnUiThread(new Runnable() {

                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LogManager.error("SFSDK", "Failed to submit game data with exception, message:" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, e.getMessage());
            }
        }
    }

    /**
     * Opens LoginPage for result with request code 8002.
     */
    public void switchAccount(Activity activity) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            notifyLoginFailed(ErrorCode.FAILED, msg);
            return;
        }
        Runnable runnable = new Runnable() {

            public void run() {
                Intent intent = new Intent(activity, LoginPage.class);
                activity.startActivityForResult(intent, 8002);
            }
        };
        // A guest whose linked accounts are unknown loads them before switching.
        if (currentUser == null || currentUser.getAccountType() != 1
                || !accountTypes.isEmpty()) {
            runnable.run();
            return;
        }
        // The loading dialog stays up while linked accounts load. The page opens after the fetch
        // whether it succeeded or failed, because fetchLinkedAccounts passes null on failure.
        final ProgressDialog dialog = LoadingDialogs.showLoadingDialog(activity, true);
        fetchLinkedAccounts(new Consumer() {

            public void onAccounts(List accounts) {
                LoadingDialogs.dismissLoadingDialog(dialog);
                runnable.run();
            }

            @Override
            public void accept(Object object) {
                onAccounts((List) object);
            }
        });
    }

    /**
     * With no user, or a non-guest user (type other than 1), it switches directly. A guest goes
     * through the visitor dialog. When linked accounts are unknown they are fetched first; a guest
     * known or found to have other linked types switches without the dialog.
     */
    public void switchAccount(Activity activity, int accountType) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            notifyLoginFailed(ErrorCode.FAILED, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            notifyLoginFailed(ErrorCode.NETWORK_ERROR, UiUtils.getStringByName(activity, "R.string.sf_error_request_failed"));
            return;
        }
        Runnable runnable = new Runnable() {

            public void run() {
                LoginHelper.loginByType(activity, accountType, true, null);
            }
        };
        if (currentUser == null || currentUser.getAccountType() != 1) {
            runnable.run();
            return;
        }
        // Example with a type-1 user: accountTypes {1} counts as guest-only and shows the visitor
        // dialog, while {1, 3} switches at once.
        if (!accountTypes.isEmpty()) {
            if (!isGuestOnly()) {
                runnable.run();
                return;
            }
            SdkHelper.showVisitorDialog(activity, runnable);
            return;
        }
        // After the fetch, a failed request leaves accountTypes empty, so isGuestOnly is true and
        // the visitor dialog is shown.
        final ProgressDialog dialog = LoadingDialogs.showLoadingDialog(activity, true);
        fetchLinkedAccounts(new Consumer() {

            public void onAccounts(List accounts) {
                LoadingDialogs.dismissLoadingDialog(dialog);
                if (!isGuestOnly()) {
                    runnable.run();
                    return;
                }
                SdkHelper.showVisitorDialog(activity, runnable);
            }

            @Override
            public void accept(Object object) {
                onAccounts((List) object);
            }
        });
    }

    /**
     * The overloads that take an eventId go to trackPluginEventInChannel, and those without one go
     * to trackEvent. The two-argument forms pass a null listener.
     */
    public void trackEvent(String eventName, String eventId, Map bundle) {
        AnalyticsManager.getInstance().trackPluginEventInChannel(eventName, eventId, null, bundle, null);
    }

    public void trackEvent(String eventName, Map bundle) {
        AnalyticsManager.getInstance().trackEvent(eventName, null, bundle, null);
    }

    public void trackEvent(String eventName, String eventId, Map bundle, SFRequestListener listener) {
        AnalyticsManager.getInstance().trackPluginEventInChannel(eventName, eventId, null, bundle, listener);
    }

    public void trackEvent(String eventName, Map bundle, SFRequestListener listener) {
        AnalyticsManager.getInstance().trackEvent(eventName, null, bundle, listener);
    }

    /**
     * user_delete sends null properties, and any other operation sends a one-entry JSON object of
     * key and value. Any exception is caught and printed, and nothing is reported to the caller.
     */
    public void thinkingUserProperties(String operation, String key, Object value) {
        try {
            JSONObject properties = null;
            if (!TextUtils.equals("user_delete", operation)) {
                properties = new JSONObject();
                properties.put(key, value);
            }
            UserProfileTracker.trackUserOp(operation, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userCenter(Activity activity) {
        // While initializing it only logs and returns; unlike login(), nothing is queued.
        if (initializing) {
            LogManager.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        if (!initialized) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            notifyLoginFailed(ErrorCode.FAILED, msg);
            return;
        }
        activity.startActivity(new Intent(activity, UserCenterPage.class));
    }

    /**
     * Created on first use and kept until destroy() sets it back to null.
     */
    private FacebookShareHelper getSocialHelper() {
        if (socialHelper == null) {
            socialHelper = new FacebookShareHelper();
        }
        return socialHelper;
    }

    /** 共享通用线程池（单例模式）。 */
    public ExecutorService getExecutor() {
        // Created on first use with 5 threads and reused for later tasks such as the host ping.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        return executor;
    }

    /** 当前平台 ID。 */
    public String getPlatformId() {
        return this.platformId;
    }

    /** 当前平台渠道名称。 */
    public String getPlatformChannel() {
        return this.platformChannel;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns null when no activity has resumed or the last one has been collected.
     */
    public Activity getCurrentActivity() {
        if (activityRef != null) {
            return (Activity) activityRef.get();
        }
        return null;
    }

    public String getAdvertisingId() {
        return DeviceUtils.getAdvertisingId();
    }

    /**
     * When the session's data has no conversion data, it is filled from the sf.appsflyer.data
     * preference, which changes the session's own object.
     */
    public SFAppsFlyerData getAppsFlyerData() {
        SFAppsFlyerData appsFlyerData = SdkSession.getInstance().getAppsFlyerData();
        if (appsFlyerData != null && TextUtils.isEmpty(appsFlyerData.getConversionData())) {
            appsFlyerData.setConversionData(PrefsUtils.getString("sf.appsflyer.data", null));
        }
        return appsFlyerData;
    }

    /** Get the device ID. */
    public String getDeviceID() {
        return DeviceUtils.getDeviceId();
    }

    /**
     * A stored messaging token overwrites the one in the session's Firebase data before it is
     * returned.
     */
    public SFFirebaseData getFirebaseData() {
        SFFirebaseData data = SdkSession.getInstance().getFirebaseData();
        if (data != null && !TextUtils.isEmpty(firebaseToken)) {
            data.setFirebaseMessagingToken(firebaseToken);
        }
        return data;
    }

    /**
     * Each game-server fallback getter loads domains first, picks from SdkHelper, and reports the
     * error kind, the original domain and the chosen result to analytics. The result is then
     * returned unchanged.
     */
    public String getGameServerDomainWhenOtherError(String domain) {
        DomainManager.ensureLoaded();
        String url = SdkHelper.pickUrl(domain);
        AnalyticsManager.getInstance().notifyGameServerError("OtherError", domain, url);
        return url;
    }

    /**
     * Fallback server IPs to use when the game server reports an SSL error.
     */
    public List getGameServerIpWhenSSLError(String domain) {
        DomainManager.ensureLoaded();
        List urls = SdkHelper.getUrlList();
        AnalyticsManager.getInstance().notifyGameServerError("SSLError", domain, urls.toString());
        return urls;
    }

    /**
     * Unlike the SSL case, this uses the backup URL list.
     */
    public List getGameServerIpWhenUnknownHost(String domain) {
        DomainManager.ensureLoaded();
        List urls = SdkHelper.getBackupUrlList();
        AnalyticsManager.getInstance().notifyGameServerError("UnknownHost", domain, urls.toString());
        return urls;
    }

    /**
     * Get backup static resource URL when main static resource domain fails.
     */
    public String getGameStaticDomainWhenError(String domain) {
        DomainManager.ensureLoaded();
        String backupUrl = SdkHelper.pickBackupUrl(domain);
        AnalyticsManager.getInstance().notifyGameServerError("StaticDomainError", domain, backupUrl);
        return backupUrl;
    }

    public String getSdkVersion() {
        return SdkUtils.getSdkVersion();
    }

    public SFThinkingData getThinkingData() {
        return SdkSession.getInstance().getThinkingData();
    }

    public SFUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Clears the logged-in user and notifies the listener of the logout.
     */
    public void performLogout(Activity activity) {
        currentUser = null;
        // Emptying accountTypes makes the next guest switchAccount fetch linked accounts again.
        accountTypes.clear();
        AccountStore.clearLoginUser();
        PlatformLoginManager.getInstance().clearLoginState(activity);
        LogManager.info("SFSDK", "The current user is logged out.");
        if (sdkListener != null) {
            sdkListener.onLogout();
        }
        AnalyticsManager.getInstance().notifyLogout();
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller affect isGuestOnly and
     * switchAccount.
     */
    public Set getAccountTypes() {
        return accountTypes;
    }

    /**
     * Features default to supported: a missing config, a missing switch object or a missing key
     * all give true through optBoolean's fallback.
     */
    public boolean isFeatureSupported(String code) {
        AppConfig config = SdkSession.getInstance().getConfig();
        if (config == null || config.getGameFunctionSwitch() == null) {
            return true;
        }
        return config.getGameFunctionSwitch().optBoolean(code, true);
    }

    /**
     * && binds tighter than ||, so the set test reads empty OR (one entry AND that entry is 1).
     * For a type-1 user, {} and {1} give true, while {1, 3} and {3} give false. Any other user
     * type, or no user, gives false.
     */
    public boolean isGuestOnly() {
        return currentUser != null
                && currentUser.getAccountType() == 1
                && (accountTypes.isEmpty() || accountTypes.size() == 1
                && accountTypes.contains(1));
    }

    /**
     * Example: with a store score of 4, a rating of 4 or 4.5 opens the market app, falling back to
     * the store page in a browser; a rating of 3.5 only records the review. After init the
     * listener gets true in both cases.
     */
    public void launchGameCustomReview(float rating, String reviewContent,
                                       SFResultListener listener) {
        if (initializing || !initialized) {
            LogManager.info("SFSDK", UiUtils.getStringByName(appContext, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        AnalyticsManager.getInstance().notifyGameCustomReview(rating, reviewContent);
        float scale = (float) SdkSession.getInstance().getGoogleStoreScore();
        if (rating >= scale) {
            String packageName = appContext.getPackageName();
            if (!SdkUtils.openMarketApp(appContext, packageName)) {
                SdkUtils.openBrowser(appContext, "https://play.google.com/store/apps/details?id=" + packageName);
            }
        }
        if (listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * Rejected with onResult(false) while init is running or not done; otherwise ReviewHelper
     * handles the request.
     */
    public void launchGooglePlayReview(Activity activity, SFResultListener listener) {
        if (initializing || !initialized) {
            LogManager.info("SFSDK", UiUtils.getStringByName(appContext, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        ReviewHelper.requestReview(activity, listener);
    }

    /**
     * Failed preconditions are only shown as messages and the listener is not called. A failed
     * request gives onResult(null). A returned refund gets the localized warning text when its
     * message is empty, and a null refund calls nothing.
     */
    public void checkRefund(Activity activity, final SFResultListener listener) {
        if (!initialized) {
            String msg = UiUtils.getStringByName(appContext, "R.string.sf_not_init");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        if (currentUser == null) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_user_not_login");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            String msg = UiUtils.getStringByName(activity, "R.string.sf_error_request_failed");
            LogManager.info("SFSDK", msg);
            UiUtils.showMessage(activity, msg);
            return;
        }
        final ProgressDialog dialog = LoadingDialogs.showLoadingDialog(activity, true);
        OrderApi.refund(currentUser.getAccountType(), currentUser.getUid(),
                currentUser.getName(), currentUser.getToken(),
                DeviceUtils.getDeviceId(), new ResultCallback() {

                    @Override
                    public void onFailed(int errorCode, String message) {
                        UiUtils.runOnUiThread(new Runnable() {

                            public void run() {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.onResult(null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object object) {
                        handleRefund((SFRefund)object);
                    }

                    public void handleRefund(final SFRefund refund) {
                        UiUtils.runOnUiThread(new Runnable() {

                            public void run() {
                                dialog.dismiss();
                                if (refund != null && TextUtils.isEmpty(refund.getMessage())) {
                                    refund.setMessage(UiUtils.getStringByName(activity, "R.string.sf_refund_warning_tips"));
                                }
                                if (listener != null && refund != null) {
                                    listener.onResult(refund);
                                }
                            }
                        });
                    }

                });
    }

    /**
     * Opens the social link for the named platform in a browser. A missing link and a browser that
     * fails to open both report the data-exception text.
     */
    public void community(String platform, SFRequestListener listener) {
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, UiUtils.getStringByName(appContext, "R.string.sf_not_init"));
            }
            return;
        }
        AppConfig.SocialLinks socialLinks = SdkSession.getInstance().getSocialLinks();
        String url = socialLinks == null ? null : socialLinks.getLinkByPlatform(platform);
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, UiUtils.getStringByName(appContext, "R.string.sf_error_data_exception"));
            }
            return;
        }
        boolean opened = SdkUtils.openBrowser(appContext, url);
        if (listener != null) {
            if (opened) {
                listener.onSuccess();
            } else {
                listener.onFailed(ErrorCode.FAILED, UiUtils.getStringByName(appContext, "R.string.sf_error_data_exception"));
            }
        }
    }

    public void setPendingUser(SFUser user) {
        pendingUser = user;
    }

    /**
     * 1023 with a pending user shows a dialog offering support. 1023 without one falls through to
     * a toast. 1003 shows a modal dialog. All other codes show a toast.
     */
    public void notifyLoginFailed(int code, String message) {
        AnalyticsManager.getInstance().notifyLoginFailed(code, message);
        Activity activity = getCurrentActivity();
        // errorMessage is what sdkListener receives: the refund tips in the first branch,
        // otherwise the ErrorMessages mapping of the code and message.
        String errorMessage = null;
        if (code == ErrorCode.ACCOUNT_REFUND_FORBID && pendingUser != null) {
            errorMessage = UiUtils.getStringByName(appContext, "R.string.sf_refund_forbid_tips");
            // The dialogs use getCurrentActivity, the weakly held last resumed activity, while
            // toasts use appContext.
            ConfirmDialog dialog = new ConfirmDialog(activity, errorMessage);
            dialog.setConfirmText(UiUtils.getStringByName(appContext, "R.string.sf_user_contact_service"));
            dialog.setListener(new ConfirmDialog.Listener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    String url = SdkUtils.buildSignedUrl(SdkSession.getInstance().getCustomerServiceJumpUrl(), pendingUser);
                    SdkUtils.openBrowser(appContext, url);
                }

            });
            dialog.show();
        } else if (code == ErrorCode.USER_FORBID) {
            errorMessage = ErrorMessages.getErrorMessage(code, message);
            new ConfirmDialog(activity, errorMessage).showDialog(false, true);
        } else {
            errorMessage = ErrorMessages.getErrorMessage(code, message);
            UiUtils.showMessage(appContext, errorMessage);
        }
        if (sdkListener != null) {
            sdkListener.onLoginFailed(code, errorMessage);
        }
    }

    /**
     * The code is mapped to a message only when none is given; a given message is shown and passed
     * on as it is.
     */
    public void notifyPaymentFailed(int code, String message) {
        if (TextUtils.isEmpty(message)) {
            message = ErrorMessages.getErrorMessage(code, message);
        }
        UiUtils.showMessage(appContext, message);
        if (sdkListener != null) {
            sdkListener.onPaymentFailed(code, message);
        }
    }

    public void notifyPaymentSuccess(SFOrder order) {
        if (sdkListener != null) {
            sdkListener.onPaymentSuccess(order);
        }
    }

    /**
     * Analytics for the failure wait through runWhenReady until the thinkingdata channel is ready.
     * The toast and listener get the ErrorMessages text at once.
     */
    public void notifyInitFailed(int code, String message) {
        AnalyticsManager.getInstance().runWhenReady("thinkingdata", new Runnable() {

            public void run() {
                AnalyticsManager.getInstance().notifyInitFailed(code, message);
            }
        });
        String errorMessage = ErrorMessages.getErrorMessage(code, message);
        UiUtils.showMessage(appContext, errorMessage);
        if (sdkListener != null) {
            sdkListener.onInitFailed(code, errorMessage);
        }
    }

    private void notifyExitGame() {
        if (sdkListener != null) {
            sdkListener.onExitGame();
        }
    }

    /**
     * Every link failure is recorded in analytics, shown as a toast and passed to onLinkFailed
     * with the mapped text.
     */
    public void notifyLinkFailed(int code, String message) {
        AnalyticsManager.getInstance().notifyLinkFailed(code, message);
        String errorMessage = ErrorMessages.getErrorMessage(code, message);
        UiUtils.showMessage(appContext, errorMessage);
        if (sdkListener != null) {
            sdkListener.onLinkFailed(code, errorMessage);
        }
    }

    /**
     * Clears the same user state as performLogout but skips PlatformLoginManager's login state and
     * the logout analytics, and calls onDeleted instead of onLogout.
     */
    public void handleAccountDeleted() {
        currentUser = null;
        accountTypes.clear();
        AccountStore.clearLoginUser();
        if (sdkListener != null) {
            sdkListener.onDeleted();
        }
    }

    /**
     * Replaces the current user and clears pendingUser, but keeps accountTypes, unlike
     * handleLogin.
     */
    public void handleLinkSuccess(SFUser user) {
        LogManager.info("SFSDK", "Sdk link successfully. The account type:"
                + user.getAccountType() + ", uid:" + user.getUid());
        pendingUser = null;
        currentUser = user;
        AccountStore.saveLoginUser(user);
        PushNotifier.setCrashlyticsUser(user.getUid());
        AnalyticsManager.getInstance().setUserId(user.getUid());
        if (sdkListener != null) {
            sdkListener.onLinkSuccess(user);
        }
        AnalyticsManager.getInstance().notifyLinkSuccess(user);
    }

    /**
     * Order matters: the new user is stored and its uid is set for Crashlytics and analytics
     * before the listener hears of the login. Linked accounts and products are then loaded for it.
     */
    public void handleLogin(SFUser user) {
        LogManager.info("SFSDK", "Sdk login successfully. The account type:"
                + user.getAccountType() + ", uid:" + user.getUid());

        currentUser = user;
        accountTypes.clear();
        AccountStore.saveLoginUser(currentUser);
        PushNotifier.setCrashlyticsUser(user.getUid());
        AnalyticsManager.getInstance().setUserId(user.getUid());

        if (user.isNewAccount()) {
            AnalyticsManager.getInstance().notifyRegister(user);
        }
        AnalyticsManager.getInstance().notifyLoginSuccess(user);
        if (sdkListener != null) {
            sdkListener.onLoginSuccess(currentUser);
        }

        Map props = new HashMap();
        // success records only whether an SDK listener was there to receive the login.
        props.put("success", sdkListener != null);
        props.put("account_type", LoginTypes.getTypeName(user.getAccountType()));
        props.put("user_id", user.getUid());
        props.put("user_name", user.getLoginName());
        AnalyticsManager.getInstance().trackEventDefault("login_success_notify", props, null);

        // Runs the payment check at once, outside throttledAdCheck, so lastAdCheckTime is not
        // updated here.
        PaymentManager.getInstance().onActivityCreate(getCurrentActivity());

        // accountTypes was just emptied; this refills it in the background with no consumer to
        // notify.
        fetchLinkedAccounts(null);
        loadProducts();

        EventReporter.report(appContext, user.getUid());
    }

    /**
     * A null list leaves the set as it was; any list replaces its contents completely.
     */
    private void updateAccountTypes(List accounts) {
        if (accounts == null) return;
        accountTypes.clear();
        for (SFAccount account : (List<SFAccount>) accounts) {
            accountTypes.add(account.getAccountType());
        }
    }

    /**
     * Re-runs setFirebaseMessagingListener on the UI thread so a listener already set gets the new
     * token.
     */
    public void setFirebaseToken(String token) {
        firebaseToken = token;
        UiUtils.runOnUiThread(new Runnable() {

            public void run() {
                setFirebaseMessagingListener(firebaseListener);
            }
        });
    }

    /**
     * Called from InitSuccessTask and from a repeat init. It notifies success, delivers a launch
     * deep link, then either replays a queued login or runs the privacy check, and finally
     * pre-resolves the API host.
     */
    void onInitComplete(Activity activity) {
        PushNotifier.fetchFcmToken();
        PlatformLoginManager.getInstance().checkAutoLogin();
        AnalyticsManager.getInstance().notifyInitSuccess();
        LogManager.info("SFSDK", "Sdk init successful.");
        if (sdkListener != null) {
            sdkListener.onInitSuccess();
        }

        // Only a listener set before this point gets the URI, and only when the URI has a last
        // path segment.
        if (deepLinkListener != null) {
            Intent intent = activity.getIntent();
            Uri uri = intent == null ? null : intent.getData();
            if (uri != null && uri.getLastPathSegment() != null) {
                deepLinkListener.onResult(uri);
            }
        }

        if (loginPending) {
            loginPending = false;
            login(activity);
        } else {
            SdkHelper.checkPrivacy(activity);
        }

        // Any failure here is caught and printed, for example a missing domain or an unparsable
        // API URL. Init still counts as successful.
        try {
            ServerUrls serverUrls = SdkSession.getInstance().getCurrentDomain();
            String host = URI.create(serverUrls.getApiUrl()).getHost();
            DnsCache.getInstance().resolveAsync(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries products and passes them to PaymentManager.queryProductDetails. Request failures are
     * ignored.
     */
    private void loadProducts() {
        // Clears the list in place, which is the same list object passed to setLocaleCurrencies,
        // and pauses PaymentManager before new product details are queried.
        if (localeCurrencies != null) {
            localeCurrencies.clear();
            PaymentManager.getInstance().onPause();
        }
        OrderApi.queryProducts(new ResultCallback() {

            @Override
            public void onFailed(int errorCode, String message) {
            }

            @Override
            public void onSuccess(Object object) {
                List products = object == null ? null : (List)object;
                PaymentManager.getInstance().queryProductDetails(products);
            }

        });
    }

    /**
     * Re-runs setLocaleCurrencyListener on the UI thread so a listener already set gets the new
     * list.
     */
    public void setLocaleCurrencies(List list) {
        localeCurrencies = list;
        UiUtils.runOnUiThread(new Runnable() {

            public void run() {
                setLocaleCurrencyListener(localeCurrencyListener);
            }

        });
    }

    /**
     * A message that arrives with no listener set is not kept for later.
     */
    public void dispatchFirebaseMessage(SFFirebaseMessage message) {
        if (firebaseListener != null) {
            UiUtils.runOnUiThread(new Runnable() {

                public void run() {
                    firebaseListener.onMessageReceived(message);
                }

            });
        }
    }

    /**
     * Adapts linkDetails to a Consumer that receives the list on success and null on any failure.
     * Before init or without a user, linkDetails fails at once, so the consumer gets null
     * synchronously.
     */
    public void fetchLinkedAccounts(final Consumer consumer) {
        linkDetails(new SFRequestResultListener() {

            public void onAccounts(List accounts) {
                if (consumer != null) {
                    consumer.accept(accounts);
                }
            }

            @Override
            public void onSuccess(Object object) {
                onAccounts((List) object);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (consumer != null) {
                    consumer.accept(null);
                }
            }

        });
    }

}
