package com.sf.sdk.callback;

/**
 * Result of an asynchronous SDK request: the parsed result, or a failure code and message.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String message);
}
