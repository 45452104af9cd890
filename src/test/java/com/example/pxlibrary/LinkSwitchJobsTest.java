/*
 * Tests a guest account through GameActivity script calls. The first test links an email to the
 * guest through LinkPage's verify form, then logs out. The second confirms a switch to a guest,
 * which keeps the same uid, and a switch to email, which opens the login page on its email form.
 * Each script call is followed by a looper run before its page, dialog or callback message is
 * checked.
 */
package com.example.pxlibrary;

import static com.example.pxlibrary.LoginJobsTest.launch;
import static com.example.pxlibrary.LoginJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.sdk.core.R;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Linking, switching and logout from GameActivity for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkSwitchJobsTest extends ServerJobsTest {

    @Test
    public void guestLinksEmailThenLogsOut() throws Exception {
        // Calling SwitchAccount with Visitor as the first call after init logs in a guest and
        // sends a login callback.
        GameActivity game = launch("SwitchAccount", "Visitor");
        assertTrue(lastMessage(), lastMessage().startsWith("SofishAccountSDK.LoginCallBack "));
        UnityHost.call(game, "LinkAccount", "Email");
        LinkPage page = open(game, LinkPage.class);
        page.findViewById(R.id.sf_link_with_email).performClick();
        UnityHost.runLooper();
        ((EditText) page.findViewById(R.id.sf_email_verify_email)).setText("guest@example.com");
        ((EditText) page.findViewById(R.id.sf_email_verify_password)).setText("secret");
        page.findViewById(R.id.sf_email_verify_send).performClick();
        UnityHost.runLooper();
        ((EditText) page.findViewById(R.id.sf_email_verify_code)).setText(server.emailCode("guest@example.com"));
        page.findViewById(R.id.sf_email_verify_action).performClick();
        UnityHost.runLooper();
        assertEquals("SofishAccountSDK.LinkAccountCallBack 1", lastMessage());
        // After linking, the email button's text shows the linked state.
        assertEquals("Email linked", ((TextView) page.findViewById(R.id.sf_link_with_email)).getText().toString());
        UnityHost.call(game, "Logout");
        // Logout reports at once, with an empty payload, without a looper run.
        assertEquals("SofishAccountSDK.LogoutCallBack ", lastMessage());
    }

    @Test
    public void guestSwitchIsConfirmedFirst() throws Exception {
        GameActivity game = launch("SwitchAccount", "Visitor");
        // Kept to compare uids: the uid is the second pipe-separated field.
        String guest = lastMessage();
        UnityHost.call(game, "SwitchAccount", "Visitor");
        UnityHost.runLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Switching while playing as a guest first asks for confirmation.
        assertTrue(((TextView) dialog.findViewById(R.id.sf_confirm_content)).getText().toString().startsWith("You are playing as a guest."));
        dialog.findViewById(R.id.sf_confirm_ok).performClick();
        UnityHost.runLooper();
        // Confirming a switch to Visitor logs in as the same guest uid.
        assertEquals(guest.split("\\|")[1], lastMessage().split("\\|")[1]);

        UnityHost.call(game, "SwitchAccount", "Email");
        UnityHost.runLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.sf_confirm_ok).performClick();
        UnityHost.runLooper();
        LoginPage page = open(game, LoginPage.class);
        // After confirming, a switch to Email opens the login page with its email form visible.
        assertTrue(page.findViewById(R.id.sf_email_login_username).isShown());
    }
}
