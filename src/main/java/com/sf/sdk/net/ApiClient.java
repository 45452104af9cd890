package com.sf.sdk.net;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.dispatch.RequestManager;
import com.sf.sdk.dispatch.ResponseCallback;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.util.Md5Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Front of the HTTP layer. A request names a path on the active host (or a full URL), goes out
 * through RequestManager, and its answer reaches a JsonCallback. The server answers
 * {"code", "msg", "data"}: code 0 is success, any other code is passed on with its message.
 * A body that is not JSON fails with -4, and a request that never got an answer with -3.
 */
public abstract class ApiClient {

    /** Host type for the customer service host, as FaqApi passes it; any other means the API host. */
    private static final int HOST_CUSTOMER = 3;

    public static class ApiRequest {
        private final String path;
        private final int hostType;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        public ApiRequest(String path) {
            this(path, 0);
        }

        public ApiRequest(String path, int hostType) {
            this.path = path;
            this.hostType = hostType;
        }

        public ApiRequest addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * A full URL is used as given. A path goes on the active host and the request is signed:
         * md5 of the parameters sorted by name as "k=v&k=v" followed by the app key.
         */
        public ApiRequest build() {
            if (path.startsWith("http")) {
                url = path;
                return this;
            }
            ServerUrls host = SdkSession.getInstance().getCurrentDomain();
            url = (hostType == HOST_CUSTOMER ? host.getCustomerUrl() : host.getApiUrl()) + path;
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue());
            }
            params.put("sign", Md5Utils.md5(text + SdkSession.getInstance().getAppKey()));
            return this;
        }

        /** GET; a full URL (domain list) goes quietly, so its failures report as domain failures. */
        public void get(JsonCallback callback) {
            if (url.equals(path)) {
                RequestManager.getInstance().getSilently(url, params, new JsonHandler(callback, true));
            } else {
                RequestManager.getInstance().get(url, params, new JsonHandler(callback, true));
            }
        }

        /** GET of an answer that is not in the server's envelope (the DNS lookup). */
        public void getRaw(JsonCallback callback) {
            RequestManager.getInstance().getSilently(url, params, new JsonHandler(callback, false));
        }

        public void post(JsonCallback callback) {
            RequestManager.getInstance().post(url, params, new JsonHandler(callback, true));
        }
    }

    /**
     * HttpRequest hands the body of an HTTP 200 answer to onResponse, and calls onFailure once its
     * retries are spent without one.
     */
    private static class JsonHandler implements ResponseCallback {
        private final JsonCallback callback;
        private final boolean envelope;

        JsonHandler(JsonCallback callback, boolean envelope) {
            this.callback = callback;
            this.envelope = envelope;
        }

        @Override
        public void onResponse(String content) {
            JSONObject object;
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                callback.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                return;
            }
            int code = envelope ? object.optInt("code") : ErrorCode.SUCCESS;
            if (code != ErrorCode.SUCCESS) {
                callback.onFailed(code, object.optString("msg"));
            } else {
                callback.onSuccess(object);
            }
        }

        @Override
        public void onFailure() {
            callback.onFailed(ErrorCode.NETWORK_ERROR, null);
        }
    }
}
