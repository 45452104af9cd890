/*
 * Connects Firebase Analytics to the plugin system. init gets the FirebaseAnalytics instance, sets
 * android_id as a default parameter on every event, enables collection and marks the plugin ready
 * at once. Identifiers are collected on the platform executor and reported to the thinkingdata
 * plugin. Events logged before init has run are deferred through AnalyticsManager and replayed
 * once the plugin is ready. User id changes, logout and deletion set or clear the Firebase user
 * id.
 */
package com.sf.sdk.plugin.analytics.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.plugin.analytics.BaseAnalytics;
import com.sf.sdk.push.PushNotifier;
import com.sf.sdk.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics plugin backed by FirebaseAnalytics. It becomes ready as soon as init finishes
 * scheduling data collection.
 */
public class Firebase extends BaseAnalytics {

    private FirebaseAnalytics analytics;

    @Override
    public void init(Context context, String pluginName, QueryParams queryParams) {
        super.init(context, pluginName, queryParams);

        final long startTime = SystemClock.elapsedRealtime();
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());

        final Bundle params = new Bundle();
        params.putString("android_id", DeviceUtils.getAndroidId(context));
        analytics.setDefaultEventParameters(params);
        analytics.setAnalyticsCollectionEnabled(true);

        // interval is measured before any collection work starts, so it covers only the
        // synchronous setup above.
        final long interval = SystemClock.elapsedRealtime() - startTime;
        // Collection and the firebase_success report run on the executor, so init returns without
        // waiting for them.
        SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SFFirebaseData data = collectData();
                SdkSession.getInstance().setFirebaseData(data);
                LogManager.info("SFSDK", "FirebaseData: " + data.toJson());

                Map<String, Object> map = new HashMap<>();
                map.put("success", true);
                map.put("plugin", pluginName);
                map.put("content", data.toJson());
                map.put("time_interval", interval + "ms");
                sendWhenReady("thinkingdata", "firebase_success", map);
            }
        });

        // ready is set before the executor task finishes, so events can be logged before
        // SdkSession holds the Firebase data.
        ready = true;
        LogManager.info("SFSDK", "Firebase init successfully.");
    }

    @Override
    public void onDeleted(TimeSync timeSync) {
        super.onDeleted(timeSync);
        // Passing null clears the Firebase user id.
        analytics.setUserId(null);
    }

    @Override
    public void onTrackEvent(final String eventName, final String channel, final Map params, final SFRequestListener requestListener) {
        // analytics is null until init runs. The call is re-entered through runWhenReady with the
        // same arguments, and the base class sees it only on that later pass.
        if (analytics == null) {
            // Not initialized yet: retry once the plugin is ready
            AnalyticsManager.getInstance().runWhenReady(pluginName, new Runnable() {
                @Override
                public void run() {
                    Firebase.this.onTrackEvent(eventName, channel, params, requestListener);
                }
            });
            return;
        }
        super.onTrackEvent(eventName, channel, params, requestListener);

        String fullEventName = prefixEventName(eventName, channel);
        try {
            // Success here means only that logEvent did not throw. Any exception, including one
            // from converting params, is reported with code 1 and the exception message.
            analytics.logEvent(fullEventName, SdkUtils.toBundle(params));
            LogManager.info("SFSDK", "Firebase event " + fullEventName + " uploaded successfully.");
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        } catch (Exception e) {
            LogManager.error("SFSDK", "Firebase event " + fullEventName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.onFailed(1, e.getMessage());
            }
        }
    }

    @Override
    public void onSetUserId(String userId) {
        super.onSetUserId(userId);
        analytics.setUserId(userId);
    }

    /**
     * Returns the object at once; its three ids are filled later by a nested executor task and two
     * Task success listeners. A toJson right after the call can therefore show them unset, and a
     * failed Task leaves its field unset.
     */
    private SFFirebaseData collectData() {
        final SFFirebaseData data = new SFFirebaseData();
        SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors from this call are only printed, leaving the instance id unset.
                    data.setFirebaseInstanceId(analytics.getFirebaseInstanceId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        analytics.getSessionId().addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long sessionId) {
                data.setSessionId(sessionId);
            }
        });
        analytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String appInstanceId) {
                data.setAppInstanceId(appInstanceId);
            }
        });
        return data;
    }

    @Override
    public boolean isAvailable() {
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            // Besides the class check, Firebase analytics counts as available only when
            // PushNotifier reports Firebase ready.
            return PushNotifier.isFirebaseReady();
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        analytics.setUserId(null);
    }
}
