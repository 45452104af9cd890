/*
 * Checks SdkPlatform's two share paths against one plain Activity built in setUp. shareNative
 * wraps an ACTION_SEND intent in a chooser. sharePlatform starts the Facebook SDK's share dialog,
 * and the test reads the dialog's arguments back with NativeProtocol. Each test starts a share,
 * answers the started intent through answer with a result code and data, then compares the strings
 * the listener recorded. setUp has to run first so that the Facebook SDK is started and its pages
 * can open.
 */
package com.sf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFShareContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * shareNative through the system chooser and sharePlatform through Facebook's share dialog, which
 * without the Facebook app is Facebook's own web page (FacebookActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Each callback appends one string: "success", or the code and message joined by a space, so a
     * failure with code 1 and no message reads "1 null".
     */
    private final List<String> results = new ArrayList<>();
    private final SFRequestListener listener = new SFRequestListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(int code, String message) {
            results.add(code + " " + message);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // Android grants INTERNET at install and creates the manifest's providers at start;
        // Robolectric does neither by itself.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        // The share calls need a started Activity because they launch their pages for a result
        // from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fixed title, text and link, which the assertions expect in the chooser text and the Facebook
     * quote; tests vary only the type, target package and attached files.
     */
    private static SFShareContent content(String type, String platform, List<Uri> uris) {
        SFShareContent content = new SFShareContent();
        content.setShareType(type);
        content.setSharePlatform(platform);
        content.setShareTitle("Hi");
        content.setShareContent("Play");
        content.setShareUrl("https://example.com/game");
        content.setShareUris(uris);
        return content;
    }

    /** The intent the share started, answered as the started page answers. */
    private Intent answer(int resultCode, Intent data) {
        // Takes and removes the oldest intent started for a result, so consecutive calls answer
        // pending pages in the order they started.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        // Handling the result can post work to the main looper; idling it lets the listener run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void shareNativeHandsTheTextToTheChooser() throws Exception {
        // Registers an activity that accepts plain-text ACTION_SEND, so Robolectric's package
        // manager resolves at least one share target.
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        SdkPlatform.getInstance().shareNative(activity, content("text/plain", null, null), listener);
        // Even a cancelled chooser is reported as success, as the last assertion shows.
        Intent chooser = answer(Activity.RESULT_CANCELED, null);

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Title, text and link are joined with newline separators into a single EXTRA_TEXT: "Hi",
        // "Play" and the URL give three lines.
        assertEquals("Hi\nPlay\nhttps://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("success"), results);
    }

    @Test
    public void shareNativeFailsWithoutFilesOrAnAppThatTakesThem() {
        SdkPlatform.getInstance().shareNative(activity, content("image/*", null, null), listener);
        SdkPlatform.getInstance().shareNative(activity,
                content("image/*", null, Collections.singletonList(Uri.parse("content://media/1"))), listener);
        assertEquals(Arrays.asList("1 null", "1 null"), results);
    }

    @Test
    public void sharePlatformOpensFacebookShareDialogWithTheLink() {
        SdkPlatform.getInstance().sharePlatform(activity, content("text/plain", "com.facebook.katana", null), listener);
        // peek leaves the intent queued, so answer can still take it afterwards.
        Intent dialog = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params");
        assertEquals("https://example.com/game", params.getString("link"));
        // The link is sent as its own parameter, and only title and text, joined by a newline,
        // form the quote.
        assertEquals("Hi\nPlay", params.getString("quote"));

        answer(Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, new Bundle(), null));
        assertEquals(Collections.singletonList("success"), results);
    }

    @Test
    public void sharePlatformReportsFailures() {
        // Two videos for Facebook. Here the dialog intent carries an error bundle instead of share
        // parameters, and its error_description becomes the failure message.
        SdkPlatform.getInstance().sharePlatform(activity,
                content("video/*", "com.facebook.katana", Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2"))),
                listener);
        Intent dialog = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Bundle error = NativeProtocol.getMethodArgumentsFromIntent(dialog);
        // Without the Facebook app, Facebook's page only hands the error back.
        answer(Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(dialog, null,
                NativeProtocol.getExceptionFromErrorData(error)));
        // The listener gets code 1 and Facebook's error_description as the message.
        assertEquals(Collections.singletonList("1 " + error.getString("error_description")), results);


        results.clear();
        SFShareContent noLink = content("text/plain", "com.facebook.katana", null);
        // With no link, sharePlatform fails at once and starts no page, so no answer is needed
        // before the assertion.
        noLink.setShareUrl(null);
        SdkPlatform.getInstance().sharePlatform(activity, noLink, listener);
        assertEquals(Collections.singletonList("1 null"), results);
    }
}
