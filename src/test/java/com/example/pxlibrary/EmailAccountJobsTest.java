/*
 * Runs whole email-account flows through GameActivity and its pages: registration, a failed then
 * correct login, password reset and account deletion. The helpers share one flow. emailLogin
 * relaunches the game after logging out the last launch. register and verify fill the email form,
 * send a code and submit the code the server mailed. Each click runs the looper and returns the
 * latest toast, which most asserts check. The game field carries the current launch between
 * helpers, so logout and deletion act on the game that logged in.
 */
package com.example.pxlibrary;

import static com.example.pxlibrary.LoginJobsTest.launch;
import static com.example.pxlibrary.LoginJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sf.sdk.core.R;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.RegisterPage;
import com.sf.sdk.ui.activity.ResetPasswordPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Email accounts from GameActivity: registration, login, password reset and account deletion, each
 * with the code the server stand-in mails.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountJobsTest extends ServerJobsTest {

    /**
     * The latest launched game. It stays null until the first emailLogin, which then skips the
     * logout.
     */
    private static GameActivity game;

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Runs the looper so the click's work and its toast finish first. The returned text is the
     * latest toast so far, which may come from an earlier step if this click shows none.
     */
    private static String click(Activity page, int id) {
        page.findViewById(id).performClick();
        UnityHost.runLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The login page of the game's next launch after a logout, on its email form. */
    private static LoginPage emailLogin() throws Exception {
        // Logging out first makes the next Login call open the login page. Otherwise the stored
        // user would be logged in automatically and no page would start.
        if (game != null) {
            UnityHost.call(game, "Logout");
        }
        game = launch("Login");
        LoginPage page = open(game, LoginPage.class);
        click(page, R.id.sf_login_with_email);
        return page;
    }

    /**
     * The code must be sent before it can be read, because server.emailCode returns what the send
     * asked the server to mail to that address. The final click's result is left for the caller to
     * check.
     */
    private static void verify(Activity page, String email, String password) {
        type(page, R.id.sf_email_verify_email, email);
        type(page, R.id.sf_email_verify_password, password);
        assertEquals("The verification code has been sent to your email.", click(page, R.id.sf_email_verify_send));
        type(page, R.id.sf_email_verify_code, server.emailCode(email));
        click(page, R.id.sf_email_verify_action);
    }

    /**
     * Checks the validation order on an empty form: email is asked for on submit, password on
     * send, and the code on submit once both are filled.
     */
    private static void register(String email, String password) throws Exception {
        LoginPage login = emailLogin();
        click(login, R.id.sf_email_create);
        RegisterPage page = open(login, RegisterPage.class);
        assertEquals("Please enter your email.", click(page, R.id.sf_email_verify_action));
        type(page, R.id.sf_email_verify_email, email);
        assertEquals("Please enter your password.", click(page, R.id.sf_email_verify_send));
        type(page, R.id.sf_email_verify_password, password);
        assertEquals("Please enter the verification code.", click(page, R.id.sf_email_verify_action));
        verify(page, email, password);
        // A successful registration closes the register page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerWithEmailCode() throws Exception {
        register("new@example.com", "secret1");
        // The login callback carries a token-like first field and a numeric uid after the pipe.
        assertTrue(lastMessage(), lastMessage().matches("SofishAccountSDK.LoginCallBack [^|]+\\|\\d+"));
    }

    @Test
    public void wrongPasswordThenLogin() throws Exception {
        register("login@example.com", "secret2");
        // The uid is the second pipe-separated field, kept to check that the later login reaches
        // the same account.
        String uid = lastMessage().split("\\|")[1];
        LoginPage page = emailLogin();
        // The login form is prefilled with the last email account.
        assertEquals("login@example.com", ((EditText) page.findViewById(R.id.sf_email_login_username)).getText().toString());
        type(page, R.id.sf_email_login_password, "wrong");
        assertEquals("Incorrect account or password.", click(page, R.id.sf_email_btn_login));
        // A wrong password reports status 2, code 1002 and the message in the login callback.
        assertEquals("SofishAccountSDK.LoginCallBack 2|1002|Incorrect account or password.", lastMessage());
        type(page, R.id.sf_email_login_password, "secret2");
        click(page, R.id.sf_email_btn_login);
        assertTrue(lastMessage(), lastMessage().endsWith("|" + uid));
    }

    @Test
    public void resetPasswordThenLogin() throws Exception {
        register("reset@example.com", "old");
        String uid = lastMessage().split("\\|")[1];
        LoginPage login = emailLogin();
        click(login, R.id.sf_email_forget);
        ResetPasswordPage page = open(login, ResetPasswordPage.class);
        verify(page, "reset@example.com", "renewed");
        // The reset page's verify flow ends with this toast, then opens the login page.
        assertEquals("Your password has been reset. Please sign in.", ShadowToast.getTextOfLatestToast());
        login = open(page, LoginPage.class);
        type(login, R.id.sf_email_login_password, "renewed");
        click(login, R.id.sf_email_btn_login);
        assertTrue(lastMessage(), lastMessage().endsWith("|" + uid));
    }

    @Test
    public void deleteAccountWithEmailCode() throws Exception {
        register("delete@example.com", "secret3");
        UnityHost.call(game, "DeleteAccount");
        // DeleteAccount shows a confirm dialog on the main looper, which must idle before the
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sf_confirm_ok).performClick();
        UnityHost.runLooper();
        CancellationPage page = open(game, CancellationPage.class);
        ((CheckBox) page.findViewById(R.id.sf_email_verify_checkbox)).setChecked(true);
        // Deletion uses the same verify form. Only the email and the mailed code matter here, so
        // the password is empty.
        verify(page, "delete@example.com", "");
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // Dismissing the done dialog sends the delete callback, with an empty payload, and
        // finishes the page.
        done.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SofishAccountSDK.DeleteAccountCallBack ", lastMessage());
        assertTrue(page.isFinishing());

        // Signed in again, a second request is refused with a notice on the game's screen.
        LoginPage login = emailLogin();
        type(login, R.id.sf_email_login_password, "secret3");
        click(login, R.id.sf_email_btn_login);
        UnityHost.call(game, "DeleteAccount");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sf_confirm_ok).performClick();
        UnityHost.runLooper();
        // For an account with a pending request, confirming shows this notice instead of the
        // cancellation page.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("A deletion request for this account is already under review.",
                ((TextView) notice.findViewById(R.id.sf_confirm_content)).getText().toString());
        // The notice's context wraps the game activity, so it shows on the game's screen.
        assertSame(game, ((ContextWrapper) notice.getContext()).getBaseContext());
    }
}
