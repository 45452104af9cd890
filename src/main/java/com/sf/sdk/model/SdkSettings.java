package com.sf.sdk.model;

/**
 * SDK配置
 */
@SuppressWarnings("unused")
public class SdkSettings {

    /**
     * SDK 状态
     */
    private int state = 0;

    /**
     * SDK 版本
     */
    private String version;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 日志级别
     */
    private int logLevel = 1;

    // SDK State
    public int getState() {
        // Defaults to 0 until setState is called.
        return state;
    }

    // SDK Version
    public String getVersion() {
        return version;
    }

    // SDK Package Name
    public String getPackageName() {
        return packageName;
    }

    /**
     * Defaults to 1; token and channel stay null until their setters run.
     */
    public int getLogLevel() {
        return logLevel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String token;

    /**
     * 渠道名
     */
    private String channel;

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    // 游戏 Token
    public String getToken() {
        return token;
    }

    // 渠道号
    public String getChannel() {
        return channel;
    }
}
