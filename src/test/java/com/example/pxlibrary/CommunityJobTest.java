/*
 * Drives the community action in two ways: through the Community script call on GameActivity, and
 * through SdkPlatform.community with a listener. With no link configured, the script call shows an
 * error toast and starts nothing. Once a link is set, it opens ContactPage, whose button starts a
 * browser intent. The API call succeeds only when some activity resolves the link's VIEW intent.
 * Every listener outcome is appended to one list in order, and the list is checked once at the
 * end.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.ui.activity.ContactPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The community page from GameActivity, and the platform link call of the SDK's API.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobTest extends ServerJobsTest {

    /**
     * A local URL, so the started intent can be compared exactly and later matched to a resolver
     * entry.
     */
    private static final String DISCORD = "http://localhost:18090/discord";

    @Test
    public void communityNeedsALinkAndReportsOnlyAnOpenedBrowser() throws Exception {
        GameActivity game = UnityHost.launch();
        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        // Gets "success" or "code message" per call. The final assertion expects failure, failure,
        // success.
        final List<String> results = new ArrayList<>();
        SFRequestListener listener = new SFRequestListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(int code, String message) {
                results.add(code + " " + message);
            }
        };
        // The init config has no community links.
        UnityHost.call(game, "Community");
        UnityHost.runLooper();
        // With no links, the script call only shows this toast and starts no page.
        assertEquals("Data error. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // First failure: no link is set yet.
        SdkPlatform.getInstance().community("discord", listener);

        // Setting the link on the session is enough for the next Community call to open the page.
        SdkSession.getInstance().getSocialLinks().setDiscord(DISCORD);
        UnityHost.call(game, "Community");
        ContactPage page = Robolectric.buildActivity(ContactPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Only the configured network shows a button, so the Facebook one stays hidden.
        assertFalse(page.findViewById(R.id.sf_community_facebook).isShown());
        page.findViewById(R.id.sf_community_discord).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The browser intent is read from the application's shadow, not the page's, because the
        // button starts it there.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DISCORD, browser.getDataString());
        page.findViewById(R.id.sf_community_close).performClick();
        assertTrue(page.isFinishing());

        // No app takes the link, then a browser does.
        shadowOf(app).checkActivities(true);
        // Second failure: the link is set, but with activity checks on, nothing resolves the VIEW
        // intent yet.
        SdkPlatform.getInstance().community("discord", listener);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.browser";
        info.activityInfo.name = "BrowserActivity";
        // Registering a resolver for exactly this VIEW intent lets the third call open the link
        // and report success.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(DISCORD)), info);
        SdkPlatform.getInstance().community("discord", listener);
        String failed = "1 Data error. Please try again later.";
        assertEquals("[" + failed + ", " + failed + ", success]", results.toString());
    }
}
