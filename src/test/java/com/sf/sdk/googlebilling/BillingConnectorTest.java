/*
 * Checks BillingConnector's connect and disconnect under Robolectric, where Google Play's billing
 * service is absent and connection attempts fail. It also checks
 * GoogleBillingHelper.consumePurchase against FakePlayBilling. The connector exposes its current
 * BillingClient through getClient, and the tests check that client's connection state after two
 * connects and after a disconnect with a retry pending.
 */
package com.sf.sdk.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.plugin.payment.google.FakePlayBilling;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingConnectorTest {

    @Test
    public void aLaterConnectUsesAClientThatCanStillConnect() {
        Context context = RuntimeEnvironment.getApplication();
        BillingConnector connector = new BillingConnector();
        // Without Google Play here the first connection fails, so the next connect starts over.
        connector.connect(context, null, (result, purchases) -> { });
        connector.connect(context, null, (result, purchases) -> { });
        // After the failed first attempt, the second connect leaves a client that is not closed.
        assertNotEquals(BillingClient.ConnectionState.CLOSED, connector.getClient().getConnectionState());
    }

    @Test
    public void disconnectEndsAPendingConnectionAndNeedsNoClient() {
        // disconnect on a connector that never connected must not throw even though it has no
        // client.
        new BillingConnector().disconnect();
        List<String> failures = new ArrayList<>();
        BillingConnector connector = new BillingConnector();
        connector.connect(RuntimeEnvironment.getApplication(), new BillingConnector.BillingConnectionCallback() {
            @Override public void onConnected(BillingClient billingClient) { }
            @Override public void onConnectionFailed() { failures.add("failed"); }
        }, (result, purchases) -> { });
        // The first attempt failed without Google Play and a retry is scheduled; disconnect drops it.
        connector.disconnect();
        // Any retry posted within 15 seconds of looper time would run here; none of them reaches
        // onConnectionFailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(BillingClient.ConnectionState.CLOSED, connector.getClient().getConnectionState());
        assertEquals(0, failures.size());
    }

    @Test
    public void consumeOfAnItemNotOwnedLooksThePurchaseUpAgainAndRetries() throws Exception {
        Purchase purchase = FakePlayBilling.purchase(null, null, "gem_100", "token-1", false);
        // Play first answers item not owned (code 8), yet still lists the purchase when asked again.
        FakePlayBilling play = new FakePlayBilling() {
            // Counts the consume calls made on this one fake.
            int attempts;

            @Override
            public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
                // The first call answers ITEM_NOT_OWNED, and every later call answers 0, which is
                // BillingResponseCode.OK.
                consumeCode = attempts++ == 0 ? BillingClient.BillingResponseCode.ITEM_NOT_OWNED : 0;
                super.consumeAsync(params, l);
            }
        };
        // Listed as owned, so the lookup after the failed consume finds the purchase.
        play.owned.add(purchase);
        List<String> results = new ArrayList<>();
        GoogleBillingHelper.consumePurchase(play, purchase, new GoogleBillingHelper.PurchaseConsumeCallback() {
            @Override public void onConsumed(String token) { results.add("consumed " + token); }
            @Override public void onFailed(int code, String message) { results.add("failed " + message); }
        });
        // Exactly one entry: the retry consumed the purchase and onFailed never ran.
        assertEquals(Arrays.asList("consumed token-1"), results);
    }
}
