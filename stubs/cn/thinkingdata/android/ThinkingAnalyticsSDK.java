// Stand-in for ThinkingData's analytics SDK (not served here), with only the members the SDK calls:
// events and user-property operations are built as JSON and posted, one at a time and in order, to
// the configured server URL; the device id, distinct id, account id and super properties are held
// as the callers read them back. Of the auto-tracked events it sends install, start, end and
// screen views.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
    }

    /** The preset properties that every event carries. */
    public static class PresetProperties {
        private final JSONObject properties;

        PresetProperties(JSONObject properties) {
            this.properties = properties;
        }

        public JSONObject toEventPresetProperties() {
            return properties;
        }
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static volatile boolean trackLog;

    private final TDConfig config;
    private final SharedPreferences prefs;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private JSONObject superProperties = new JSONObject();
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.prefs = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.w("ThinkingData", "setSuperProperties: " + e.getMessage());
        }
    }

    public synchronized JSONObject getSuperProperties() {
        return superProperties;
    }

    /**
     * Here APP_CRASH and APP_CLICK are accepted but do nothing, whereas the ThinkingData SDK
     * records crash and click events for them.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", null);
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", null);
        }
        final boolean end = types.contains(AutoTrackEventType.APP_END);
        final boolean view = types.contains(AutoTrackEventType.APP_VIEW_SCREEN);
        if ((end || view) && config.context instanceof Application) {
            ((Application) config.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                private int started;

                public void onActivityStarted(Activity activity) {
                    started++;
                }

                public void onActivityResumed(Activity activity) {
                    if (view) {
                        track("ta_app_view", properties("#screen_name", activity.getClass().getName()));
                    }
                }

                public void onActivityStopped(Activity activity) {
                    if (--started == 0 && end) {
                        track("ta_app_end", null);
                    }
                }

                public void onActivityCreated(Activity activity, Bundle state) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void logout() {
        this.accountId = null;
    }

    public String getDeviceId() {
        return idFor("device_id");
    }

    public String getDistinctId() {
        return idFor("distinct_id");
    }

    public PresetProperties getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("#os", "Android");
            preset.put("#os_version", Build.VERSION.RELEASE);
            preset.put("#device_model", Build.MODEL);
            preset.put("#manufacturer", Build.MANUFACTURER);
            preset.put("#device_id", getDeviceId());
            preset.put("#bundle_id", config.context.getPackageName());
            preset.put("#screen_width", config.context.getResources().getDisplayMetrics().widthPixels);
            preset.put("#screen_height", config.context.getResources().getDisplayMetrics().heightPixels);
        } catch (JSONException e) {
            Log.w("ThinkingData", "preset properties: " + e.getMessage());
        }
        return new PresetProperties(preset);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, getPresetProperties().toEventPresetProperties());
        merge(all, getSuperProperties());
        merge(all, properties);
        send("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    public void user_delete() {
        send("user_del", null, null);
    }

    public void user_unset(String... properties) {
        JSONObject unset = new JSONObject();
        for (String name : properties) {
            if (name != null) {
                merge(unset, properties(name, 0));
            }
        }
        send("user_unset", null, unset);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_append(JSONObject properties) {
        send("user_append", null, properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        send("user_uniq_append", null, properties);
    }

    private synchronized String idFor(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static JSONObject properties(String key, Object value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException ignored) { }
        return object;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        try {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException ignored) { }
    }

    /** Builds one record in the receiving server's format and posts it off the caller's thread. */
    private void send(String type, String eventName, JSONObject properties) {
        final JSONObject body = new JSONObject();
        try {
            JSONObject record = new JSONObject();
            record.put("#type", type);
            record.put("#event_name", eventName);
            record.put("#time", System.currentTimeMillis());
            record.put("#distinct_id", getDistinctId());
            synchronized (this) {
                record.put("#account_id", accountId);
            }
            record.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
            body.put("#app_id", config.appId);
            body.put("data", new JSONArray().put(record));
        } catch (JSONException e) {
            Log.w("ThinkingData", "Dropped " + type + ": " + e.getMessage());
            return;
        }
        if (trackLog) {
            Log.i("ThinkingData", body.toString());
        }
        // Each record is posted at once in its own request, and a failed send is only logged and
        // dropped. The ThinkingData SDK instead keeps events locally and sends them in batches,
        // trying again later.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(config.serverUrl).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.w("ThinkingData", "Server answered " + code);
                    }
                } catch (Exception e) {
                    Log.w("ThinkingData", "Send failed: " + e.getMessage());
                }
            }
        });
    }
}
