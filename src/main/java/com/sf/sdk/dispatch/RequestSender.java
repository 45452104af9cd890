/*
 * Common way to send a post or a get request, with the get in plain, silent and once forms, each
 * reporting to a ResponseCallback.
 */
package com.sf.sdk.dispatch;

import java.util.Map;

public interface RequestSender {

    void post(String url, Map params, ResponseCallback callback);

    void getSilently(String url, Map params, ResponseCallback callback);

    void getOnce(String url, Map params, ResponseCallback callback);

    void get(String url, Map params, ResponseCallback callback);
}
