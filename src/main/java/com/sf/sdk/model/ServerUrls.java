/*
 * URLs for one server domain. apiUrl and customerUrl are required keys in the JSON (getString
 * throws when absent), while the other three default to "". toJson writes all five back under the
 * same keys. gameServerIp has no getter here and is only carried through toJson.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务地址配置
 **/
@SuppressWarnings("unused")
public class ServerUrls {

    /**
     * API
     */
    private String apiUrl;

    /**
     * 人工客服
     */
    private String customerUrl;

    /**
     * 游戏静态地址
     */
    private String gameStaticUrl;

    /**
     * 游戏服务端地址
     */
    private String gameServerUrl;

    /**
     * 游戏服务端地址(IP)
     */
    private String gameServerIp;

    public ServerUrls(JSONObject data) throws JSONException {
        apiUrl = data.getString("apiUrl");
        customerUrl = data.getString("customerUrl");
        gameStaticUrl = data.optString("gameStaticUrl");
        gameServerUrl = data.optString("gameServerUrl");
        gameServerIp = data.optString("gameServerIp");
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public String getGameServerUrl() {
        return gameServerUrl;
    }

    public String getGameStaticUrl() {
        return gameStaticUrl;
    }

    /**
     * API地址有效性检查
     *
     * @return 返回配置是否有效的状态
     */
    public boolean isValid() {
        // Both required URLs must be non-empty. The game URLs are not checked.
        return !TextUtils.isEmpty(apiUrl) && !TextUtils.isEmpty(customerUrl);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("apiUrl", apiUrl);
        object.put("customerUrl", customerUrl);
        object.put("gameStaticUrl", gameStaticUrl);
        object.put("gameServerUrl", gameServerUrl);
        object.put("gameServerIp", gameServerIp);
        return object;
    }
}
