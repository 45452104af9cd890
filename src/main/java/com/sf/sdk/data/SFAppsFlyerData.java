/*
 * Mutable holder for five string values. Each is filled by its own setter, in any order and as
 * often as needed, with a later call replacing the earlier value. toJson then renders them all as
 * a single JSON object string. conversionData is the only value that can also be read back through
 * a getter.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the attribution SDK's identity and conversion data for hand-off as a JSON string.
 */
public class SFAppsFlyerData {

    private String sdkVersion;
    private String appsFlyerUID;
    private String attributionId;
    private String outOfStore;
    private String conversionData;

    public String getConversionData() {
        return conversionData;
    }

    public void setAppsFlyerUID(String appsFlyerUID) {
        this.appsFlyerUID = appsFlyerUID;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }

    public void setConversionData(String conversionData) {
        this.conversionData = conversionData;
    }

    public void setOutOfStore(String outOfStore) {
        this.outOfStore = outOfStore;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Unset fields are left out of the output, as JSONObject.put drops null values.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("appsFlyerUID", appsFlyerUID);
            jsonObject.put("attributionId", attributionId);
            jsonObject.put("outOfStore", outOfStore);
            // conversionData is stored as a String, so it goes into the JSON as one quoted string
            // value, not as a nested object; any JSON text it holds comes out escaped.
            jsonObject.put("conversionData", conversionData);
        } catch (JSONException ex) {
            // A JSONException is only printed here, and the object built so far is still returned,
            // so callers get a string rather than an exception.
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }
}
