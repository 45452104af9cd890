/*
 * Connects the ThinkingData SDK to the plugin system. init reads the app id and server URL,
 * creates the shared SDK instance, sets android_id as a super property and turns on six kinds of
 * automatic tracking. It then hands the instance to UserProfileTracker, records SDK details in
 * SdkSession, reports thinking_success, marks the plugin ready and calls flushPending. Events
 * logged before the instance exists are deferred through AnalyticsManager, and user id changes map
 * to login and logout on the SDK.
 */
package com.sf.sdk.plugin.analytics.thinking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics.UserProfileTracker;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingData extends BaseAnalytics {

    /**
     * Set only by init when both keys are present and null otherwise; onTrackEvent uses null to
     * defer events.
     */
    private ThinkingAnalyticsSDK sdk;

    @Override
    public void init(Context context, String pluginName, QueryParams queryParams) {
        super.init(context, pluginName, queryParams);

        final long startTime = SystemClock.elapsedRealtime();
        String appId = SdkSession.getInstance().getAppKeys().getThinkingDataAppId();
        String serverUrl = SdkSession.getInstance().getAppKeys().getThinkingDataServerUrl();
        // Both the app id and the server URL are required. If either is missing the plugin is
        // disabled and sdk stays null.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            enabled = false;
            LogManager.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
            return;
        }
        LogManager.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);

        // Track logging follows the platform debug mode and is set before the instance is created.
        ThinkingAnalyticsSDK.enableTrackLog(SdkPlatform.getInstance().isDebugMode());
        sdk = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(context, appId, serverUrl));

        try {
            Map<String, String> map = new HashMap<>();
            map.put("android_id", DeviceUtils.getAndroidId(context));
            // ThinkingData attaches super properties to every tracked event. A failure here is
            // ignored and init continues.
            sdk.setSuperProperties(new JSONObject(map));
        } catch (Exception ignored) { }

        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        // Turns on install, start, end, crash, view-screen and click auto tracking.
        sdk.enableAutoTrack(eventList);
        UserProfileTracker.setSdk(sdk);

        SFThinkingData data = collectData();
        SdkSession.getInstance().setThinkingData(data);
        LogManager.info("SFSDK", "ThinkingData: " + data.toJson());

        long interval = SystemClock.elapsedRealtime() - startTime;
        Map<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("plugin", pluginName);
        map.put("content", data.toJson());
        map.put("time_interval", interval + "ms");
        // This plugin reports its own success through sendWhenReady under its own name,
        // thinkingdata, before ready is set.
        sendWhenReady("thinkingdata", "thinking_success", map);

        // Reached only when both keys are present; the early return skips both ready and
        // flushPending.
        ready = true;
        LogManager.info("SFSDK", "ThinkingData init successfully.");
        flushPending();
    }

    @Override
    public void onDeleted(TimeSync timeSync) {
        super.onDeleted(timeSync);
        sdk.logout();
    }

    @Override
    public void onTrackEvent(final String eventName, final String channel, final Map params, final SFRequestListener requestListener) {
        // sdk is null until init succeeds. The call is re-entered through runWhenReady with the
        // same arguments, and the base class handles it only on that pass.
        if (sdk == null) {
            // Not initialized yet: retry once the plugin is ready
            AnalyticsManager.getInstance().runWhenReady(pluginName, new Runnable() {
                @Override
                public void run() {
                    ThinkingData.this.onTrackEvent(eventName, channel, params, requestListener);
                }
            });
            return;
        }
        super.onTrackEvent(eventName, channel, params, requestListener);

        String fullEventName = prefixEventName(eventName, channel);
        try {
            // Success here means only that no exception was thrown. Errors, including a failed
            // JSONObject conversion of params, are reported with code 1.
            sdk.track(fullEventName, new JSONObject(params));
            LogManager.info("SFSDK", "ThinkingData event " + fullEventName + " uploaded successfully.");
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        } catch (Exception e) {
            LogManager.error("SFSDK", "ThinkingData event " + fullEventName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void onSetUserId(String userId) {
        super.onSetUserId(userId);
        // A null or empty id logs the user out; any other id is passed to login.
        if (TextUtils.isEmpty(userId)) {
            sdk.logout();
        } else {
            sdk.login(userId);
        }
    }

    private SFThinkingData collectData() {
        SFThinkingData data = new SFThinkingData();
        // The SDK version is a fixed literal, not read from the library.
        data.setSdkVersion("2.8.5");
        // All other fields are read from the instance created in init, so this must run after
        // sharedInstance.
        data.setDeviceId(sdk.getDeviceId());
        data.setDistinctId(sdk.getDistinctId());
        data.setSuperProperties(sdk.getSuperProperties());
        data.setPresetProperties(sdk.getPresetProperties().toEventPresetProperties());
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Class.forName only checks that the library is on the classpath; catching Throwable
            // also covers linkage errors.
            Class.forName("cn.thinkingdata.android.ThinkingAnalyticsSDK");
            return true;
        } catch (Throwable ignored) { }
        return false;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        // Logout calls logout on the SDK, as deletion does.
        sdk.logout();
    }
}
