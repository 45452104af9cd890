/*
 * Connects the AppsFlyer SDK to the plugin system. init checks the dev key, sets up AppsFlyerLib
 * and registers a conversion listener that merges attribution data into a stored JSON string. It
 * then starts tracking and records SDK identifiers in SdkSession. The start callback marks the
 * plugin ready, reports timing to the thinkingdata plugin and calls flushPending; a start error
 * reports failure instead. Event tracking, user id changes, logout and deletion go to the
 * AppsFlyerLib singleton, and event results reach the caller on the UI thread.
 */
package com.sf.sdk.plugin.analytics.appsflyer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.util.PrefsUtils;
import com.sf.sdk.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer extends BaseAnalytics {

    /**
     * Last merged conversion JSON, also persisted under the key sf.appsflyer.data. Once it is
     * non-empty, later conversion callbacks on this instance are ignored.
     */
    private String conversionData;

    @Override
    public void init(Context context, String pluginName, QueryParams queryParams) {
        super.init(context, pluginName, queryParams);

        // The start of init timing, reported as time_interval when start succeeds.
        final long startTime = SystemClock.elapsedRealtime();
        String devKey = SdkSession.getInstance().getAppKeys().getAppsflyerDevKey();
        // Without a dev key the plugin is disabled and neither init nor start is called, so the
        // callback that sets ready is never registered.
        if (TextUtils.isEmpty(devKey)) {
            enabled = false;
            LogManager.error("SFSDK", "AppsFlyer dev key is null or empty.");
            return;
        }
        // Only the last characters of the key are logged
        LogManager.info("SFSDK", "AppsFlyer dev key:****" + devKey.substring(Math.max(0, devKey.length() - 4)));

        Map<String, Object> map = new HashMap<>();
        // The UID is read before init is called and reported 500 ms later through reportDelayed.
        map.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        reportDelayed("appsflyer_init", map);
        AppsFlyerLib.getInstance().setDebugLog(SdkPlatform.getInstance().isDebugMode());
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // start() gets the current activity when there is one, otherwise the context passed to
        // init. AppsFlyerLib.init() always gets the application context.
        Context currentContext = SdkPlatform.getInstance().getCurrentActivity();
        if (currentContext == null) {
            currentContext = context;
        }

        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                try {
                    // Only the first callback with data is processed per instance; a repeat
                    // callback returns here.
                    if (!TextUtils.isEmpty(conversionData)) {
                        return;
                    }
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    // Loads the JSON persisted on earlier launches; the merge below decides
                    // whether it is kept.
                    conversionData = PrefsUtils.getString("sf.appsflyer.data");
                    JSONObject conversion;
                    Object isFirstLaunch = data.get("is_first_launch");
                    // A first launch, or nothing stored, starts from the new data alone. Otherwise
                    // the stored JSON is kept and each new key overwrites it, so stored
                    // {"a":1,"b":2} plus new {b=3} becomes {"a":1,"b":3}.
                    if (isFirstLaunch instanceof Boolean && (boolean) isFirstLaunch) {
                        conversion = new JSONObject(data);
                    } else if (TextUtils.isEmpty(conversionData)) {
                        conversion = new JSONObject(data);
                    } else {
                        // Merge the new conversion data into the stored one
                        conversion = new JSONObject(conversionData);
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            if (entry.getKey() != null) {
                                // JSONObject.wrap turns maps, collections and other values into
                                // JSON-compatible forms; null keys are skipped because
                                // JSONObject.put rejects them.
                                conversion.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                            }
                        }
                    }

                    conversionData = conversion.toString();
                    PrefsUtils.putString("sf.appsflyer.data", conversionData);
                    LogManager.info("SFSDK", "AppsFlyer conversionData: " + conversionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogManager.error("SFSDK", "AppsFlyer conversion failed: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        }, context.getApplicationContext());

        AppsFlyerLib.getInstance().start(currentContext, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // The guard makes a repeat onSuccess a no-op, so appsflyer_success is reported and
                // flushPending runs at most once.
                if (ready) {
                    return;
                }
                ready = true;
                long interval = SystemClock.elapsedRealtime() - startTime;
                // Reads the SFAppsFlyerData that init stores in SdkSession after calling start.
                SFAppsFlyerData data = SdkSession.getInstance().getAppsFlyerData();
                Map<String, Object> map = new HashMap<>();
                // ready is always true at this point, so success is reported as true.
                map.put("success", ready);
                map.put("plugin", pluginName);
                map.put("content", data.toJson());
                // Time from the start of init to this callback, for example "842ms".
                map.put("time_interval", interval + "ms");
                reportDelayed("appsflyer_success", map);

                LogManager.info("SFSDK", "AppsFlyer init successfully.");
                flushPending();
            }

            @Override
            public void onError(int result, String errorDescription) {
                LogManager.error("SFSDK", "AppsFlyer init failed.["+result+"]" + errorDescription);

                // The failure report waits until the thinkingdata plugin is ready, and
                // reportDelayed then adds its own 500 ms delay; success carries whatever ready
                // holds when the runnable runs.
                AnalyticsManager.getInstance().runWhenReady("thinkingdata", new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("success", ready);
                        map.put("http_code", result);
                        map.put("http_result", errorDescription);
                        reportDelayed("appsflyer_failed", map);
                    }
                });
            }
        });

        // Identifiers are gathered right after start is called, not in its callback.
        SFAppsFlyerData data = collectData();
        SdkSession.getInstance().setAppsFlyerData(data);
        LogManager.info("SFSDK", "AppsFlyerData: " + data.toJson());
        LogManager.info("SFSDK", "AppsFlyer init end.");
    }

    @Override
    public void onDeleted(TimeSync timeSync) {
        super.onDeleted(timeSync);
        // Passing null clears the customer user id, so later events are not tied to the deleted
        // account.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void onTrackEvent(final String eventName, final String channel, final Map params, final SFRequestListener requestListener) {
        super.onTrackEvent(eventName, channel, params, requestListener);

        // The prefixed name is both sent and logged.
        final String fullEventName = prefixEventName(eventName, channel);
        AppsFlyerLib.getInstance().logEvent(context, fullEventName, params, new AppsFlyerRequestListener() {

            @Override
            public void onSuccess() {
                LogManager.info("SFSDK", "AppsFlyer event " + fullEventName + " uploaded successfully.");
                // Listener callbacks are posted to the UI thread. A null listener is allowed and
                // simply gets no call.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                LogManager.error("SFSDK", "AppsFlyer event " + fullEventName + " uploaded failed.\n[" + errorCode + "]" + errorDesc);
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onFailed(errorCode, errorDesc);
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onSetUserId(String userId) {
        super.onSetUserId(userId);
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Posts the report to the UI thread after 500 ms, then hands it to sendWhenReady for the
     * plugin named thinkingdata.
     */
    private void reportDelayed(final String eventName, final Map<String, Object> map) {
        UiUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendWhenReady("thinkingdata", eventName, map);
            }
        }, 500L);
    }

    /**
     * Reads the SDK version, AppsFlyer UID, attribution id and out-of-store source from
     * AppsFlyerLib, in a single pass, using the plugin context.
     */
    private SFAppsFlyerData collectData() {
        SFAppsFlyerData data = new SFAppsFlyerData();
        data.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
        data.setAppsFlyerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        data.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
        data.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Class.forName only checks that the AppsFlyer library is on the classpath; catching
            // Throwable also covers linkage errors such as NoClassDefFoundError.
            Class.forName("com.appsflyer.AppsFlyerLib");
            return true;
        } catch (Throwable ignored) { }
        return false;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Clears the customer user id on logout, as deletion does.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }
}
