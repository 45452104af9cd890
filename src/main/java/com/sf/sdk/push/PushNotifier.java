/*
 * Turns an incoming Firebase Cloud Messaging RemoteMessage into an SFFirebaseMessage and builds,
 * but does not post, a NotificationCompat.Builder for its notification payload. toSFMessage starts
 * the image download first and then calls buildDisplayNotification. That method resolves the
 * channel, small icon, sound, color, click intent and default flags, each through a chain of
 * message value, then manifest metadata, then app or system default. The large image is then
 * attached after a wait of at most five seconds. Separate entry points fetch the FCM token and set
 * the Crashlytics user id, and both are gated by isFirebaseReady.
 */
package com.sf.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.util.DeviceUtils;
import com.sf.sdk.util.PackageUtils;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PushNotifier {

    /**
     * Seeded from uptime and cast to int; each increment gives a fresh PendingIntent request code
     * within the process.
     */
    private static final AtomicInteger notificationIdSeed = new AtomicInteger((int) SystemClock.elapsedRealtime());

    private static int nextNotificationId() {
        return notificationIdSeed.incrementAndGet();
    }

    /**
     * Maps each payload field onto the builder only when the message sets it, so unset fields keep
     * the builder defaults. data becomes extras on the tap intent, and the result carries id 0 and
     * the message tag.
     */
    public static SFFirebaseMessage.DisplayNotificationInfo buildDisplayNotification(Context context, RemoteMessage.Notification notification, Map<String, String> data) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager packageManager = context.getPackageManager();
        Bundle metaData = PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName());

        // Resolved first because the builder constructor needs the channel id.
        String channelId = ensureChannel(context, notification.getChannelId());

        NotificationCompat.Builder nfBuilder = new NotificationCompat.Builder(context, channelId);
        String title = notification.getTitle();
        if (!TextUtils.isEmpty(title)) {
            nfBuilder.setContentTitle(title);
        }
        String body = notification.getBody();
        if (!TextUtils.isEmpty(body)) {
            nfBuilder.setContentText(body);
            // Big-text style lets a long body show in full when the notification is expanded.
            nfBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }
        int iconId = resolveSmallIcon(packageManager, resources, packageName, notification.getIcon(), metaData);
        nfBuilder.setSmallIcon(iconId);
        Uri soundUri = resolveSound(packageName, notification.getSound(), resources);
        if (soundUri != null) {
            nfBuilder.setSound(soundUri);
        }
        PendingIntent contentIntent = buildContentIntent(context, notification, data);
        nfBuilder.setContentIntent(contentIntent);
        Integer color = resolveColor(context, notification.getColor(), metaData);
        if (color != null) {
            nfBuilder.setColor(color);
        }
        // Sticky notifications stay after a tap; all others are removed when tapped.
        nfBuilder.setAutoCancel(!notification.getSticky());
        nfBuilder.setLocalOnly(notification.getLocalOnly());
        String ticker = notification.getTicker();
        if (ticker != null) {
            nfBuilder.setTicker(ticker);
        }
        Integer priority = notification.getNotificationPriority();
        if (priority != null) {
            nfBuilder.setPriority(priority);
        }
        Integer visibility = notification.getVisibility();
        if (visibility != null) {
            nfBuilder.setVisibility(visibility);
        }
        Integer notificationCount = notification.getNotificationCount();
        if (notificationCount != null) {
            nfBuilder.setNumber(notificationCount);
        }
        Long eventTime = notification.getEventTime();
        if (eventTime != null) {
            nfBuilder.setShowWhen(true);
            nfBuilder.setWhen(eventTime);
        }
        long[] vibrateTimings = notification.getVibrateTimings();
        if (vibrateTimings != null) {
            nfBuilder.setVibrate(vibrateTimings);
        }
        int[] lightSettings = notification.getLightSettings();
        if (lightSettings != null) {
            // Passed as color, on-time in ms and off-time in ms, which is the order setLights
            // expects.
            nfBuilder.setLights(lightSettings[0], lightSettings[1], lightSettings[2]);
        }
        // Built from the payload's use-default flags; default sound plus default lights gives
        // DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
        int defaults = resolveDefaults(notification);
        nfBuilder.setDefaults(defaults);
        return new SFFirebaseMessage.DisplayNotificationInfo(0, notification.getTag(), nfBuilder);
    }

    private static int resolveDefaults(RemoteMessage.Notification notification) {
        int defaults = 0;
        if (notification.getDefaultSound()) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (notification.getDefaultVibrateSettings()) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (notification.getDefaultLightSettings()) {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }
        return defaults;
    }

    private static Integer resolveColor(Context context, String color, Bundle metaData) {
        // An unparsable color is logged and falls through to the manifest color instead of failing
        // the build.
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ex) {
                LogManager.warn("SFSDK", "Color is invalid: " + color + ". Notification will use default color.");
            }
        }
        // Fall back to the default color specified in a manifest metadata field
        int colorResId = metaData.getInt("com.google.firebase.messaging.default_notification_color", /* defaultValue= */ 0);
        // The metadata holds a color resource id, and 0 means it is absent; null tells the caller
        // to leave the color unset.
        if (colorResId != 0) {
            try {
                return ContextCompat.getColor(context, colorResId);
            } catch (Resources.NotFoundException ex) {
                LogManager.warn("SFSDK", "Cannot find the color resource referenced in AndroidManifest.");
            }
        }
        return null;
    }

    private static Uri resolveSound(String packageName, String sound, Resources resources) {
        if (TextUtils.isEmpty(sound)) {
            return null;
        }
        if ("default".equals(sound) || resources.getIdentifier(sound, "raw", packageName) == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + packageName
                + "/raw/" + sound
        );
    }

    private static int resolveSmallIcon(PackageManager pm, Resources resources, String packageName, String icon, Bundle metaData) {
        // Check the icon named in the message
        if (!TextUtils.isEmpty(icon)) {
            // The name is looked up as a drawable first and then as a mipmap; each hit must also
            // pass isValidIcon.
            int iconResId = resources.getIdentifier(icon, "drawable", packageName);
            if (iconResId != /* notFound= */ 0 && isValidIcon(resources, iconResId)) {
                return iconResId;
            }
            iconResId = resources.getIdentifier(icon, "mipmap", packageName);
            if (iconResId != /* notFound= */ 0 && isValidIcon(resources, iconResId)) {
                return iconResId;
            }
            LogManager.warn("SFSDK", "Icon resource " + icon + " not found. Notification will use default icon.");
        }

        // Next try to use the default icon resource that's set as metadata in the AndroidManifest.
        int iconResId = metaData.getInt("com.google.firebase.messaging.default_notification_icon", /* defaultValue= */ 0);

        // When the manifest icon is absent or invalid, the app's own launcher icon is tried next.
        if (iconResId == 0 || !isValidIcon(resources, iconResId)) {
            try {
                ApplicationInfo applicationInfo = PackageUtils.getApplicationInfo(pm, packageName, 0);
                iconResId = applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                LogManager.warn("SFSDK", "Couldn't get own application info: " + e);
            }
        }

        if (iconResId == 0 || !isValidIcon(resources, iconResId)) {
            iconResId = android.R.drawable.sym_def_app_icon; // Final fall-back icon.
        }
        return iconResId;
    }

    private static boolean isValidIcon(Resources resources, int iconResId) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Adaptive icons are only rejected on API 26.
            return true;
        }
        // On API 26 the drawable is loaded to inspect its type, and a resource that cannot be
        // loaded also counts as invalid.
        try {
            Drawable drawable = resources.getDrawable(iconResId, /* none= */ null);
            if (drawable instanceof AdaptiveIconDrawable) {
                LogManager.error("SFSDK", "Adaptive icons cannot be used in notifications. Ignoring icon id: " + iconResId);
                return false;
            }
            return true;
        } catch (Resources.NotFoundException e) {
            LogManager.error("SFSDK", "Couldn't find resource " + iconResId + ", treating it as an invalid icon");
            return false;
        }
    }

    private static PendingIntent buildContentIntent(Context context, RemoteMessage.Notification notification, Map<String, String> data) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = buildLaunchIntent(packageName, packageManager, notification);
        // With no launch target the builder gets no content intent, so tapping opens nothing.
        if (intent == null) {
            return null;
        }
        // Added on top of any flags buildLaunchIntent set, so a click-action intent carries both
        // NEW_TASK and CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every payload pair is copied as a string extra so the opened activity can read the
        // message data.
        if (data != null && !data.isEmpty()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtras(bundle);
        }
        // A new request code per notification keeps the system from matching and reusing an
        // earlier PendingIntent with the same intent. ONE_SHOT makes each one usable only once.
        int requestCode = nextNotificationId();
        int intentFlags = withImmutableFlag(PendingIntent.FLAG_ONE_SHOT);
        return PendingIntent.getActivity(context, requestCode, intent, intentFlags);
    }

    private static Intent buildLaunchIntent(String packageName, PackageManager packageManager, RemoteMessage.Notification notification) {
        String clickAction = notification.getClickAction();
        // Chooses the target in priority order: the click action, then the link as a VIEW intent,
        // then the app's launcher activity; setPackage keeps the first two inside this app.
        if (!TextUtils.isEmpty(clickAction)) { // CLICK_ACTION
            Intent intent = new Intent(clickAction);
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        Uri link = notification.getLink();
        if (link != null) { // Link (e.g. "deeplink://example.com/d")
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setData(link);
            return intent;
        }
        // 直接启动 app
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogManager.warn("SFSDK", "No activity found to launch app");
        }
        return intent;
    }

    private static String ensureChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Channels do not exist before API 26, so the package name only satisfies the builder
            // constructor.
            return context.getPackageName();
        }
        if (TextUtils.isEmpty(channelId)) {
            Bundle metaData = PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName());
            // With no channel named in the message, the choice is handed to the Firebase builder
            // along with the manifest metadata.
            channelId = CommonNotificationBuilder.getOrCreateChannel(context, channelId, metaData);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getPackageName();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // A named channel that does not exist yet is created with its id as the visible name
            // at default importance; an existing channel is left unchanged.
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    private static int withImmutableFlag(int intentFlags) {
        // Android 12 and later reject PendingIntents that lack a mutability flag; from API 23 the
        // immutable flag is always added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return intentFlags;
    }

    public static void fetchFcmToken() {
        // Returns quietly when Firebase cannot be initialised, so no token request is made.
        if (!isFirebaseReady()) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        LogManager.info("SFSDK", "The firebase token is " + token);
                        // Only a successful token is stored on the platform; a failed task leaves
                        // the stored token unchanged.
                        SdkPlatform.getInstance().setFirebaseToken(token);
                    }
                });
        } catch (Exception ex) {
            LogManager.warn("SFSDK", ex.getMessage());
        }
    }

    public static void setCrashlyticsUser(String userId) {
        if (!isFirebaseReady()) {
            return;
        }
        try {
            if (userId == null) {
                // With no user id, crash reports are keyed by the device id instead.
                userId = DeviceUtils.getDeviceId();
            }
            FirebaseCrashlytics.getInstance().setUserId(userId);
        } catch (Exception ex) {
            LogManager.warn("SFSDK", ex.getMessage());
        }
    }

    /**
     * Starts the download before the notification is built, so the two overlap. Each call creates
     * its own single-thread executor, shut down once the download is queued, so its thread ends
     * with the download. When create returns null, attachLargeImage skips the image.
     */
    private static ImageDownload downloadImage(Uri imageRemoteUri) {
        ImageDownload imageDownload = ImageDownload.create(imageRemoteUri == null ? null : imageRemoteUri.toString());
        if (imageDownload != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            imageDownload.start(executor);
            executor.shutdown();
        }
        return imageDownload;
    }

    private static void attachLargeImage(NotificationCompat.Builder nfBuilder, ImageDownload imageDownload) {
        if (imageDownload == null) {
            return;
        }
        try {
            // Wait up to 5 seconds for the image download
            Bitmap image = Tasks.await(imageDownload.getTask(), /* timeout= */ 5, TimeUnit.SECONDS);
            // The large icon shows in the collapsed view. The big-picture style shows the image
            // when expanded, and bigLargeIcon(null) hides the icon there.
            nfBuilder.setLargeIcon(image); // 更新触发通知显示图片
            // 更新自动扩展通知显示图片
            nfBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(image)
                .bigLargeIcon(null)
            );
        } catch (ExecutionException ex) {
            // A failed download leaves the builder without the image; the notification is still
            // returned.
            LogManager.warn("SFSDK", "Failed to download image: " + ex.getCause());
        } catch (InterruptedException ex) {
            LogManager.warn("SFSDK", "Interrupted while downloading image, showing notification without it");
            // Closing cancels the download, and re-setting the interrupt flag lets the caller see
            // the interruption.
            imageDownload.close();
            Thread.currentThread().interrupt();
        } catch (TimeoutException ex) {
            LogManager.warn("SFSDK", "Failed to download image in time, showing notification without it");
            imageDownload.close();
        }
    }

    public static SFFirebaseMessage toSFMessage(Context context, RemoteMessage remoteMessage) {
        SFFirebaseMessage sfFcmMsg = new SFFirebaseMessage();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            // Started before the builder is assembled so the download runs while the notification
            // is built.
            ImageDownload imageDownload = downloadImage(remoteMessage.getNotification().getImageUrl());
            SFFirebaseMessage.DisplayNotificationInfo displayNotification = buildDisplayNotification(context, notification, remoteMessage.getData());
            sfFcmMsg.setNotificationInfo(displayNotification);
            // The builder attached here is the same object stored in the notification info, so the
            // image still reaches sfFcmMsg.
            attachLargeImage(displayNotification.notificationBuilder, imageDownload);
        }
        // These fields are copied whether or not the message carries a notification payload.
        sfFcmMsg.setSenderId(remoteMessage.getSenderId());
        sfFcmMsg.setFrom(remoteMessage.getFrom());
        sfFcmMsg.setTo(remoteMessage.getTo());
        sfFcmMsg.setCollapseKey(remoteMessage.getCollapseKey());
        sfFcmMsg.setMessageId(remoteMessage.getMessageId());
        sfFcmMsg.setMessageType(remoteMessage.getMessageType());
        sfFcmMsg.setSentTime(remoteMessage.getSentTime());
        sfFcmMsg.setTtl(remoteMessage.getTtl());
        sfFcmMsg.setOriginalPriority(remoteMessage.getOriginalPriority());
        sfFcmMsg.setPriority(remoteMessage.getPriority());
        sfFcmMsg.setData(remoteMessage.getData());
        return sfFcmMsg;
    }

    public static boolean isFirebaseReady() {
        // initializeApp returns null when no Firebase options can be loaded from the app's
        // resources, so this serves as the configuration check before each Firebase call.
        return FirebaseApp.initializeApp(AppBootstrap.getApplication()) != null;
    }
}
