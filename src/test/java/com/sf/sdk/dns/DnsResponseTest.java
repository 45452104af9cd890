/*
 * Covers DnsResponse parsing of JSON DNS answers and DnsCache's limit on repeated lookups.
 * Robolectric's system clock moves time forward to reach expiry. The last test uses reflection to
 * replace RequestManager's private sender with a proxy that counts calls and returns null, so no
 * lookup ever gets an answer.
 */
package com.sf.sdk.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.dispatch.RequestManager;
import com.sf.sdk.dispatch.RequestSender;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DnsResponseTest {

    @Test
    public void answersWithoutDataAreDroppedAndExpireTenSecondsEarly() throws Exception {
        // A type 1 answer with data and TTL 60, and a type 5 answer with no data field; only the
        // first answer is kept.
        DnsResponse response = new DnsResponse("api.example.com", new JSONObject(
                "{\"Status\":0,\"Answer\":[{\"type\":1,\"TTL\":60,\"data\":\"a.example.com.\"},"
                        + "{\"type\":5,\"TTL\":60}]}"));
        assertTrue(response.isSuccess());
        assertEquals(1, response.getAnswers().size());
        DnsResponse.Answer answer = (DnsResponse.Answer) response.getAnswers().get(0);
        // The trailing dot of the name is removed.
        assertEquals("a.example.com", answer.getTrimmedData());

        // TTL 60 s minus 10 s gives 50 s of validity, and 50,001 ms is one millisecond past it;
        // once expired, the answer yields no data.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50_001));
        assertTrue(answer.isExpired());
        assertNull(answer.getTrimmedData());
    }

    @Test(expected = org.json.JSONException.class)
    public void aResponseWithoutStatusIsRejected() throws Exception {
        // Status is required; a body with only Answer throws JSONException.
        new DnsResponse("x", new JSONObject("{\"Answer\":[]}"));
    }

    @Test
    public void emptyAnswerListMeansNoAnswers() throws Exception {
        // A non-zero Status is not a success, and a body with no Answer key gives an empty answer
        // list.
        DnsResponse response = new DnsResponse("x", new JSONObject("{\"Status\":3}"));
        assertFalse(response.isSuccess());
        assertTrue(response.hasNoAnswers());
    }

    @Test
    public void aLookupWithoutAnswerYetIsNotRepeatedWithinThirtySeconds() throws Exception {
        // Counts the lookups sent and answers none.
        final int[] lookups = {0};
        Field sender = RequestManager.class.getDeclaredField("sender");
        sender.setAccessible(true);
        // Every call on the sender counts as one lookup, whatever the method, and returns null.
        sender.set(RequestManager.getInstance(), Proxy.newProxyInstance(RequestSender.class.getClassLoader(),
                new Class<?>[]{RequestSender.class}, (proxy, method, args) -> {
                    lookups[0]++;
                    return null;
                }));
        DnsCache cache = new DnsCache();
        assertNull(cache.resolve("api.example.com"));
        // The second resolve falls inside the window, so no request is sent.
        assertNull(cache.resolve("api.example.com"));
        assertEquals(1, lookups[0]);

        // After 30 seconds the window has passed, and the next resolve sends a new lookup.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        cache.resolve("api.example.com");
        assertEquals(2, lookups[0]);
    }
}
