/*
 * Collects an SDK version, a device id, a distinct id and two JSON property objects through plain
 * setters, then serializes them together into one JSON string with toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SFThinkingData {

    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public SFThinkingData() {}

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public JSONObject getPresetProperties() {
        return presetProperties;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setPresetProperties(JSONObject presetProperties) {
        this.presetProperties = presetProperties;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    /**
     * Builds a new JSONObject on every call, so later changes to the fields show up in the next
     * result. With the platform JSONObject, putting a null value removes the key, so unset fields
     * are left out of the output. If a put throws, the stack trace is printed and the keys added
     * so far are still returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("distinctId", distinctId);
            jsonObject.put("superProperties", superProperties);
            jsonObject.put("presetProperties", presetProperties);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }
}
