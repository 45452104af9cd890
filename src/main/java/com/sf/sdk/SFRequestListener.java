package com.sf.sdk;

/**
 * Outcome of a request that returns no data: success, or a failure code and message.
 */
public interface SFRequestListener {

    void onSuccess();

    void onFailed(int code, String message);
}
