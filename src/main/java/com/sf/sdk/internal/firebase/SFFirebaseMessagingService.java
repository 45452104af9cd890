/*
 * Receives Firebase Cloud Messaging callbacks, logs each one, and passes data on to the
 * SdkPlatform singleton. An incoming RemoteMessage is converted by PushNotifier.toSFMessage, using
 * the application, into an SFFirebaseMessage and then dispatched. A newly issued registration
 * token is stored through setFirebaseToken. Sent-message confirmations are only logged.
 */
package com.sf.sdk.internal.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.push.PushNotifier;

public class SFFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogManager.info("SFSDK", "The message " + remoteMessage.getMessageId() + " received successfully.");
        // The conversion gets the Application rather than this service, so any context the message
        // keeps belongs to the application.
        SFFirebaseMessage message = PushNotifier.toSFMessage(getApplication(), remoteMessage);
        SdkPlatform.getInstance().dispatchFirebaseMessage(message);
    }

    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
        LogManager.info("SFSDK", "The message " + messageId + " sent successfully.");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogManager.info("SFSDK", "The firebase token is generated: " + token);
        SdkPlatform.getInstance().setFirebaseToken(token);
    }
}
