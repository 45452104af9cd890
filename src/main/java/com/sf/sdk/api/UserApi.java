/*
 * Wraps each user-account endpoint of the SDK server in a static method that builds a form request
 * with ApiClient.ApiRequest, posts it, and turns the JSON reply into a value for a ResultCallback.
 * The six login-style calls (login, register, platformLogin, autoLogin, upgradeAccount,
 * bindPlatformAccount) all pass the reply through parseUser and report DATA_ERROR when it yields
 * null. Every transport failure reaches the caller's onFailed unchanged, with its error code and
 * text. Several requests read the current channel id from SdkSession.getInstance(). The class
 * itself keeps no state between calls.
 */
package com.sf.sdk.api;

import com.sf.sdk.net.ApiClient;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.model.SdkSettings;
import com.sf.sdk.model.TimeSync;
import com.sf.sdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟user相关的实现
 */
public abstract class UserApi {

    /**
     * Builds an SFUser from the reply's "data" object and stamps it with the caller's account
     * type, because the type comes from the caller and not from the reply. It returns null when
     * "data" is absent or not an object. It also returns null, after logging the JSONException,
     * when uid, name or token is missing, since getString throws for those. loginName falls back
     * to "" and newAccount to 0. Example: {"data":{"uid":"7","name":"a","token":"t"}} gives uid 7,
     * loginName "" and newAccount 0.
     */
    private static SFUser parseUser(final int type, JSONObject rsData) {
        try {
            JSONObject data = rsData.optJSONObject("data");
            if (data == null) {
                return null;
            }

            final SFUser user = new SFUser();
            user.setUid(data.getString("uid"));
            user.setName(data.getString("name"));
            user.setLoginName(data.optString("loginName", ""));
            user.setToken(data.getString("token"));
            user.setNewAccount(data.optInt("newAccount", 0));
            user.setAccountType(type);
            return user;
        } catch (JSONException e) {
            LogManager.error("SFSDK", "Login failed. response parse failed with exception.", e);
        }

        return null;
    }


