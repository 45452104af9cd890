package com.sf.sdk.googlebilling;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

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
        assertNotEquals(BillingClient.ConnectionState.CLOSED, connector.getClient().getConnectionState());
    }
}
