/*
 * Keeps two records in preferences through PrefsUtils: the last email login and the last logged-in
 * user. Each save builds a JSONObject, Base64-encodes its text with Base64Utils and stores it
 * under its own key. Each read reverses these steps. Errors are logged and turned into false or
 * null instead of being thrown.
 */
package com.sf.sdk.store;

import android.text.TextUtils;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.LinkRequest;
import com.sf.sdk.util.Base64Utils;
import com.sf.sdk.util.PrefsUtils;

import org.json.JSONObject;

public abstract class AccountStore {

    private static final String ACCOUNT_KEY = "sf.store.user";
    private static final String EMAIL_ACCOUNT_KEY = "sf.store.email";


    /**
     * Removes only the user record; the saved email login stays.
     */
    public static void clearLoginUser() {
        PrefsUtils.remove(ACCOUNT_KEY);
    }

    /**
     * Returns false instead of throwing. A null email or password is left out by JSONObject.put,
     * and getEmailAccount then fails on getString and returns null.
     */
    public static boolean saveEmailAccount(LinkRequest emailAccount) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", emailAccount.getEmail());
            json.put("password", emailAccount.getPassword());

            String jsonData = json.toString();

            jsonData = Base64Utils.encodeUtf8(jsonData);

            PrefsUtils.putString(EMAIL_ACCOUNT_KEY, jsonData);
            return true;

        } catch (Exception e) {
            LogManager.error("EmailAccountStore:saveEmailAccount failed with exception:", e.getMessage(), e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the user fields that getLoginUser reads back, with accountType kept as an int.
     */
    public static boolean saveLoginUser(SFUser user) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", user.getUid());
            json.put("name", user.getName());
            json.put("loginName", user.getLoginName());
            json.put("token", user.getToken());
            json.put("accountType", user.getAccountType());

            String jsonData = json.toString();

            jsonData = Base64Utils.encodeUtf8(jsonData);

            PrefsUtils.putString(ACCOUNT_KEY, jsonData);
            return true;

        } catch (Exception e) {
            LogManager.error("UserStore:saveLoginUser failed with exception:", e.getMessage(), e);
            e.printStackTrace();
            return false;
        }
    }

    public static LinkRequest getEmailAccount() {
        try {
            String jsonData = PrefsUtils.getString(EMAIL_ACCOUNT_KEY);

            // A missing or empty value returns null without logging, unlike a decode or parse
            // error.
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }

            jsonData = Base64Utils.decodeToString(jsonData);

            JSONObject json = new JSONObject(jsonData);

            // Both keys are required; if one is missing, getString throws and the catch returns
            // null.
            return new LinkRequest(json.getString("email"), json.getString("password"));

        } catch (Exception e) {
            LogManager.error("EmailAccountStore:getEmailAccount failed with exception:", e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    public static SFUser getLoginUser() {
        try {
            String jsonData = PrefsUtils.getString(ACCOUNT_KEY);

            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }

            jsonData = Base64Utils.decodeToString(jsonData);

            JSONObject json = new JSONObject(jsonData);

            SFUser user = new SFUser();
            user.setUid(json.getString("uid"));
            user.setName(json.getString("name"));
            // optString lets a record without loginName still load. uid, name, token and
            // accountType must be present, or the whole read returns null.
            user.setLoginName(json.optString("loginName"));
            user.setToken(json.getString("token"));
            user.setAccountType(json.getInt("accountType"));
            return user;

        } catch (Exception e) {
            LogManager.error("UserStore:getLoginUser failed with exception:", e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }
}
