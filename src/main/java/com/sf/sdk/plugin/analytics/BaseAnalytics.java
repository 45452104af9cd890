/*
 * Base for analytics plugins that turn SDK callbacks such as init, login, linking, orders, roles
 * and account deletion into named events with parameter maps. Every event goes through track, then
 * onTrackEventWithListener, which replaces a null map, then onTrackEvent, which adds shared
 * fields: user, event time, versions, device, advertising and platform ids. This class itself
 * sends nothing. userId, set by onSetUserId and cleared on logout or deletion, decides whether
 * events carry user_id, and channel from onChannelChanged is passed along to onTrackEvent. init
 * sets pluginName, which getName and flushPending rely on.
 */
package com.sf.sdk.plugin.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.analytics2.AnalyticsPlugin;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.logintype.LoginTypes;
import com.sf.sdk.model.QueryParams;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.util.DateUtils;
import com.sf.sdk.util.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAnalytics
		implements AnalyticsPlugin {
	protected Context context;
	protected String pluginName;
	/**
	 * isReady reports enabled, while isInitialized reports ready.
	 */
	protected boolean enabled = true;
	protected String userId;
	protected String channel;
	protected boolean ready = false;

	/**
	 * Defers the send through AnalyticsManager until pluginKey is ready; the params map is
	 * captured by reference, so changes made to it before the task runs appear in the event.
	 */
	protected void sendWhenReady(final String pluginKey,
			final String eventName, final Map params) {
		AnalyticsManager.getInstance().runWhenReady(pluginKey, new Runnable() {
			@Override
			public void run() {
				AnalyticsManager.getInstance().trackPluginEvent(pluginKey,
						eventName, params, null);
			}
		});
	}

	public void flushPending() {
		List<Runnable> tasks = AnalyticsManager.getInstance().getPendingTasks(
				pluginName);
		// Runs every queued task for this plugin, then clears the list; clearing after the loop
		// rather than inside it avoids a ConcurrentModificationException from the for-each
		// iterator.
		if (tasks != null && !tasks.isEmpty()) {
			for (Runnable r : tasks) {
				r.run();
			}
			tasks.clear();
		}
	}

	/**
	 * Prefixes the SDK event name unless orgEventName is empty or the name is excluded, adding "_"
	 * only when the prefix lacks it: "sf" with "login" and "sf_" with "login" both give
	 * "sf_login".
	 */
	protected String prefixEventName(final String sdkEventName,
			final String orgEventName) {
		String eventName = sdkEventName;
		if (!TextUtils.isEmpty(orgEventName)
				&& !AnalyticsManager.getInstance().isExcluded(sdkEventName)) {
			if (orgEventName.endsWith("_")) {
				eventName = orgEventName + sdkEventName;
			} else {
				eventName = orgEventName + "_" + sdkEventName;
			}
		}
		return eventName;
	}

	@Override
	public void init(final Context context, final String pluginName,
			final QueryParams params) {
		this.pluginName = pluginName;
		this.context = context;
	}

	@Override
	public void onCompleteTutorial(final String tutorialID,
			final String tutorialContent) {
		Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("tutorial_id", tutorialID);
		params.put("content", tutorialContent);
		track("tutorial_completion", params);
	}

	@Override
	public boolean isReady() {
		return this.enabled;
	}

	@Override
	public void onDeleted(final TimeSync timeSync) {
		Map<String, Object> params = new HashMap();
		params.put("success", true);
		// Both times use the pattern "yyyy-MM-dd HH:mm": create_time comes from the server
		// timestamp, cancel_time from the local one.
		params.put("create_time",
				DateUtils.format("yyyy-MM-dd HH:mm",
						timeSync.getServerTimestamp()));
		params.put("cancel_time",
				DateUtils.format("yyyy-MM-dd HH:mm",
						timeSync.getLocalTimestamp()));
		track("deleted_account", params);
		// Cleared only after tracking, so the deletion event still carries user_id.
		this.userId = null;
	}

	@Override
	public void onChannelChanged(final String channel) {
		this.channel = channel;
	}

	@Override
	public void onEmailVerify(final String emailAddress,
			final String verificationType) {
		Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("email_address", emailAddress);
		params.put("verify_type", verificationType);
		track("email_verify", params);
	}

	@Override
	public void onGameCustomReview(final float reviewScore,
			final String reviewComment) {
		Map<String, Object> params = new HashMap();
		params.put("game_review_score", reviewScore);
		params.put("game_review_comment", reviewComment);
		track("game_custom_review", params);
	}

	@Override
	public void onGameServerError(final String method, final String host,
			final String message) {
		Map<String, Object> params = new HashMap();
		params.put("game_server_error", method);
		params.put("game_server_domain", host);
		params.put("game_server_result", message);
		track("game_server_error", params);
	}

	@Override
	public void onInviteFriend(final String inviteID,
			final List inviteeIDs) {
		Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("request_id", inviteID);
		params.put("friend_ids", inviteeIDs);
		track("invite_friend", params);
	}

	@Override
	public void onLinkBegin(final int accountType, final SFUser userData) {
		final String loginName = LoginTypes.getTypeName(accountType);
		final Map<String, Object> params = new HashMap();
		params.put("account_type", loginName);
		params.put("user_name", userData.getLoginName());
		track("link_begin", params);
		// The same params map goes to both events; onTrackEvent has already written the shared
		// fields into it, and the second call overwrites them with fresh values. Account types
		// other than email, Google and Facebook get only link_begin.
		String key = null;
		if (accountType == AccountType.Email) {
			key = "link_email_begin";
		} else if (accountType == AccountType.Google) {
			key = "link_google_begin";
		} else if (accountType == AccountType.Facebook) {
			key = "link_facebook_begin";
		} else {
			return;
		}
		track(key, params);
	}

	@Override
	public void onLoginBegin(final int accountType) {
		final String loginName =
				LoginTypes.getTypeName(accountType);
		final Map<String, Object> params = new HashMap();
		params.put("account_type", loginName);
		track("login_begin", params);
		// account types: 1 visitor, 2 email, 3 google, 4 facebook
		String key = null;
		// Account types other than these four get only login_begin.
		if (accountType == AccountType.Visitor) {
			key = "login_visitor_begin";
		} else if (accountType == AccountType.Email) {
			key = "login_email_begin";
		} else if (accountType == AccountType.Google) {
			key = "login_google_begin";
		} else if (accountType == AccountType.Facebook) {
			key = "login_facebook_begin";
		} else {
			return;
		}
		track(key, params);
	}

	@Override
	public void onOrderEvent(final String eventName, final SFOrder order,
			final int code, final String message) {
		Map<String, Object> params = new HashMap();
		if (order != null) {
			// One formatted price string feeds price and, for purchase_success, af_price and
			// af_revenue.
			final String price = order.formatPrice();
			params.put("price", price);
			params.put("currency", order.getCurrency());
			params.put("quantity", order.getQuantity());
			params.put("product_id", order.getProductID());
			params.put("product_name", order.getProductName());
			params.put("product_desc", order.getProductDesc());
			params.put("receipt_id", order.getCpOrderID());
			// order_id is added only once the order has a result.
			if (order.getOrderResult() != null) {
				params.put("order_id", order.getOrderResult().getOrderID());
			}
			// purchase_success also carries the af_ revenue fields
			if (TextUtils.equals(eventName, "purchase_success")) {
				params.put("af_price", price);
				params.put("af_revenue", price);
				params.put("af_currency", order.getCurrency());
			}
		}
		// Integer.MIN_VALUE means no HTTP result; any other code, including 0 or a negative one,
		// adds http_code and http_message. A null order with MIN_VALUE gives an event with only
		// the shared fields.
		if (code > Integer.MIN_VALUE) {
			params.put("http_code", code);
			params.put("http_message", message);
		}
		track(eventName, params);
	}

	@Override
	public void onPreRegistration(final Purchase purchase) {
		Map<String, Object> params = new HashMap();
		params.put("success", true);
		// Only the first product id of the purchase is reported.
		params.put("product_id", purchase.getProducts().get(0));
		params.put("purchase_time", purchase.getPurchaseTime());
		params.put("purchase_token", purchase.getPurchaseToken());
		track("pre_registration", params);
	}

	@Override
	public void onRegister(final SFUser user) {
		final String loginName = LoginTypes.getTypeName(user.getAccountType());
		final Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("account_type", loginName);
		params.put("user_id", user.getUid());
		params.put("user_name", user.getLoginName());
		track("register", params);
	}

	@Override
	public void onRoleEvent(final String eventName, final SFRoleData roleData) {
		Map<String, Object> params = new HashMap();
		if (roleData != null) {
			params.put("role_id", roleData.getRoleID());
			params.put("role_name", roleData.getRoleName());
			params.put("server_id", roleData.getServerID());
			params.put("server_name", roleData.getServerName());
			params.put("level", roleData.getRoleLevel());
			// score is always sent as 0; a null roleData gives an event with only the shared
			// fields.
			params.put("score", 0);
		}
		track(eventName, params);
	}

	@Override
	public void onTrackEvent(final String eventName, final String channel,
			final Map params, final SFRequestListener listener) {
		// Fills the caller's map in place; user_id is added only when a non-empty userId is set,
		// and event_time comes from the session's server clock rather than the device clock.
		if (!TextUtils.isEmpty(this.userId)) {
			params.put("user_id", this.userId);
		}
		params.put("event_time", DateUtils.format(SdkSession.getInstance()
				.getServerClock().getCurrentTime()));
		params.put("app_version", SdkUtils.getAppVersion());
		params.put("sdk_version", SdkUtils.getSdkVersion());
		params.put("device_id", DeviceUtils.getDeviceId());
		params.put("advertising_id", DeviceUtils.getAdvertisingId());
		params.put("platform_id", SdkPlatform.getInstance().getPlatformId());
		params.put("platform_name", SdkPlatform.getInstance()
				.getPlatformChannel());
	}

	/**
	 * Entry point with no listener; every event method of this class calls it.
	 */
	public void track(final String eventName, final Map params) {
		this.onTrackEventWithListener(eventName, params, null);
	}

	@Override
	public void onTrackEventWithListener(final String eventName,
			final Map params, final SFRequestListener listener) {
		// A null map is swapped for a new one so onTrackEvent can always put into it.
		this.onTrackEvent(eventName, this.channel, (params == null) ?
				new HashMap() : params, listener);
	}

	@Override
	public void onSetUserId(final String userId) {
		this.userId = userId;
	}

	@Override
	public boolean isInitialized() {
		return this.ready;
	}

	@Override
	public String getName() {
		return this.pluginName;
	}

	@Override
	public void onInitFailed(final int code, final String msg) {
		final Map<String, Object> attrs = new HashMap();
		attrs.put("success", false);
		attrs.put("http_code", code);
		attrs.put("http_message", msg);
		track("init_failed", attrs);
	}

	@Override
	public void onInitSuccess() {
		final Map<String, Object> attrs = new HashMap();
		attrs.put("success", true);
		track("init_success", attrs);
	}

	@Override
	public void onLinkFailed(final int code, final String msg) {
		// Link and login failures carry only the code and message, with no success field, unlike
		// init_failed.
		final Map<String, Object> attrs = new HashMap();
		attrs.put("http_code", code);
		attrs.put("http_message", msg);
		track("link_failed", attrs);
	}

	@Override
	public void onLinkSuccess(final SFUser user) {
		final int accountType = user.getAccountType();
		final String loginName = LoginTypes.getTypeName(accountType);
		final Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("account_type", loginName);
		params.put("user_id", user.getUid());
		params.put("user_name", user.getLoginName());
		track("link_success", params);
		// As in onLinkBegin, the map is reused and only email, Google and Facebook get a typed
		// event after link_success.
		String key = null;
		if (accountType == AccountType.Email) {
			key = "link_email_success";
		} else if (accountType == AccountType.Google) {
			key = "link_google_success";
		} else if (accountType == AccountType.Facebook) {
			key = "link_facebook_success";
		} else {
			return;
		}
		track(key, params);
	}

	@Override
	public void onLoginFailed(final int code, final String msg) {
		final Map<String, Object> params = new HashMap();
		params.put("http_code", code);
		params.put("http_message", msg);
		track("login_failed", params);
	}

	@Override
	public void onLoginSuccess(final SFUser user) {
		final int accountType = user.getAccountType();
		final String loginName = LoginTypes.getTypeName(accountType);
		final Map<String, Object> params = new HashMap();
		params.put("success", true);
		params.put("account_type", loginName);
		params.put("user_id", user.getUid());
		params.put("user_name", user.getLoginName());
		track("login_success", params);
		// Visitor, email, Google and Facebook get a typed event after login_success, again reusing
		// the same map; other types stop after login_success.
		String key = null;
		if (accountType == AccountType.Visitor) {
			key = "login_visitor_success";
		} else if (accountType == AccountType.Email) {
			key = "login_email_success";
		} else if (accountType == AccountType.Google) {
			key = "login_google_success";
		} else if (accountType == AccountType.Facebook) {
			key = "login_facebook_success";
		} else {
			return;
		}
		track(key, params);
	}

	@Override
	public void onLogout() {
		final Map<String, Object> params = new HashMap();
		params.put("success", true);
		track("logout", params);
		// Cleared after tracking, so the logout event still carries user_id.
		this.userId = null;
	}
}
