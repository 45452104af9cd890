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
        // The stand-in's domain list names no game servers: the failing address comes back.
        assertEquals("https://gs9.test", platform.getGameServerDomainWhenOtherError("https://gs9.test"));
        assertTrue(platform.getGameServerIpWhenUnknownHost("gs9.test").isEmpty());

        String local = "\"apiUrl\":\"http://localhost:18090\",\"customerUrl\":\"http://localhost:18090\"";
        SdkSession.getInstance().setPluginInfo(new DomainConfig(new JSONObject("{\"id\":\"a\",\"url\":\"u\",\"domains\":{"
                + "\"a\":{" + local + ",\"gameServerUrl\":\"https://gs1.test\",\"gameStaticUrl\":\"https://st1.test/r\"},"
                + "\"b\":{" + local + ",\"gameServerUrl\":\"https://gs2.test\",\"gameStaticUrl\":\"https://st2.test/r\"}},"
                + "\"gameServerIps\":[\"127.0.0.11\",\"127.0.0.12\"]}")));
        assertEquals("https://gs2.test", platform.getGameServerDomainWhenOtherError("https://gs1.test/login"));
        assertEquals("https://st2.test/r", platform.getGameStaticDomainWhenError("https://st1.test/a.png"));
        assertEquals(Arrays.asList("127.0.0.11", "127.0.0.12"), platform.getGameServerIpWhenSSLError("gs1.test"));

        JSONObject report = record("track", "sf_game_server_error").getJSONObject("properties");
        assertEquals("OtherError", report.getString("game_server_error"));
        assertEquals("https://gs9.test", report.getString("game_server_domain"));
    }
}
