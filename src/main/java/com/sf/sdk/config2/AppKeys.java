/*
 * Reads the app's identifiers and service keys from string resources, looking each one up by name
 * through UiUtils.getStringByName. All eight values are loaded once in the constructor. There are
 * no setters, so the values stay fixed for the object's lifetime.
 */
package com.sf.sdk.config2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sf.sdk.util.UiUtils;

/**
 * App密钥配置
 */
public final class AppKeys {

    /**
     * App ID
     */
    @NonNull
    private String appId;

    /**
     * App Key
     */
    @NonNull
    private String appKey;

    /**
     * 游戏默认方向
     */
    @NonNull
    private String orientation;

    /**
     * 事件前缀
     */
    @NonNull
    private String eventPrefix;

    /**
     * 域名配置
     */
    @NonNull
    private String domainConfig;
    /**
     * Unlike the fields above, these three analytics values carry no NonNull annotation.
     */
    private String appsflyerDevKey;
    private String thinkingDataAppId;
    private String thinkingDataServerUrl;

    /**
     * A Context is needed only for the resource lookups and is not kept. Each resource name must
     * match the string names declared in the app's resources for the lookup to find it.
     */
    public AppKeys(@NonNull Context context) {
        this.appId = UiUtils.getStringByName(context, "R.string.sf_sdk_app_id");
        this.appKey = UiUtils.getStringByName(context, "R.string.sf_sdk_app_key");
        this.orientation = UiUtils.getStringByName(context, "R.string.sf_sdk_app_orientation");
        this.eventPrefix = UiUtils.getStringByName(context, "R.string.sf_sdk_event_prefix");
        this.domainConfig = UiUtils.getStringByName(context, "R.string.sf_sdk_domain_config");

        this.appsflyerDevKey = UiUtils.getStringByName(context, "R.string.sf_appsflyer_dev_key");
        this.thinkingDataAppId = UiUtils.getStringByName(context, "R.string.sf_thinkingdata_app_id");
        this.thinkingDataServerUrl = UiUtils.getStringByName(context, "R.string.sf_thinkingdata_server_url");
    }


    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getOrientation() {
        return orientation;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    @NonNull
    public String getDomainConfig() {
        return domainConfig;
    }

    @NonNull
    public String getEventPrefix() {
        return eventPrefix;
    }

    public String getThinkingDataAppId() {
        return thinkingDataAppId;
    }

    public String getThinkingDataServerUrl() {
        return thinkingDataServerUrl;
    }
}
