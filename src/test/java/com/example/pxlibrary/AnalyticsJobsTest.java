package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.model.DomainConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * Analytics, game data and game-server fallbacks as a game uses them, with the server stand-in
 * taking the ThinkingData records.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(18090);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static GameActivity startGame() throws Exception {
        GameActivity activity = UnityHost.launch();
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        return activity;
    }

    /** The first ThinkingData record of this type (and event name, when given), waiting up to 5 s. */
    private static JSONObject record(String type, String eventName) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (String body : server.events()) {
                JSONObject r = new JSONObject(body).getJSONArray("data").getJSONObject(0);
                if (type.equals(r.getString("#type"))
                        && (eventName == null || eventName.equals(r.optString("#event_name")))) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFSDK")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trackEventReachesThinkingDataAndFirebase() throws Exception {
        GameActivity activity = startGame();
        UnityHost.call(activity, "trackEvent", "level_up", "{\"level\":3,\"hero\":\"ann\"}");
        UnityHost.runLooper();
        JSONObject properties = record("track", "level_up").getJSONObject("properties");
        assertEquals(3, properties.getInt("level"));
        assertEquals("ann", properties.getString("hero"));
        assertTrue(logged("Firebase event level_up uploaded successfully."));

        try {
            UnityHost.call(activity, "trackEvent", "bad_json", "{\"level\":");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        // Only letters and underscores make an event name.
        UnityHost.call(activity, "trackEvent", "level2", "{}");
        UnityHost.call(activity, "trackEvent", "marker", "{}");
        UnityHost.runLooper();
        record("track", "marker");
        assertNull(record("track", "level2"));
        assertTrue(!logged("Firebase event level2 uploaded successfully."));
    }

    @Test
    public void submitGameDataUploadsAndReportsTheRole() throws Exception {
        GameActivity activity = UnityHost.launch();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        SFPlatform.getInstance().init(activity, (SFSDKListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {SFSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        UnityHost.runLooper();
        UnityHost.call(activity, "SubmitGameData", "1", "r0", "Ann", "5", "s1", "Server 1", "0");
        assertTrue(logged("Failed to submit game data, the current login user is null."));

        UnityHost.call(activity, "SwitchAccount", "Visitor");
        UnityHost.runLooper();
        assertTrue(calls.contains("onLoginSuccess"));
        UnityHost.call(activity, "SubmitGameData", "1", "", "Ann", "5", "s1", "Server 1", "0");
        assertTrue(logged("Failed to submit game data, invalid params."));

        List<String> events = Arrays.asList("sf_role_create", "sf_game_enter", "sf_level_upgrade", "sf_game_exit");
        for (int type = 1; type <= 4; type++) {
            UnityHost.call(activity, "SubmitGameData", String.valueOf(type), "r1", "Ann", "5", "s1", "Server 1", "0");
            UnityHost.runLooper();
            assertTrue(logged("Submit game data " + type + " successfully."));
            assertEquals("r1", record("track", events.get(type - 1)).getJSONObject("properties").getString("role_id"));
        }
        assertEquals(1, Collections.frequency(calls, "onExitGame"));
        assertTrue(!server.events().toString().contains("\"role_id\":\"r0\""));
    }

    @Test
    public void tutorialUserPropertiesAndCollectedData() throws Exception {
        startGame();
        SdkPlatform platform = SdkPlatform.getInstance();
        platform.completeTutorial("t1", "intro");
        platform.thinkingUserProperties("user_set", "vip", 3);
        platform.thinkingUserProperties("user_delete", "vip", 3);

        JSONObject tutorial = record("track", "sf_tutorial_completion");
        assertEquals("t1", tutorial.getJSONObject("properties").getString("tutorial_id"));
        assertEquals(3, record("user_set", null).getJSONObject("properties").getInt("vip"));
        assertEquals(0, record("user_del", null).getJSONObject("properties").length());

        assertEquals(tutorial.getString("#distinct_id"), platform.getThinkingData().getDistinctId());
        assertTrue(platform.getAppsFlyerData().toJson().contains("appsFlyerUID"));
        assertTrue(platform.getFirebaseData() != null);
    }

    @Test
    public void gameServerFallbacksPickAnotherHostFromTheDomainConfig() throws Exception {
        startGame();
        SdkPlatform platform = SdkPlatform.getInstance();
        // The stand-in's domain list has no game servers: the failing address comes back.
        assertEquals("https://gs9.test", platform.getGameServerDomainWhenOtherError("https://gs9.test"));
        assertTrue(platform.getGameServerIpWhenUnknownHost("gs9.test").isEmpty());

        String local = "\"apiUrl\":\"http://localhost:18090\",\"customerUrl\":\"http://localhost:18090\"";
        SdkSession.getInstance().setPluginInfo(new DomainConfig(new JSONObject("{\"id\":\"a\",\"url\":\"u\","
                + "\"domains\":{\"a\":{" + local + ",\"gameServerUrl\":\"https://gs1.test\",\"gameStaticUrl\":\"https://st1.test/r\"},"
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
