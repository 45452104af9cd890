/*
 * Sends UserApi and OrderApi requests to a local StandInServer and checks what each ResultCallback
 * receives. Before each test, setUp starts a fresh server on a free port, points the session's
 * current domain at it and makes dispatch synchronous, so a call has finished when it returns and
 * its Result can be read at once. Failures are checked in three forms: codes the server sends, -3
 * when nothing answers and -4 when the body is not JSON. A last test covers query parsing in
 * UrlUtils.
 */
package com.sf.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.sdk.api.OrderApi;
import com.sf.sdk.api.UserApi;
import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dispatch.RequestManager;
import com.sf.sdk.model.Counter;
import com.sf.sdk.model.ProductInfo;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.url.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * ApiClient's answer and failure paths, through UserApi and OrderApi against the stand-in server.
 * Requests run on the calling thread (RequestManager in direct mode).
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the game's would start its own domain load beside the test's.
@Config(application = Application.class)
public class ApiClientTest {
    /**
     * This server is started in setUp and stopped in tearDown; the two failure tests point the
     * domain elsewhere for their own run.
     */
    private StandInServer server;

    /** What one request handed to its ResultCallback. */
    static class Result implements ResultCallback<Object> {
        /**
         * The fields stay null until the matching callback runs, so a null code means no failure
         * was reported.
         */
        Object value;
        Integer code;
        String message;

        @Override
        public void onSuccess(Object result) {
            value = result;
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * ServerUrls reads both the API and customer URLs from this JSON, and both point at the same
     * local port.
     */
    static ServerUrls host(int port) throws Exception {
        String url = "http://localhost:" + port;
        return new ServerUrls(new JSONObject().put("apiUrl", url).put("customerUrl", url));
    }

    /**
     * The application AppBootstrap.init would store, without init's plug-in start (the AppsFlyer
     * library cannot log events under Robolectric).
     */
    public static void setApplication() throws Exception {
        // The field is static, so Field.set takes null as its target object.
        Field field = AppBootstrap.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        setApplication();
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = StandInServer.start(0);
        // In synchronous mode the callbacks run before each API call returns, and every assertion
        // below relies on that.
        RequestManager.getInstance().setAsync(false);
        SdkSession.getInstance().setInitParams(new SFInitParams.Builder().setAppID("10001")
                .setAppKey("local-app-key").build());
        // This must come after the server has started, because the URL needs the server's port.
        SdkSession.getInstance().setCurrentDomain(host(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result login(String email, String password) {
        Result r = new Result();
        UserApi.login(email, password, "device-1", r);
        return r;
    }

    @Test
    public void answersReachTheCallerAndServerCodesComeThroughUnchanged() {
        Result sent = new Result();
        // Only the absence of a failure is checked here; the value is not checked.
        UserApi.sendEmailCode("ann@example.com", "2", sent);
        assertNull(sent.code);

        Result wrongCode = new Result();
        // This code does not match the one the server issued, and the server's 1009 comes through
        // unchanged.
        UserApi.register("ann@example.com", "secret", "000000x", "device-1", wrongCode);
        assertEquals(Integer.valueOf(1009), wrongCode.code);

        Result registered = new Result();
        // emailCode reads the code the server issued for this address, as if it came from the
        // mail.
        UserApi.register("ann@example.com", "secret", server.emailCode("ann@example.com"), "device-1", registered);
        SFUser user = (SFUser) registered.value;
        // Email registration gives account type 2 and marks the account as new; a later login
        // returns the same uid.
        assertEquals(2, user.getAccountType());
        assertTrue(user.isNewAccount());

        assertEquals(user.getUid(), ((SFUser) login("ann@example.com", "secret").value).getUid());
        Result wrongPassword = login("ann@example.com", "guess");
        assertEquals(Integer.valueOf(1002), wrongPassword.code);
        assertEquals("wrong password", wrongPassword.message);
        // An address that was never registered gives 1007.
        assertEquals(Integer.valueOf(1007), login("bob@example.com", "secret").code);
    }

    @Test
    public void paymentStaysUnpaidUntilMarkedPaid() {
        ProductInfo guest = new ProductInfo();
        guest.setType(1);
        guest.setName("device-2");
        Result account = new Result();
        // A type 1 platform login named after the device gives the account whose uid the order is
        // created for.
        UserApi.platformLogin(guest, "device-2", account);
        String uid = ((SFUser) account.value).getUid();
        SFOrder order = new SFOrder();
        order.setProductID("gems_100");
        order.setPrice(199);
        Result created = new Result();
        OrderApi.createOrder(order, uid, "device-2", created);
        String orderId = ((SFOrderResult) created.value).getOrderID();

        Result check = new Result();
        OrderApi.checkGoogleOrder(uid, orderId, "gems_100", "GPA.1", "token-1", check);
        // Before the token is marked paid, the check answers with a count of 2; after markPaid it
        // answers with 1. The same Result is reused, so the second assertion reads the second
        // answer.
        assertEquals(2, ((Counter) check.value).getCount());
        server.markPaid("token-1");
        OrderApi.checkGoogleOrder(uid, orderId, "gems_100", "GPA.1", "token-1", check);
        assertEquals(1, ((Counter) check.value).getCount());
    }

    @Test
    public void aRequestThatGetsNoAnswerFailsWithMinus3() throws Exception {
        // Starting and then stopping a server yields a port that nothing listens on, so the
        // login's connection is refused.
        StandInServer gone = StandInServer.start(0);
        int port = gone.getPort();
        gone.stop();
        SdkSession.getInstance().setCurrentDomain(host(port));

        Result r = login("ann@example.com", "secret");
        // -3 is the code ApiClient reports for a request that got no answer, and the value stays
        // null.
        assertEquals(Integer.valueOf(-3), r.code);
        assertNull(r.value);
    }

    @Test
    public void aBodyThatIsNotJsonFailsWithMinus4AndItsOwnParseError() throws Exception {
        // A plain JDK server answers every path with status 200 and the two-byte body OK, which is
        // not JSON.
        HttpServer plain = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("OK".getBytes());
            ex.close();
        });
        plain.start();
        SdkSession.getInstance().setCurrentDomain(host(plain.getAddress().getPort()));
        Result r;
        try {
            r = login("ann@example.com", "secret");
        } finally {
            // Stopping in finally frees the port even when login throws.
            plain.stop(0);
        }
        assertEquals(Integer.valueOf(-4), r.code);
        // The message keeps the JSON parser's own error text, which starts with the value it could
        // not parse. Passing it as the assertion message shows it if the check fails.
        assertTrue(r.message, r.message.startsWith("Value OK "));
    }

    @Test
    public void queryValuesKeepEqualsSigns() {
        // Only the first = splits the name from the value, so base64 padding survives; b= gives an
        // empty string rather than null.
        assertEquals("YQ==", UrlUtils.parseQuery("a=YQ==&b=").get("a"));
        assertEquals("", UrlUtils.parseQuery("a=YQ==&b=").get("b"));
    }
}
