/*
 * Resolves a host name to A records through the public Google DNS-over-HTTPS JSON endpoint. When
 * the session config has an IP address, it is sent as a client subnet hint. The parsed answer
 * reaches the caller's ResultCallback as a DnsResponse.
 */
package com.sf.sdk.api;

import android.text.TextUtils;

import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.net.ApiClient;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.dns.DnsResponse;
import com.sf.sdk.log.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DnsResolver {

    /**
     * 实现DNS解析。【使用Google的DNS over HTTPS服务】
     */
    public static void resolveHost(final String host, final ResultCallback callback) {
        ApiClient.ApiRequest request = new ApiClient.ApiRequest("https://dns.google/resolve")
                .addParam("name", host).addParam("type", "A");
        AppConfig config = SdkSession.getInstance().getConfig();
        // The subnet hint is added only when a config exists and its IP address is non-empty.
        // Otherwise the query carries only name and type.
        if (config != null && !TextUtils.isEmpty(config.getIpAddress())) {
            request.addParam("edns_client_subnet", config.getIpAddress());
        }
        request.build().getRaw(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Building the DnsResponse can throw JSONException on a malformed body, and
                    // that is reported as PARSE_ERROR instead of success.
                    callback.onSuccess(new DnsResponse(host, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(ErrorCode.PARSE_ERROR, e.toString());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                LogManager.error("SFSDK", "Host " + host + " request Google DNS failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }
}