    /**
     * Sends the user's uid, name, session token and account type, plus the email, the verification
     * code and this device's id. On reply, createTime goes into the TimeSync's server timestamp
     * and cancelTime into its local timestamp. optLong gives 0 for either key that is absent.
     */
    public static void cancelAccount(final SFUser user, String email, String code, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/cancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("sftoken", user.getToken())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .addParam("email", email)
                .addParam("code", code)
                .addParam("deviceID", DeviceUtils.getDeviceId()).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject rs) {
                        TimeSync timeSync = new TimeSync();
                        try {
                            // getJSONObject throws when "data" is missing. The catch below then
                            // prints the error and leaves the TimeSync with neither setter called.
                            JSONObject data = rs.getJSONObject("data");
                            timeSync.setServerTimestamp(data.optLong("createTime"));
                            timeSync.setLocalTimestamp(data.optLong("cancelTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so once the reply reaches
                        // onSuccess the caller only ever gets onSuccess.
                        callback.onSuccess(timeSync);
                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Any response that reaches onSuccess counts as success, and the success value is always
     * null.
     */
    public static void resetPassword(String email, String password, String code, final ResultCallback callback) {
        // The request carries only the email, the new password and the code. No uid or token is
        // sent.
        new ApiClient.ApiRequest("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Posts the user's uid, name and account type to /user/ifcancel, without the token. The reply
     * is mapped into a TimeSync exactly as in cancelAccount, and a missing "data" object likewise
     * yields a TimeSync with neither setter called.
     */
    public static void checkCancelAccount(final SFUser user, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/ifcancel")
                .addParam("uid", user.getUid())
                .addParam("username", user.getName())
                .addParam("accountType", String.valueOf(user.getAccountType())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject rs) {
                        TimeSync timeSync = new TimeSync();
                        try {
                            JSONObject data = rs.getJSONObject("data");
                            timeSync.setServerTimestamp(data.optLong("createTime"));
                            timeSync.setLocalTimestamp(data.optLong("cancelTime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(timeSync);
                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }
    /**
     * Reports device details taken from SdkSettings and, on success, hands back an AppConfig
     * parsed from the reply's "data". A reply without a "data" object fails with DATA_ERROR and a
     * null message. A JSONException from parseJson fails with PARSE_ERROR and the exception's
     * message.
     */
    public static void initSdk(SdkSettings sdkSettings, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/init")
                .addParam("deviceID", sdkSettings.getDeviceId())
                .addParam("mac", sdkSettings.getCarrierName())
                .addParam("deviceType", sdkSettings.getDeviceType())
                .addParam("deviceOS", String.valueOf(sdkSettings.getDeviceOs()))
                .addParam("deviceDpi", sdkSettings.getDeviceDpi())
                .addParam("channelID", String.valueOf(sdkSettings.getChannelId())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // The parameter is reused to hold the inner "data" object, so from
                            // here on it no longer refers to the whole reply.
                            data = data.optJSONObject("data");
                            if (data == null) {
                                callback.onFailed(ErrorCode.DATA_ERROR, null);
                                return;
                            }

                            AppConfig config = new AppConfig();
                            config.parseJson(data);
                            // Runs after parseJson, so channelId is always 0 whatever the response
                            // held.
                            config.setChannelId(0);

                            callback.onSuccess(config);
                        } catch (JSONException e) {
                            LogManager.error("SFSDK", "Sdk init failed. response parse failed with exception.", e);
                            callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Delivers the accounts linked to a uid as a list of SFAccount, one for each element of the
     * reply's "data" array. The loop stops at the first element that is not an object or lacks
     * accountType or newAccount; the exception is printed and the elements read before it are
     * still delivered through onSuccess. Example: with three items where the second lacks
     * newAccount, the list holds only the first.
     */
    public static void getUserDetail(String uid,final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/detail")
        .addParam("uid", uid).build().post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                List<SFAccount> accounts;
                final JSONArray items = data.optJSONArray("data");
                if (items == null || items.length() == 0) {
                    // Collections.emptyList is immutable, so callers cannot add to the list they
                    // receive in this case.
                    accounts = Collections.emptyList();
                } else {
                    // Capacity matches the array length, because at most one account is added per
                    // element.
                    accounts = new ArrayList<SFAccount>(items.length());

                    try {
                        JSONObject item;
                        SFAccount sfAccount;
                        for (int i = 0; i < items.length(); ++i) {
                            sfAccount = new SFAccount();
                            item = items.getJSONObject(i);
                            // optString yields "" when name is absent. accountType and newAccount
                            // below use getInt, which throws when they are missing.
                            sfAccount.setName(item.optString("name"));
                            sfAccount.setAccountType(item.getInt("accountType"));
                            sfAccount.setNewAccount(item.getInt("newAccount"));

                            accounts.add(sfAccount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                callback.onSuccess(accounts);
            }

            @Override
            public void onFailed(int err, String result) {
                callback.onFailed(err, result);
            }
        });
    }

    /**
     * Sends the current uid and token together with the email, password and code. The returned
     * user is always typed AccountType.Email, whatever type the user had before.
     */
    public static void upgradeAccount(SFUser user, String email, String password, String code, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/upgrade")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("uid", user.getUid())
                .addParam("token", user.getToken()).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(AccountType.Email, data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Maps the ProductInfo getters onto request fields: type to accountType, name to accountID,
     * description to loginName and image URL to extraData. It also sends the current user's uid,
     * token, old name and old account type. The parsed user takes its type from productInfo, not
     * from the old account type.
     */
    public static void bindPlatformAccount(final ProductInfo productInfo, SFUser user, String deviceId,  final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/platformBind")
                .addParam("accountType", String.valueOf(productInfo.getType()))
                .addParam("accountID", productInfo.getName())
                .addParam("loginName", productInfo.getDescription())
                .addParam("extraData", productInfo.getImageUrl())
                .addParam("deviceID", deviceId)
                .addParam("uid", user.getUid())
                .addParam("token", user.getToken())
                .addParam("oldName", user.getName())
                .addParam("oldAccountType", String.valueOf(user.getAccountType()))
                .addParam("channelID", String.valueOf(SdkSession.getInstance().getChannelId())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(productInfo.getType(), data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Sends email credentials, the device id and the session's channel id. A successful reply
     * becomes an SFUser typed AccountType.Email.
     */
    public static void login(String email, String password, String deviceId, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkSession.getInstance().getChannelId())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(AccountType.Email, data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }
    /**
     * Uses the same ProductInfo-to-field mapping as bindPlatformAccount, but sends no existing
     * user's uid or token. The returned user carries productInfo's type.
     */
    public static void platformLogin(final ProductInfo productInfo, String deviceId, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/platformLogin")
                .addParam("accountType", String.valueOf(productInfo.getType()))
                .addParam("accountID", productInfo.getName())
                .addParam("loginName", productInfo.getDescription())
                .addParam("extraData", productInfo.getImageUrl())
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkSession.getInstance().getChannelId())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(productInfo.getType(), data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Sends the given uid, username, token and account type. That same account type is stamped on
     * the returned user, since parseUser never reads a type from the reply.
     */
    public static void autoLogin(final int accountType, String uid, String username, String token, String deviceId, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/autoLogin")
                .addParam("uid", uid)
                .addParam("token", token)
                .addParam("username", username)
                .addParam("accountType", String.valueOf(accountType))
                .addParam("deviceID", deviceId).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(accountType, data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * Sends the email, password and verification code with the device and channel ids. A
     * successful reply is parsed exactly as in login, so the caller receives an SFUser typed
     * AccountType.Email.
     */
    public static void register(String email, String password, String code, String deviceId, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceId)
                .addParam("channelID", String.valueOf(SdkSession.getInstance().getChannelId())).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        final SFUser parsedUser = parseUser(AccountType.Email, data);
                        if (parsedUser != null) {
                            callback.onSuccess(parsedUser);
                        } else {
                            callback.onFailed(ErrorCode.DATA_ERROR, null);
                        }

                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

    /**
     * validType is passed through as given. As in resetPassword, any reply that reaches onSuccess
     * counts as success, and the value delivered is null.
     */
    public static void sendEmailCode(String email, String validType, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", validType).build()
                .post(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int err, String result) {
                        callback.onFailed(err, result);
                    }
                });
    }

}
