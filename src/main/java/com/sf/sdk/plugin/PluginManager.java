/*
 * Builds plugins from an embedded JSON config, registers each with the manager matching its type,
 * and initialises it at once or later. loadPluginConfig turns the array into PluginInfo objects
 * through parsePluginInfo, which instantiates each class by reflection. registerPlugins registers
 * each usable entry before calling init, so an analytics plugin receives onChannelChanged before
 * init. Entries marked delay that arrive while no activity is current are queued in
 * pendingRunnables and only initialised when runPendingTasks is called, and initPlugin removes
 * analytics plugins that report not ready after init.
 */
package com.sf.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.analytics2.AnalyticsPlugin;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.payment.PaymentManager;
import com.sf.sdk.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {
    private static PluginManager instance;
    /**
     * Deferred initPlugin calls for delayed plugins, in registration order; filled by
     * registerPlugins and drained by runPendingTasks.
     */
    private final List pendingRunnables = new ArrayList();

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Analytics plugins that are not ready after init are removed from AnalyticsManager again.
     * Payment plugins stay registered whatever isReady returns.
     */
    private void initPlugin(Context context, PluginInfo pluginInfo) {
        pluginInfo.getPlugin().init(context, pluginInfo.getName(), pluginInfo.getParams());
        if (pluginInfo.getPlugin() instanceof AnalyticsPlugin) {
            if (!pluginInfo.getPlugin().isReady()) {
                AnalyticsManager.getInstance().unregisterPlugin(pluginInfo);
            }
        }
    }

    /**
     * Any exception from loading, registering or an init call is caught here and printed, so one
     * thrown partway through the loop leaves the later entries neither registered nor initialised.
     */
    public void initAll(Context context) {
        try {
            registerPlugins(context, loadPluginConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerPlugins(Context context, List pluginInfoList) {
        for (final PluginInfo pluginInfo : (List<PluginInfo>) pluginInfoList) {
            // A null plugin means the class name was empty; such entries, and those whose
            // isAvailable is false, are logged and skipped.
            if (pluginInfo.getPlugin() != null && pluginInfo.getPlugin().isAvailable()) {

                LogManager.info("SFSDK", "Start registering new " + pluginInfo.getType() + " type plugin: " + pluginInfo.getClassName());
                // optString yields an empty string for a missing type, so the switch never sees
                // null; a type other than these two is registered nowhere but is still initialised
                // below.
                switch (pluginInfo.getType()) {
                    case "analytics":
                        AnalyticsManager.getInstance().registerPlugin(pluginInfo);
                        break;
                    case "payment":
                        PaymentManager.getInstance().registerPlugin(pluginInfo);
                        break;
                }

                // Delayed plugins wait until an activity is available
                if (pluginInfo.isDelay() && SdkPlatform.getInstance().getCurrentActivity() == null) {
                    LogManager.info("SFSDK", "Plugin " + pluginInfo.getClassName() + " initialization delay.");
                    pendingRunnables.add(new Runnable() {
                        @Override
                        public void run() {
                            initPlugin(context, pluginInfo);
                        }
                    });
                } else {
                    initPlugin(context, pluginInfo);
                }
            } else {
                LogManager.error("SFSDK", "Plugin " + pluginInfo.getClassName() + " instantiation failed.");
            }
        }
    }

    /**
     * Missing keys read as empty strings and delay as false, and every params value is stored as a
     * string. Any exception, such as a ClassCastException when the instantiated class is not a
     * Plugin, makes this return null, and loadPluginConfig drops the entry.
     */
    private PluginInfo parsePluginInfo(JSONObject jsonObject) {
        try {
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.setType(jsonObject.optString("type"));
            pluginInfo.setClassName(jsonObject.optString("class"));
            pluginInfo.setName(jsonObject.optString("name"));
            pluginInfo.setDelay(jsonObject.optBoolean("delay"));
            JSONObject optJSONObject = jsonObject.optJSONObject("params");
            if (optJSONObject != null) {
                QueryParams queryParams = new QueryParams();
                Iterator<String> it = optJSONObject.keys();
                while (it.hasNext()) {
                    String next = it.next();
                    queryParams.put(next, optJSONObject.optString(next));
                }
                // Without a params object, params stays null and init receives null.
                pluginInfo.setParams(queryParams);
            }
            // An empty class name leaves plugin null, which registerPlugins later reports as an
            // instantiation failure.
            if (!TextUtils.isEmpty(pluginInfo.getClassName())) {
                Plugin plugin = (Plugin) ReflectionUtils.newInstance(pluginInfo.getClassName());
                pluginInfo.setPlugin(plugin);
            }
            return pluginInfo;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.error("SFSDK", "Parse plugin with exception:" + jsonObject.toString());
            return null;
        }
    }

    private PluginManager() {
    }

    private List loadPluginConfig() {
        // One payment entry and three analytics entries, with only the last marked delay, so that
        // one is queued when no activity is current.
        String pluginConfig = "[{\"type\":\"payment\",\"name\":\"google\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.payment.google.GooglePay\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"thinkingdata\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.thinking.ThinkingData\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"firebase\",\"delay\":false,\"class\":\"com.sf.sdk.plugin.analytics.firebase.Firebase\",\"params\":{}},{\"type\":\"analytics\",\"name\":\"appsflyer\",\"delay\":true,\"class\":\"com.sf.sdk.plugin.analytics.appsflyer.AppsFlyer\",\"params\":{}}]";
        if (TextUtils.isEmpty(pluginConfig)) {
            LogManager.warn("SFSDK", "There is no plugin config.");
            return new ArrayList();
        }
        ArrayList pluginInfos = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(pluginConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                PluginInfo pluginInfo = parsePluginInfo(jsonArray.getJSONObject(i));
                if (pluginInfo != null) {
                    pluginInfos.add(pluginInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pluginInfos;
    }

    /**
     * Runs queued initialisations in queue order, then clears the queue. If one throws, the catch
     * skips clear, so every entry, including those already run, stays queued and runs again on the
     * next call.
     */
    public void runPendingTasks() {
        try {
            if (!pendingRunnables.isEmpty()) {
                for (Iterator it = pendingRunnables.iterator(); it.hasNext(); ) {
                    ((Runnable) it.next()).run();
                }
                pendingRunnables.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
