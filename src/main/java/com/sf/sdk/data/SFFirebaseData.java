package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Firebase analytics and messaging identifiers for hand-off as a JSON string. The ids
 * arrive asynchronously, so any of them may still be unset.
 */
public class SFFirebaseData {

    private String firebaseInstanceId;
    private String appInstanceId;
    private Long sessionId;
    private String firebaseMessagingToken;

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setFirebaseMessagingToken(String firebaseMessagingToken) {
        this.firebaseMessagingToken = firebaseMessagingToken;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Unset fields are left out of the output, as JSONObject.put drops null values.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firebaseInstanceId", firebaseInstanceId);
            jsonObject.put("appInstanceId", appInstanceId);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("firebaseMessagingToken", firebaseMessagingToken);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }
}
