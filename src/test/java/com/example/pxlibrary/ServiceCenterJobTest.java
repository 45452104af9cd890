/*
 * Drives the customer service page the way a game's script does, through GameActivity's calls, and
 * checks it under Robolectric. open() makes GameActivity start the page and then builds the
 * ContactPage from the intent that call queued. The test first reads the FAQ tree while no one is
 * signed in, when the contact button is hidden. It then signs in as a visitor through the
 * LoginPage, reopens the page and checks the support link that the contact button starts.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LoginPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The customer service page, opened from GameActivity as a game's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterJobTest extends ServerJobsTest {

    /**
     * The method has to queue the page's intent before it is taken from the game's shadow; running
     * the looper after setup lets work the page posts to the main thread finish before the test
     * reads its views.
     */
    private static ContactPage open(GameActivity game, String method) throws Exception {
        UnityHost.call(game, method);
        ContactPage page = Robolectric.buildActivity(ContactPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        UnityHost.runLooper();
        return page;
    }

    /** The shown views with that text. */
    private static List<View> viewsWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The match is a case-insensitive substring of a TextView's text, and a ViewGroup only
        // searches its VISIBLE children, so a question under a collapsed category is not found.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void serviceShowsTheFaqTreeAndOpensSupportOnceSignedIn() throws Exception {
        GameActivity game = startGame();
        ContactPage page = open(game, "Service");
        View contact = page.findViewById(R.id.sf_service_contact);
        assertFalse(contact.isShown());

        // The whole category and question tree lives in the header view at position 0, and an
        // opened answer becomes a row after it; that is why the count is 1 before a question is
        // clicked and 2 after.
        ListView list = page.findViewById(R.id.sf_service_questions);
        ListAdapter adapter = list.getAdapter();
        View header = adapter.getView(0, null, list);
        // The click is handled by the row that holds the label, which is the label's parent.
        View category = (View) viewsWithText(header, "Account").get(0).getParent();
        assertEquals(1, viewsWithText(header, "Payment").size());
        assertTrue(viewsWithText(header, "I forgot my password").isEmpty());
        // A category with no answer expands and adds no row; a question adds its answer.
        category.performClick();
        View question = viewsWithText(header, "I forgot my password").get(0);
        assertTrue(question.isShown());
        assertEquals(1, adapter.getCount());
        ((View) question.getParent()).performClick();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("I forgot my password",
                ((TextView) row.findViewById(R.id.sf_service_question)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.sf_service_answer)).getText().toString()
                .startsWith("Use \"Forgot password\""));
        // A second click on the same category collapses it and hides its questions again.
        category.performClick();
        assertFalse(question.isShown());

        // Second half: after a visitor login, the reopened page's contact button leads to customer
        // support.
        UnityHost.call(game, "Login");
        UnityHost.runLooper();
        LoginPage login = Robolectric.buildActivity(LoginPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();
        String uid = SdkPlatform.getInstance().getCurrentUser().getUid();
        page = open(game, "Service");
        page.findViewById(R.id.sf_service_contact).performClick();
        // The support link is started through the application rather than the page, so its intent
        // is read from the application's shadow.
        Uri support = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // Once its query is removed, the link must equal the session's jump URL; the query carries
        // the signed-in uid and a sign value.
        assertEquals(SdkSession.getInstance().getCustomerServiceJumpUrl(),
                support.buildUpon().clearQuery().build().toString());
        assertEquals(uid, support.getQueryParameter("uid"));
        assertNotNull(support.getQueryParameter("sign"));
    }
}
