package com.sf.sdk.model;

/**
 * SDK配置
 */
@SuppressWarnings("unused")
public class SdkSettings {

    /**
     * 渠道号
     */
    private int channelId = 0;

    /**
     * 屏幕分辨率
     */
    private String deviceDpi;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 设备系统
     */
    private int deviceOs = 1;

    // Channel id
    public int getChannelId() {
        // Defaults to 0 until setChannelId is called.
        return channelId;
    }

    // Screen resolution
    public String getDeviceDpi() {
        return deviceDpi;
    }

    // Device id
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Defaults to 1; deviceType and carrierName stay null until their setters run.
     */
    public int getDeviceOs() {
        return deviceOs;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String deviceType;

    /**
     * 运营商名
     */
    private String carrierName;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public void setDeviceOs(int deviceOs) {
        this.deviceOs = deviceOs;
    }

    // 设备型号
    public String getDeviceType() {
        return deviceType;
    }

    // 运营商名
    public String getCarrierName() {
        return carrierName;
    }
}
