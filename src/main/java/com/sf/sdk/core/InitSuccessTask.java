/*
 * Runs after a successful SDK init and stores the loaded AppConfig in SdkSession first, so
 * SdkPlatform.onInitComplete reads the new config.
 */
package com.sf.sdk.core;

import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.app.SdkSession;

class InitSuccessTask implements Runnable {
    final InitCallback callback;
    final AppConfig config;

    InitSuccessTask(InitCallback callback, AppConfig config) {
        this.callback = callback;
        this.config = config;
    }

    public void run() {
        SdkSession.getInstance().setConfig(config);
        callback.platform.onInitComplete(callback.activity);
    }
}
