package com.sf.sdk.net;

import org.json.JSONObject;

/**
 * Result of one ApiClient request: the whole JSON answer, or a failure code and message.
 */
public interface JsonCallback {

    void onSuccess(JSONObject object);

    void onFailed(int code, String message);
}
