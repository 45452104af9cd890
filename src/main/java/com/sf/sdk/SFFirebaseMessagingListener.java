package com.sf.sdk;

import com.sf.sdk.data.SFFirebaseMessage;

/**
 * Receives the Firebase messaging token and incoming push messages on the UI thread.
 */
public interface SFFirebaseMessagingListener {

    void onFirebaseToken(String token);

    void onMessageReceived(SFFirebaseMessage message);
}
