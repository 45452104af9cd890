/*
 * Holds a local and a server timestamp pair, both 0 until their setters are called.
 */
package com.sf.sdk.model;

public class TimeSync {

    private long localTimestamp;

    private long serverTimestamp;

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }
}
