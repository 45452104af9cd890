package com.sf.sdk.analytics2;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Data management is responsible for the interface release of data reporting.
 * Provide data reporting events, login events, and registration events.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    /**
     * Non-empty, ASCII letters and underscore only, so "level_up" passes while "level2" and ""
     * fail. It is applied to event names and to parameter keys.
     */
    private final Pattern eventNamePattern = Pattern.compile("[a-zA-Z_]+");
    /**
     * Matched exactly and case-sensitively by isExcluded.
     */
    private final List excludedEvents = Arrays.asList(
            "ad_impression");
    /**
     * Kept in registration order, which trackEvent relies on to pick the plugin that receives the
     * listener. It must stay in step with pluginInfos.
     */
    private final List plugins = new ArrayList();
    /**
     * Keyed by class name, so a second config entry with the same class is not registered even
     * under another name.
     */
    private final Map pluginInfos = new LinkedHashMap();
    /**
     * Tasks queued per plugin name by runWhenReady.
     */
    private final Map pendingCallbacks = new LinkedHashMap();
    /**
     * Read once when the singleton is created, so later changes to the stored channel are not seen
     * here.
     */
    private final String channel = SdkSession.getInstance().getAppKeys().getEventPrefix();

    /**
     * Runs the task at once only if a plugin with this name is registered and reports
     * isInitialized. Otherwise it is queued under the name, even if no such plugin ever registers.
     * This class never runs or removes queued tasks; callers get them through getPendingTasks.
     */
    public void runWhenReady(String name, Runnable runnable) {
        AnalyticsPlugin plugin = findPluginByName(name);
        if (null != plugin && plugin.isInitialized()) {
            runnable.run();
        } else {
            List list = (List) pendingCallbacks.get(name);
            if (list == null) {
                list = new ArrayList();
                pendingCallbacks.put(name, list);
            }
            list.add(runnable);
        }
    }

    /**
     * Returns the stored list itself, not a copy, or null when nothing was queued under the name.
     */
    public List getPendingTasks(String name) {
        return (List) pendingCallbacks.get(name);
    }

    /**
     * Determine whether the specified event is excluded.
     *
     * @param eventName event name
     * @return <code>true</code> indicates exclusion, also <code>false</code>
     */

    public boolean isExcluded(String eventName) {
        return excludedEvents.contains(eventName);
    }

    /**
     * Returns true when the event must be dropped, after logging only the first problem found.
     * Checks run in this order: the name pattern, then "object" in the name in any case. Then, per
     * parameter: null or empty key, key pattern, "object" in the key, "object" in the value's
     * toString. Null or empty params pass.
     */
    private boolean validateEvent(String eventName, Map params) {
        String error;
        if (!eventNamePattern.matcher(eventName).matches()) {
            error = "The event name " + eventName + " is invalid. Can only contain letters and underline.";
        } else if (eventName.toLowerCase().contains("object")) {
            error = "The event name " + eventName + " cannot contain object.";
        } else {
            if (null != params && !params.isEmpty()) {
                for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        error = "The params cannot contain null or empty key.";
                        LogManager.error("SFSDK", error);
                        return true;
                    }

                    if (!eventNamePattern.matcher(key).matches()) {
                        error = "The parameter name " + key + " is invalid. Can only contain letters and underline.";
                    } else if (key.toLowerCase().contains("object")) {
                        error = "The parameter name " + key + " cannot contain object.";
                    } else {
                        Object value = entry.getValue();
                        // Null values pass. The string "Objective" is rejected, and so is a plain
                        // java.lang.Object, whose toString starts with "java.lang.Object@".
                        if (null == value || !value.toString().toLowerCase().contains("object")) {
                            continue;
                        }
                        error = "The value of the parameter " + key + " cannot contain object. Please confirm whether the value in the object is correctly obtained, or convert it into json for data reporting";

                    }
                    LogManager.error("SFSDK", error);
                    return true;
                }
            }

            return false;
        }

        LogManager.error("SFSDK", error);
        return true;
    }

    /**
     * Notify the plugins of an email verification result.
     */
    public void notifyEmailVerify(String email, String verifyType) {
        // Each plugin's exception is caught and logged so one failing plugin does not stop the
        // others. Every notify method below follows the same pattern.
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onEmailVerify(email, verifyType);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onEmailVerify failed." + next.getClass().getName());
            }
        }
    }

    /**
     * Notify the plugin that login failed.
     *
     * @param code    error code
     * @param message error message
     */
    public void notifyLoginFailed(int code, String message) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLoginFailed(code, message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLoginFailed failed." + next.getClass().getName());
            }
        }
    }

    /**
     * The first registered plugin with an equal name wins. TextUtils.equals treats two nulls as
     * equal.
     */
    private AnalyticsPlugin findPluginByName(String name) {
        if (plugins.isEmpty()) {
            return null;
        }
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            if (TextUtils.equals(name, next.getName())) {
                return next;
            }
        }

        return null;
    }

    /**
     * Notify the plugin to initialize successfully.
     */
    public void notifyInitSuccess() {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onInitSuccess failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugin that the user has logged out.
     */
    public void notifyLogout() {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLogout failed." + next.getClass().getName());
            }
        }

    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Notify the plugin that the link failed.
     *
     * @param code    error code
     * @param message error message
     */
    public void notifyLinkFailed(int code, String message) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLinkFailed(code, message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLinkFailed failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugin that the registration is successful.
     *
     * @param user the registered user
     */
    public void notifyRegister(SFUser user) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onRegister(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onRegister failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugins of the tutorial completion.
     *
     * @param tutorialId tutorial id
     * @param desc       description
     */
    public void notifyCompleteTutorial(String tutorialId, String desc) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onCompleteTutorial(tutorialId, desc);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onCompleteTutorial failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugin that the login is successful.
     *
     * @param user the user data after successful login
     */
    public void notifyLoginSuccess(SFUser user) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLoginSuccess(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLoginSuccess failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugins that the account is deleted.
     */
    public void notifyDeleted(TimeSync extra) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onDeleted(extra);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onDeleted failed." + next.getClass().getName());
            }
        }

    }

    /**
     * The plugin event uses default channel notifier
     *
     * @param pluginName plugin name
     * @param eventName        event name
     * @param params           parameter
     * @param listener         request listener
     */
    public void trackPluginEvent(String pluginName, String eventName, Map params, SFRequestListener listener) {
        // Uses the channel read when the singleton was created.
        trackPluginEventInChannel(pluginName, eventName, channel, params, listener);
    }

    /**
     * Notify the plugins of a custom game review.
     *
     * @param score   review score
     * @param content Comment text input by user
     */
    public void notifyGameCustomReview(float score, String content) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onGameCustomReview(score, content);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onGameCustomReview failed." + next.getClass().getName());
            }
        }

    }

    /**
     * PluginManager calls this when an analytics plugin is not ready after init. Nothing happens
     * unless the class name is registered.
     */
    public void unregisterPlugin(PluginInfo pluginInfo) {
        if (null != pluginInfo && pluginInfos.containsKey(pluginInfo.getClassName())) {
            pluginInfos.remove(pluginInfo.getClassName());
            plugins.remove(pluginInfo.getPlugin());
        }

    }

    /**
     * Notify the plugins of server error reporting data.
     *
     * @param domain    server domain
     * @param message   error message
     */
    public void notifyGameServerError(String errorType, String domain, String message) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onGameServerError(errorType, domain, message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onGameServerError failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Called back when the initialization failed.
     *
     * @param code    error code
     * @param message error message
     */
    public void notifyInitFailed(int code, String message) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onInitFailed(code, message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onInitFailed failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugins of a friend invitation.
     *
     * @param users  invited friends
     */
    public void notifyInviteFriend(String requestId, List users) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onInviteFriend(requestId, users);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onInviteFriend failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugin to start linking events.
     *
     * @param type login type
     * @param user the user data to be linked.
     */
    public void notifyLinkBegin(int type, SFUser user) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLinkBegin(type, user);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLinkBegin failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plug-in to successfully link the event.
     *
     * @param user the user entity after linking.
     */
    public void notifyLinkSuccess(SFUser user) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLinkSuccess(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLinkSuccess failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugins that login starts.
     *
     * @param type login type
     */
    public void notifyLoginBegin(int type) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onLoginBegin(type);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onLoginBegin failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plug-in of the billing event related to payment.
     *
     * @param eventName event name
     * @param order     order information
     */
    public void notifyOrder(String eventName, SFOrder order) {
        // Integer.MIN_VALUE marks "no error", with a null message.
        notifyOrderEvent(eventName, order, Integer.MIN_VALUE, null);
    }

    /**
     * Notify the plug-in of the billing event related to payment.
     *
     * @param eventName event name
     * @param order     order information
     * @param code      error code, int.MIN_VALUE means no error
     * @param message   error message, only valid when error code is not int.MIN_VALUE
     */
    public void notifyOrderEvent(String eventName, SFOrder order, int code, String message) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onOrderEvent(eventName, order, code, message);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onOrderEvent failed.[" + eventName + "]" + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugins of a pre-registration purchase.
     */
    public void notifyPreRegistration(Purchase purchase) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onPreRegistration(purchase);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onPreRegistration failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plug-in of Role events.
     *
     * @param eventName event name
     * @param roleData  role information
     */
    public void notifyRoleEvent(String eventName, SFRoleData roleData) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onRoleEvent(eventName, roleData);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onRoleEvent failed.[" + eventName + "]" + next.getClass().getName());
            }
        }

    }

    /**
     * Notify each plug-in to report the event. The listener is handed to the
     * appsflyer plugin, or to the last plugin if there is none.
     *
     * @param eventName report event name
     * @param channel   report channel name
     * @param params    event parameter
     * @param listener  result listener
     */
    public void trackEvent(String eventName, String channel, Map params, SFRequestListener listener) {
        // An invalid event returns before any plugin is called, so the listener is never invoked.
        if (validateEvent(eventName, params)) {
            return;
        }
        // Plugins always receive a non-null map. When the caller passed one, every plugin gets
        // that same instance.
        if (null == params) {
            params = new HashMap();
        }
        // Only one plugin gets the listener: the first that matches the name check or is the last.
        // With [A, X, B] where X matches, X gets it; with [A, B], B does. With no plugins the
        // listener is never called.
        boolean notifyListener = false;
        int size = plugins.size();
        for (int i = 0; i < size; i++) {
            AnalyticsPlugin next = (AnalyticsPlugin) plugins.get(i);
            try {
                if (!notifyListener && listener != null && ("appsflyer".equals(next.getName()) || i == (size - 1))) {
                    next.onTrackEventWithListener(eventName, params, listener);
                    // Set only after the call returns. If the chosen call throws, the last plugin
                    // still receives the listener.
                    notifyListener = true;
                } else {
                    // The remaining plugins get the channel but a null listener.
                    next.onTrackEvent(eventName, channel, params, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onTrackEvent failed." + next.getClass().getName());
            }
        }

    }

    /**
     * Notify the plugin of the reporting event.
     *
     * @param eventName report event name
     * @param params    event parameter
     * @param listener  result listener
     */
    public void trackEventDefault(String eventName, Map params, SFRequestListener listener) {
        // Uses the channel read when the singleton was created.
        trackEvent(eventName, channel, params, listener);
    }

    /**
     * Notify the plug-in to report the event.
     *
     * @param pluginName The plug-in name that requires reporting events.
     * @param eventName report event name
     * @param channel   report channel name
     * @param params    event parameter
     * @param listener  result listener
     */
    public void trackPluginEventInChannel(String pluginName, String eventName, String channel, Map params, SFRequestListener listener) {
        if (validateEvent(eventName, params)) {
            return;
        }
        if (null == params) {
            params = new HashMap();
        }

        // An unknown plugin name is ignored: nothing is reported and the listener is not called.
        AnalyticsPlugin next = findPluginByName(pluginName);
        if (null != next) {
            try {
                next.onTrackEvent(eventName, channel, params, listener);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin onTrackEvent failed." + next.getClass().getName());
            }
        }
    }

    public void registerPlugin(PluginInfo pluginInfo) {
        if (null == pluginInfo || null == pluginInfo.getPlugin()) {
            LogManager.warn("SFSDK", "Failed to register analytics plugin, the plugin is null");
            return;
        }

        if (pluginInfo.getPlugin() instanceof AnalyticsPlugin) {
            // A class name already registered is skipped silently, and onChannelChanged is not
            // repeated.
            if (!pluginInfos.containsKey(pluginInfo.getClassName())) {
                AnalyticsPlugin analyticsPlugin = (AnalyticsPlugin) pluginInfo.getPlugin();
                // PluginManager registers before calling init, so the plugin is not yet
                // initialised at this point.
                analyticsPlugin.onChannelChanged(channel);
                pluginInfos.put(pluginInfo.getClassName(), pluginInfo);
                plugins.add(analyticsPlugin);
            }
        } else {
            LogManager.warn("SFSDK", "Failed to register analytics plugin, the plugin is not implement IAnalytics");
        }
    }

    private AnalyticsManager() {
    }

    /**
     * Notify the plug-in to set the USER ID.
     *
     * @param userId User ID
     */
    public void setUserId(String userId) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
            AnalyticsPlugin next = (AnalyticsPlugin) it.next();
            try {
                next.onSetUserId(userId);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.error("SFSDK", "The analytic plugin setUserId failed." + next.getClass().getName());
            }
        }

    }
}
