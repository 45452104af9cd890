package com.sf.sdk;

/**
 * Receives a single result, which may be null when the operation had nothing to return.
 */
public interface SFResultListener<T> {

    void onResult(T result);
}
