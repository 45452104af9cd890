/*
 * Receives a request's result: the response text, or a failure with no details.
 */
package com.sf.sdk.dispatch;

public interface ResponseCallback {

    void onFailure();

    void onResponse(String content);
}
