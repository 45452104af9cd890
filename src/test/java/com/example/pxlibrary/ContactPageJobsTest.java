package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LoginPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The customer service and community pages, opened from GameActivity as a game's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPageJobsTest {

    private static final String DISCORD = "http://localhost:18090/discord";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static GameActivity startGame() throws Exception {
        GameActivity game = UnityHost.launch();
        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        return game;
    }

    private static ContactPage open(GameActivity game, String method) throws Exception {
        UnityHost.call(game, method);
        ContactPage page = Robolectric.buildActivity(ContactPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        UnityHost.runLooper();
        return page;
    }

    private static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void serviceShowsTheFaqTreeAndOpensSupportOnceSignedIn() throws Exception {
        GameActivity game = startGame();
        ContactPage page = open(game, "Service");
        View contact = page.findViewById(R.id.sf_service_contact);
        assertFalse(contact.isShown());

        ListView list = page.findViewById(R.id.sf_service_questions);
        ListAdapter adapter = list.getAdapter();
        View header = adapter.getView(0, null, list);
        View question = viewWithText(header, "I forgot my password");
        assertFalse(question.isShown());
        // A category with no answer expands and adds no row; a question adds its answer.
        ((View) viewWithText(header, "Account").getParent()).performClick();
        assertTrue(question.isShown());
        assertEquals(1, adapter.getCount());
        ((View) question.getParent()).performClick();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("I forgot my password",
                ((TextView) row.findViewById(R.id.sf_service_question)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.sf_service_answer)).getText().toString()
                .startsWith("Use \"Forgot password\""));
        ((View) viewWithText(header, "Account").getParent()).performClick();
        assertFalse(question.isShown());

        UnityHost.call(game, "Login");
        UnityHost.runLooper();
        LoginPage login = Robolectric.buildActivity(LoginPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();
        String uid = SdkPlatform.getInstance().getCurrentUser().getUid();
        page = open(game, "Service");
        page.findViewById(R.id.sf_service_contact).performClick();
        Uri support = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals(SdkSession.getInstance().getSecretKey(),
                support.buildUpon().clearQuery().build().toString());
        assertEquals(uid, support.getQueryParameter("uid"));
        assertNotNull(support.getQueryParameter("sign"));
    }

    @Test
    public void communityNeedsALinkAndOpensItInABrowser() throws Exception {
        GameActivity game = startGame();
        UnityHost.call(game, "Community");
        UnityHost.runLooper();
        assertEquals("Data error. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        SdkSession.getInstance().getLoginConfig().setDiscord(DISCORD);
        ContactPage page = open(game, "Community");
        assertFalse(page.findViewById(R.id.sf_community_facebook).isShown());
        page.findViewById(R.id.sf_community_discord).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DISCORD, browser.getDataString());
        page.findViewById(R.id.sf_community_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void communityByPlatformSucceedsOnlyWhenABrowserOpens() throws Exception {
        startGame();
        SdkSession.getInstance().getLoginConfig().setDiscord(DISCORD);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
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
        SdkPlatform.getInstance().community("discord", listener);
        SdkPlatform.getInstance().community("twitter", listener);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(DISCORD)), browser);
        SdkPlatform.getInstance().community("discord", listener);
        assertEquals("[1 Data error. Please try again later., 1 Data error. Please try again later., success]",
                results.toString());
    }
}
