package com.sf.sdk.dispatch;

import java.util.Map;

public interface RequestSender {

    void get(String url, Map params, ResponseCallback callback);

    void getCached(String url, Map params, ResponseCallback callback);

    void post(String url, Map params, ResponseCallback callback);

    void postQuietly(String url, Map params, ResponseCallback callback);
}
