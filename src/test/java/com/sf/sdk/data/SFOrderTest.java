/*
 * Checks SFOrder's JSON round trip, including the nested SFOrderResult, and its formatting of a
 * price held in cents. Each test builds orders directly, without SDK, session or network state.
 */
package com.sf.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFOrderTest {

    /** GooglePay caches orders with toJSONObject and restores them, keyed by the result's id. */
    @Test
    public void cachedOrderReadsBackWithItsResult() throws Exception {
        SFOrder order = new SFOrder();
        order.setProductID("gem_100");
        order.setRoleID("r1");
        order.setVipLevel("3");
        order.setPrice(199);
        order.setCurrency("USD");
        order.setOrderTime(1_700_000_000_123L);
        SFOrderResult result = new SFOrderResult();
        result.setOrderID("SF42");
        result.setRealProductID("com.game.gem100");
        order.setOrderResult(result);

        // Serializing to a string and parsing it again gives an independent JSONObject, as a
        // stored copy would be.
        SFOrder copy = new SFOrder(new JSONObject(order.toJSONObject().toString()));

        assertEquals("gem_100", copy.getProductID());
        assertEquals("r1", copy.getRoleID());
        assertEquals("3", copy.getVipLevel());
        assertEquals(199, copy.getPrice());
        assertEquals("USD", copy.getCurrency());
        assertEquals(1_700_000_000_123L, copy.getOrderTime());
        // Quantity is never set here, yet it reads back as 1.
        assertEquals(1, copy.getQuantity());
        // extra is never set, and it reads back as null.
        assertNull(copy.getExtra());
        assertEquals("SF42", copy.getOrderResult().getOrderID());
        assertEquals("com.game.gem100", copy.getOrderResult().getRealProductID());
    }

    @Test
    public void orderWithoutResultReadsBackWithoutOne() throws Exception {
        // Uses the JSONObject directly, without a string round trip; an order with no result
        // restores with none.
        SFOrder copy = new SFOrder(new SFOrder().toJSONObject());
        assertNull(copy.getOrderResult());
    }

    @Test
    public void priceIsFormattedFromCents() {
        SFOrder order = new SFOrder();
        order.setPrice(199);
        // 199 cents gives "1.99", and 5 gives "0.05", so amounts below one unit keep a leading
        // zero and two decimal digits.
        assertEquals("1.99", order.formatPrice());
        order.setPrice(5);
        assertEquals("0.05", order.formatPrice());
    }
}
