/*
 * Drives the messaging service the way Firebase would and checks what reaches an
 * SFFirebaseMessagingListener registered through SdkPlatform. Two new tokens go in, one before the
 * listener is set and one after, followed by one message that carries both notification keys and a
 * data pair. Each step idles the main looper before asserting, so any work the service posted
 * there has run by then. The message check then builds the notification the SDK prepared and reads
 * its title, text, channel, icon, colour and tap intent.
 */
package com.sf.sdk.internal.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.example.pxlibrary.GameActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFFirebaseMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tokens and messages handed to the messaging service as Firebase would hand them.
 */
@RunWith(RobolectricTestRunner.class)
public class SFFirebaseMessagingServiceTest {
    /**
     * Both lists keep everything the listener receives, in arrival order, and the assertions
     * compare them whole, so the order of delivery matters.
     */
    private final List<String> tokens = new ArrayList<>();
    private final List<SFFirebaseMessage> messages = new ArrayList<>();
    private final SFFirebaseMessagingListener listener = new SFFirebaseMessagingListener() {
        @Override
        public void onFirebaseToken(String token) {
            tokens.add(token);
        }

        @Override
        public void onMessageReceived(SFFirebaseMessage message) {
            messages.add(message);
        }
    };

    @Test
    public void tokensAndMessagesReachTheListener() {
        SFFirebaseMessagingService service = Robolectric.setupService(SFFirebaseMessagingService.class);
        service.onNewToken("token-1");
        // The test has not set a listener yet, so token-1 must be held until one is set; idling
        // first lets any posted delivery run before that.
        shadowOf(Looper.getMainLooper()).idle();
        // A token that came before the listener is handed over when it is set.
        SdkPlatform.getInstance().setFirebaseMessagingListener(listener);
        service.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();
        // token-1 comes from the handover when the listener was set, and token-2 is delivered
        // directly, in that order.
        assertEquals(Arrays.asList("token-1", "token-2"), tokens);

        // The keys use the form FCM uses on the wire: gcm.n.e set to 1 marks the message as
        // carrying a notification, the gcm.n.* keys give its title and body, and reward is a plain
        // data pair.
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Gift");
        bundle.putString("gcm.n.body", "A gift is waiting");
        bundle.putString("reward", "gems");
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals("m1", messages.get(0).getMessageId());

        Context context = RuntimeEnvironment.getApplication();
        // The listener receives a builder, not a finished notification, so the test builds it to
        // read the fields the SDK filled in.
        Notification notification = messages.get(0).getNotificationInfo().notificationBuilder.build();
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        // The message names no channel, so the builder falls back to this channel id.
        assertEquals("fcm_fallback_notification_channel", notification.getChannelId());
        assertEquals(R.drawable.sf_push_icon, notification.getSmallIcon().getResId());
        assertEquals(context.getColor(R.color.sf_push_color), notification.color);
        // The saved tap intent shows that tapping opens the game's activity, and that the
        // message's data pairs ride along as extras, so reward arrives as gems.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gems", intent.getStringExtra("reward"));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
