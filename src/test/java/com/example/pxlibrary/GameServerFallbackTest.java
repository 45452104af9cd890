/*
 * Checks the fallback hosts that SdkPlatform gives when a game-server or static URL fails. With
 * the initial domain config, every query answers with that region's hosts or its server IPs. A
 * two-region config routed to region a gives the other region's host. A config whose regions share
 * the failing host still returns one of its own URLs. The calls read the domain config and current
 * domain set on SdkSession. The first fallback call is also reported as a tracked analytics event.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.model.DomainConfig;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServerFallbackTest extends ServerJobsTest {

    @Test
    public void fallbacksPickAnotherHostFromTheDomainConfig() throws Exception {
        startGame();
        SdkPlatform platform = SdkPlatform.getInstance();
        // The stand-in's domain list: one region with its game and static hosts, and the server IPs.
        assertEquals("http://localhost:18090/game", platform.getGameServerDomainWhenOtherError("https://gs9.test"));
        // The static fallback is the configured static URL. The failing URL's path is not carried
        // over.
        assertEquals("http://localhost:18090/static", platform.getGameStaticDomainWhenError("https://st9.test/a.png"));
        // SSL errors and unknown hosts get the same IP list for a bare host name.
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), platform.getGameServerIpWhenSSLError("gs9.test"));
        assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), platform.getGameServerIpWhenUnknownHost("gs9.test"));

        // Several regions, routed to the first: another region's host replaces the failing one.
        String local = "\"apiUrl\":\"http://localhost:18090\",\"customerUrl\":\"http://localhost:18090\"";
        // The id "a" selects region a as current. Both regions point their API and customer URLs
        // at the local server, so only the game hosts differ.
        DomainConfig config = new DomainConfig(new JSONObject("{\"id\":\"a\",\"url\":\"u\",\"domains\":{"
                + "\"a\":{" + local + ",\"gameServerUrl\":\"https://gs1.test\",\"gameStaticUrl\":\"https://st1.test/r\"},"
                + "\"b\":{" + local + ",\"gameServerUrl\":\"https://gs2.test\",\"gameStaticUrl\":\"https://st2.test/r\"}}}"));
        SdkSession.getInstance().setDomainConfig(config);
        SdkSession.getInstance().setCurrentDomain(config.getCurrentDomain());
        // Region a's host is failing, so region b's server URL comes back, without the failing
        // URL's path.
        assertEquals("https://gs2.test", platform.getGameServerDomainWhenOtherError("https://gs1.test/login"));
        assertEquals("https://st2.test/r", platform.getGameStaticDomainWhenError("https://st1.test/a.png"));

        // Every region on the failing host: one of theirs comes back, as with a single region.
        final DomainConfig oneHost = new DomainConfig(new JSONObject("{\"id\":\"a\",\"url\":\"u\",\"domains\":{"
                + "\"a\":{" + local + ",\"gameServerUrl\":\"https://gs1.test/a\",\"gameStaticUrl\":\"https://st1.test/a\"},"
                + "\"b\":{" + local + ",\"gameServerUrl\":\"https://gs1.test/b\",\"gameStaticUrl\":\"https://st1.test/b\"}}}"));
        // Only the domain config changes. The current domain stays region a from the previous
        // step.
        SdkSession.getInstance().setDomainConfig(oneHost);
        final String[] picked = new String[2];
        // The calls run on a daemon thread that is joined for at most 10 s. A call that never
        // returns then leaves picked null and fails the asserts instead of hanging the test.
        Thread pick = new Thread(() -> {
            picked[0] = platform.getGameServerDomainWhenOtherError("https://gs1.test/login");
            picked[1] = platform.getGameStaticDomainWhenError("https://st1.test/a.png");
        });
        pick.setDaemon(true);
        pick.start();
        pick.join(10_000);
        // Either region's URL is accepted, because both sit on the failing host.
        assertTrue(oneHost.getGameServerUrls().contains(picked[0]));
        assertTrue(oneHost.getGameStaticUrls().contains(picked[1]));

        JSONObject report = record("track", "sf_game_server_error").getJSONObject("properties");
        assertEquals("OtherError", report.getString("game_server_error"));
        assertEquals("https://gs9.test", report.getString("game_server_domain"));
    }
}
