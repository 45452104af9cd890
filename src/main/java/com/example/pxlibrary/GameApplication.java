package com.example.pxlibrary;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.app.AppBootstrap;

/**
 * The game's Application: forwards its lifecycle to the SDK's AppBootstrap hooks. The SDK is set
 * going by AppBootstrap.init in onCreate; AppBootstrap.onTerminate, which flushes the log and stops
 * the request executor, is not called here.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppBootstrap.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppBootstrap.onConfigurationChanged(newConfig);
    }
}
