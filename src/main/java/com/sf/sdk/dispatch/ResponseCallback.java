package com.sf.sdk.dispatch;

public interface ResponseCallback {

    void onComplete();

    void onError(String errorMsg);
}
