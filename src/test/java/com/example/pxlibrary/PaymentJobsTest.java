/*
 * Runs DoPayment through GameActivity with the arguments in GEMS and checks the DoPaymentCallBack
 * message. Paying needs a login. Without the billing service, the connection is retried with
 * delays and then fails. With FakePlayBilling installed, a purchase handed back to the SDK is
 * checked with the server, consumed and reported. A purchase whose consume failed is offered for
 * completion at the next pay. The tests drive billing through the fake's fields: products, owned,
 * consumeCode, launched and consumed. The server's markPaid decides whether a token counts as
 * paid.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.core.R;
import com.sf.sdk.plugin.payment.google.FakePlayBilling;
import com.sf.sdk.ui.activity.LoginPage;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * DoPayment from GameActivity as a game's script calls it, with Google Play either missing (the
 * real billing library without its service) or answering through FakePlayBilling.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends ServerJobsTest {

    /**
     * The fourteen string arguments passed to DoPayment, starting with the product id gem_100 that
     * the fake lists in the tests that install it.
     */
    static final String[] GEMS = {"gem_100", "100 Gems", "A pile of gems", "s1", "Server 1", "r1",
            "Hero", "10", "0", "199", "USD", "cp-1", "", ""};

    /** Launches the game, inits the SDK and logs in as a new guest on the login page. */
    public static GameActivity loggedIn() throws Exception {
        // A fresh launch and init. The guest login then goes through the login page that the Login
        // call starts.
        GameActivity game = UnityHost.launch();
        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        UnityHost.call(game, "Login");
        UnityHost.runLooper();
        LoginPage page = Robolectric.buildActivity(LoginPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();
        return game;
    }

    @Test
    public void payNeedsLoginAndFailsWithoutGooglePlay() throws Exception {
        GameActivity game = UnityHost.launch();
        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        UnityHost.call(game, "DoPayment", GEMS);
        UnityHost.runLooper();
        // Before any login, the payment fails at once with code 1.
        assertEquals("SofishAccountSDK.DoPaymentCallBack 2|1|Please log in first.", lastMessage());

        game = loggedIn();
        UnityHost.call(game, "DoPayment", GEMS);
        // The order is created, then billing's connection fails and is retried 3 times (2+4+8 s).
        UnityHost.runLooper();
        // Idling 15 s covers the three retry delays, 2+4+8 = 14 s, so the final failure has been
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("SofishAccountSDK.DoPaymentCallBack 2|2004|Not connected to Google Play.", lastMessage());
        assertEquals("Not connected to Google Play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseIsConsumedCompletedAndReported() throws Exception {
        GameActivity game = loggedIn();
        // Installed after login, so the DoPayment call below talks to the fake instead of the
        // missing service.
        FakePlayBilling play = FakePlayBilling.install();
        play.products.add(FakePlayBilling.product("gem_100", 1990000, "USD"));
        UnityHost.call(game, "DoPayment", GEMS);
        UnityHost.runLooper();
        // One billing flow was launched for the order.
        assertEquals(1, play.launched);

        // The server must know the token as paid before the purchase is handed back. Otherwise the
        // check fails, as in the next test.
        server.markPaid("token-1");
        play.handBack(play.purchaseOfPayingOrder("token-1", false));
        UnityHost.runLooper();
        // The purchase is consumed once, under its token, before success is reported.
        assertEquals(Arrays.asList("token-1"), play.consumed);
        assertEquals("SofishAccountSDK.DoPaymentCallBack 1", lastMessage());
    }

    @Test
    public void purchaseTheServerFindsUnpaidFails() throws Exception {
        GameActivity game = loggedIn();
        FakePlayBilling play = FakePlayBilling.install();
        play.products.add(FakePlayBilling.product("gem_100", 1990000, "USD"));
        UnityHost.call(game, "DoPayment", GEMS);
        UnityHost.runLooper();
        play.handBack(play.purchaseOfPayingOrder("token-2", false));
        UnityHost.runLooper();
        // The token was never marked paid, so the server check fails with code 1.
        assertTrue(lastMessage().startsWith("SofishAccountSDK.DoPaymentCallBack 2|1|"));
    }

    @Test
    public void unconsumedPurchaseIsCompletedBeforeTheNextPay() throws Exception {
        GameActivity game = loggedIn();
        FakePlayBilling play = FakePlayBilling.install();
        play.products.add(FakePlayBilling.product("gem_100", 1990000, "USD"));
        UnityHost.call(game, "DoPayment", GEMS);
        UnityHost.runLooper();
        Purchase purchase = play.purchaseOfPayingOrder("token-3", false);
        // The purchase also sits in the fake's owned list, so it is still found as unfinished at
        // the next pay.
        play.owned.add(purchase);
        server.markPaid("token-3");
        // Consume code 6 makes consuming fail, and its response text reaches the callback message.
        play.consumeCode = 6;
        play.handBack(purchase);
        UnityHost.runLooper();
        assertEquals("SofishAccountSDK.DoPaymentCallBack 2|1|[onConsumeResponse(6)", lastMessage());

        // With consume succeeding again, the next pay can finish the old purchase.
        play.consumeCode = 0;
        UnityHost.call(game, "DoPayment", GEMS);
        UnityHost.runLooper();
        // The next DoPayment first offers to complete the unfinished purchase.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have an unfinished purchase. Complete it now?",
                ((TextView) dialog.findViewById(R.id.sf_confirm_content)).getText().toString());
        dialog.findViewById(R.id.sf_confirm_ok).performClick();
        UnityHost.runLooper();
        assertEquals(Arrays.asList("token-3"), play.consumed);
        assertEquals("SofishAccountSDK.DoPaymentCallBack 1", lastMessage());
        assertEquals("Your previous purchase has been completed.", ShadowToast.getTextOfLatestToast());
        // Still one launch: confirming finished the pending purchase, and no new billing flow was
        // started.
        assertEquals(1, play.launched);
    }
}
