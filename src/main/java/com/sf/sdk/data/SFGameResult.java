package com.sf.sdk.data;

import java.util.List;

/**
 * The result of a sent Facebook game request: its id and the ids of the players it went to.
 */
public class SFGameResult {

    private String requestId;
    private List<String> requestRecipients;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestRecipients(List<String> requestRecipients) {
        this.requestRecipients = requestRecipients;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<String> getRequestRecipients() {
        return requestRecipients;
    }
}
