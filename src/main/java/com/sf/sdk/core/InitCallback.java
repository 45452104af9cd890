/*
 * Receives the result of the SDK config request that SdkPlatform.requestSdkConfig starts, and
 * moves the platform's init flags to match. Success marks the platform initialized and posts an
 * InitSuccessTask with the AppConfig. Failure logs the code and posts an InitFailedTask. Both
 * tasks go through UiUtils.runOnUiThread.
 */
package com.sf.sdk.core;

import android.app.Activity;

import com.sf.sdk.SFSDKListener;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.UiUtils;

class InitCallback implements ResultCallback {
    final SdkPlatform platform;
    final Activity activity;
    final SFSDKListener listener;

    InitCallback(SdkPlatform platform, Activity activity, SFSDKListener listener) {
        this.platform = platform;
        this.activity = activity;
        this.listener = listener;
    }

    public void onConfigLoaded(AppConfig config) {
        // The flags change on the callback's thread before the task is posted, so a login()
        // arriving in between is no longer queued.
        platform.initialized = true;
        platform.initializing = false;
        UiUtils.runOnUiThread(new InitSuccessTask(this, config));
    }

    @Override
    public void onFailed(int statusCode, String message) {
        platform.initializing = false;
        LogManager.error("SFSDK", "Sdk init failed. code:" + statusCode + "; message:" + message);
        UiUtils.runOnUiThread(new InitFailedTask(this, statusCode, message));
    }

    @Override
    public void onSuccess(Object object) {
        onConfigLoaded((AppConfig) object);
    }
}
