/*
 * Provides two network calls for region routing. checkRoute posts to a domain's test endpoint to
 * see whether it answers. requestDomains fetches a JSON map of region names to server URL sets.
 * Both log transport failures and forward them with their original code and message.
 * requestDomains also stores the returned game server IP in the shared SdkSession before it
 * reports success.
 */
package com.sf.sdk.api;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.net.ApiClient;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.model.ServerUrls;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分区路由
 */
public abstract class DomainRouter {

    /**
     * 检测域名
     */
    public static void checkRoute(final String domain, final ResultCallback callback) {
        // Any parsed JSON body counts as success and is passed through untouched, because no field
        // is checked.
        new ApiClient.ApiRequest(domain + "/test/uid").build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                callback.onSuccess(object);
            }

            @Override
            public void onFailed(int code, String message) {
                LogManager.error("SFSDK", "Domain " + domain + " route failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * 请求游戏的分区服务，返回一批域名配置。
     */
    public static void requestDomains(final String requestUrl, final ResultCallback callback) {
        new ApiClient.ApiRequest(requestUrl).build().get(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    // A missing or empty data object means there are no regions, reported as
                    // DATA_ERROR with a null message.
                    if (data == null || data.length() == 0) {
                        callback.onFailed(ErrorCode.DATA_ERROR, null);
                        return;
                    }
                    // The LinkedHashMap keeps regions in the order data.keys() yields them. For
                    // example, data {"a":{...},"b":{...}} gives entries a then b, each value a
                    // ServerUrls built from that region's object.
                    Map domainMap = new LinkedHashMap();
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String region = keys.next();
                        // getJSONObject throws if a region's value is not an object, which
                        // discards the whole map and reports PARSE_ERROR.
                        domainMap.put(region, new ServerUrls(data.getJSONObject(region)));
                    }
                    // The IP is saved before the callback runs, so listeners can read it from
                    // SdkSession. optString gives an empty string when the field is absent.
                    SdkSession.getInstance().setGameServerIp(object.optString("gameServerIp"));
                    callback.onSuccess(domainMap);
                } catch (JSONException e) {
                    callback.onFailed(ErrorCode.PARSE_ERROR, null);
                    LogManager.error("SFSDK",
                            "Request domain failed. response parse failed with exception.", e);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                LogManager.error("SFSDK", "Request domain failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }
}
