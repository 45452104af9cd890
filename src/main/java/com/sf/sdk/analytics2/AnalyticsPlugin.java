package com.sf.sdk.analytics2;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.plugin.Plugin;

import java.util.List;
import java.util.Map;

/**
 * Callbacks that AnalyticsManager sends to every registered plugin in registration order. It
 * catches and logs any exception a callback throws, so one plugin cannot stop the others or reach
 * the caller. Per trackEvent only one plugin gets onTrackEventWithListener, which carries no
 * channel. The rest get onTrackEvent with a null listener. onChannelChanged is first called at
 * registration with the channel string, before init. isInitialized decides whether runWhenReady
 * runs a task now or queues it. onOrderEvent gets Integer.MIN_VALUE and a null message when there
 * is no error. The first argument of onInviteFriend is a request id. A plugin not ready after init
 * is unregistered and gets no further callbacks.
 */
public interface AnalyticsPlugin extends Plugin {
    /**
     * Notify the plugin to start login.
     *
     * @param type login type
     */
    void onLoginBegin(int type);

    /**
     * Notify the plugin that the login is successful.
     *
     * @param user the user entity after login.
     */
    void onLoginSuccess(SFUser user);

    /**
     * Notify the plugin that login failed.
     *
     * @param code Error codes
     * @param message     Error message
     */
    void onLoginFailed(int code, String message);

    /**
     * Notify the plugin to start linking events.
     *
     * @param type login type
     * @param user the user entity.
     */
    void onLinkBegin(int type, SFUser user);

    /**
     * Notify the plug-in to successfully link the event.
     *
     * @param user the user entity after linking.
     */
    void onLinkSuccess(SFUser user);

    /**
     * Notify the plugin that the linking failed.
     *
     * @param code Error codes
     * @param message     Error message
     */
    void onLinkFailed(int code, String message);

    /**
     * Notify the plugin that the registration is successful.
     *
     * @param user the user entity after registering.
     */
    void onRegister(SFUser user);

    /**
     * Notify the plugin to initialize successfully.
     */
    void onInitSuccess();

    /**
     * Notify the plugin that the initialization failed.
     *
     * @param code Error codes
     * @param message     Error message
     */
    void onInitFailed(int code, String message);

    /**
     * Notify the plugin that the user has logged out.
     */
    void onLogout();

    /**
     * Notify the plugin that the user is deleted.
     */
    void onDeleted(TimeSync extra);

    /**
     * Notify the plug-in to set the USER ID.
     *
     * @param userId user ID
     */
    void onSetUserId(String userId);

    /**
     * Notify the plug-in of a pre-registration purchase.
     */
    void onPreRegistration(Purchase purchase);

    /**
     * Notify the plug-in of the billing event related to payment.
     *
     * @param eventName event name
     * @param order     order information
     * @param code      error code, int.MIN_VALUE means no error
     * @param message   error message, only valid when error code is not int.MIN_VALUE
     */
    void onOrderEvent(String eventName, SFOrder order, int code, String message);

    /**
     * Notify the plug-in of Role events.
     *
     * @param eventName event name
     * @param roleData  role information
     */
    void onRoleEvent(String eventName, SFRoleData roleData);

    /**
     * Notify the plug-in of an email verification result.
     *
     * @param email email
     * @param verifyType verification type
     */
    void onEmailVerify(String email, String verifyType);

    /**
     * Notify the plug-in of server error reporting events.
     *
     * @param domain    server domain
     * @param message   error message
     */
    void onGameServerError(String errorType, String domain, String message);

    /**
     * Pass custom event reporting back to the plug-in.
     *
     * @param eventName event name
     * @param channelId channel ID
     * @param params    parameters
     * @param listener  callback
     */
    void onTrackEvent(String eventName, String channelId, Map params, SFRequestListener listener);

    /**
     * Event invitation buddy
     */
    void onInviteFriend(String requestId, List users);

    /**
     * Event notification of plugin to upload
     *
     * @param eventName event name
     * @param params    parameters
     * @param listener  callback
     */
    void onTrackEventWithListener(String eventName, Map params, SFRequestListener listener);

    /**
     * Called with the default reporting channel when the plugin is registered.
     */
    void onChannelChanged(String channel);

    /**
     * Complete Tutorial Reporting
     *
     * @param tutorialId tutorial id
     */
    void onCompleteTutorial(String tutorialId, String desc);

    /**
     * Notify the plugin of a custom game review.
     *
     * @param score   review score
     * @param content Comment text input by user
     */
    void onGameCustomReview(float score, String content);

    /**
     * Determine whether the plugin is initialized
     */
    public boolean isInitialized();
}
