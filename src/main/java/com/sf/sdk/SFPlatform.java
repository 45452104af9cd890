/*
 * Declares what the game can ask of the SDK as abstract methods: init, account actions, payment,
 * event tracking, web pages and device ids. The only concrete member is the static getInstance,
 * which passes on whatever SdkPlatform.getInstance() returns. The game fetches that instance first
 * and then calls the instance methods on it; init takes the SFSDKListener that the other
 * interfaces describe.
 */
package com.sf.sdk;

import android.app.Activity;

import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;

import java.util.Map;

/**
 * The SDK's public entry point for the game. getInstance() hands out the one platform
 * implementation.
 */
public abstract class SFPlatform {

    /**
     * Returned as the abstract type, so game code compiles against SFPlatform alone and never
     * names SdkPlatform.
     */
    public static SFPlatform getInstance() {
        return SdkPlatform.getInstance();
    }

    public abstract void init(Activity activity, SFSDKListener listener);

    public abstract void destroy();

    public abstract void setDebugMode(boolean debug);

    public abstract void setPlatform(String id, String channel);

    public abstract boolean isFeatureSupported(String code);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void switchAccount(Activity activity, int accountType);

    public abstract void linkAccount(Activity activity, int accountType);

    public abstract void deleteAccount(Activity activity);

    public abstract void userCenter(Activity activity);

    public abstract void service(Activity activity);

    public abstract void community(Activity activity);

    public abstract void submit(Activity activity, SFRoleData roleData);

    public abstract void pay(Activity activity, SFOrder order);

    /**
     * bundle is a raw Map, so the compiler checks neither its key types nor its value types.
     */
    public abstract void trackEvent(String eventName, String eventId, Map bundle);

    public abstract void openWebUrl(Activity activity, String title, String url);

    public abstract String getAdvertisingId();

    public abstract String getDeviceID();

    public abstract String getSdkVersion();
}
