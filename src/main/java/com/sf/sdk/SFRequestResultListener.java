package com.sf.sdk;

/**
 * Outcome of a request that returns data: the result, or a failure code and message.
 */
public interface SFRequestResultListener<T> {

    void onSuccess(T result);

    void onFailed(int code, String message);
}
