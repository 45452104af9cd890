/*
 * Checks the platform's payment calls other than pay, against a logged-in game and a fake Play
 * Billing. preRegistration fails while Play owns no reward; once a purchase is owned, it reports
 * the purchase's original JSON and consumes its token. checkRefund hands the server's refund data
 * to a listener, and without a listener it shows a ConfirmDialog only when the server reports an
 * amount due. After a new login, the local-currency listener gets Play's details for the products
 * of the server's orders.
 */
package com.sf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.Purchase;
import com.example.pxlibrary.GameActivity;
import com.example.pxlibrary.PaymentJobsTest;
import com.example.pxlibrary.ServerJobsTest;
import com.example.pxlibrary.UnityHost;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.plugin.payment.google.FakePlayBilling;
import com.sf.sdk.ui.activity.LoginPage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The platform's payment calls besides pay: pre-registration rewards, the refund check and the
 * local prices from Google Play's product details.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentApiTest extends ServerJobsTest {

    @Test
    public void preRegistrationRewardIsConsumedWhenPlayHasOne() throws Exception {
        // loggedIn() comes from PaymentJobsTest; install() puts in the fake billing, whose owned,
        // consumed and products lists the test fills and reads.
        GameActivity game = PaymentJobsTest.loggedIn();
        FakePlayBilling play = FakePlayBilling.install();
        final List<String> results = new ArrayList<>();
        SFRequestResultListener listener = new SFRequestResultListener() {
            @Override
            public void onSuccess(Object result) {
                results.add("reward " + result);
            }

            @Override
            public void onFailed(int code, String message) {
                results.add(code + " " + message);
            }
        };
        // The first call sees nothing owned and fails with code 1; the second call, after the
        // purchase is added, succeeds.
        SdkPlatform.getInstance().preRegistration(game, listener);
        UnityHost.runLooper();
        // The pre_reg_pack purchase with token token-5 is added to what the fake reports as owned.
        Purchase reward = FakePlayBilling.purchase(null, null, "pre_reg_pack", "token-5", false);
        play.owned.add(reward);
        SdkPlatform.getInstance().preRegistration(game, listener);
        UnityHost.runLooper();
        assertEquals(Arrays.asList("1 No pre-registration reward was found.",
                "reward " + reward.getOriginalJson()), results);
        // Only the reward's token is consumed; the failed first call consumes nothing.
        assertEquals(Arrays.asList("token-5"), play.consumed);
    }

    @Test
    public void refundCheckWarnsOnlyWhenAnAmountIsDue() throws Exception {
        GameActivity game = PaymentJobsTest.loggedIn();
        // A one-element array lets the anonymous listener store its result while the local stays
        // effectively final.
        final SFRefund[] refund = new SFRefund[1];
        SdkPlatform.getInstance().checkRefund(game, new SFResultListener() {
            @Override
            public void onResult(Object result) {
                refund[0] = (SFRefund) result;
            }
        });
        UnityHost.runLooper();
        // With nothing due, the amount is 0 but the refund message is still filled in.
        assertEquals(0, refund[0].getAmount(), 0);
        assertEquals("Refunds were found on this account. Please pay the amount due, or the account may be restricted.",
                refund[0].getMessage());

        // Without a listener the call decides for itself whether to warn, and with nothing due no
        // ConfirmDialog appears.
        SdkPlatform.getInstance().checkRefund(game);
        UnityHost.runLooper();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        // Once the server reports 4.99 due, the same call shows the ConfirmDialog.
        server.setRefundDue(4.99);
        SdkPlatform.getInstance().checkRefund(game);
        UnityHost.runLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void localPricesComeFromPlaysProductDetails() throws Exception {
        GameActivity game = PaymentJobsTest.loggedIn();
        FakePlayBilling play = FakePlayBilling.install();
        // Play quotes prices in micros, so 1990000 becomes 1990000 / 1,000,000 = 1.99, the value
        // checked at the end.
        play.products.add(FakePlayBilling.product("gem_100", 1990000, "EUR"));
        final List<List> prices = new ArrayList<>();
        // prices::add stores each list passed to the listener; exactly one call is expected.
        SdkPlatform.getInstance().setLocaleCurrencyListener(prices::add);
        // The server lists the products of its orders; a login asks Play for their details.
        UnityHost.call(game, "DoPayment", "gem_100", "100 Gems", "", "s1", "S1", "r1", "Hero", "1", "0",
                "199", "USD", "cp-2", "", "");
        UnityHost.runLooper();
        // The new visitor login after logout is what sends the product request to Play and so
        // calls the listener.
        UnityHost.call(game, "Logout");
        UnityHost.call(game, "Login");
        UnityHost.runLooper();
        Robolectric.buildActivity(LoginPage.class, shadowOf(game).getNextStartedActivity()).setup().get()
                .findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();

        assertEquals(1, prices.size());
        SFProductDetails details = (SFProductDetails) prices.get(0).get(0);
        // price is a private float read by reflection and compared within 0.0001.
        Field price = SFProductDetails.class.getDeclaredField("price");
        price.setAccessible(true);
        assertEquals(1.99f, price.getFloat(details), 0.0001f);
    }
}
