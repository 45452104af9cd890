/*
 * Checks SubmitGameData from GameActivity. It is refused before any login and refused when the
 * role id is empty. Types 1 to 4 are each logged, reach the server as a ThinkingData track record,
 * and type 4 also calls the game's onExitGame.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubmitGameDataTest extends ServerJobsTest {

    @Test
    public void rolesAreUploadedAndReportedOnceLoggedIn() throws Exception {
        GameActivity activity = UnityHost.launch();
        // The game's listener, to see onExitGame, which GameActivity leaves empty.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // A dynamic proxy implements every SFSDKListener method by recording the method's name and
        // returning null, so the test can count callbacks without writing each method out.
        SFPlatform.getInstance().init(activity, (SFSDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SFSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        UnityHost.runLooper();
        // No user is logged in yet; the r0 role of this call must never reach the server, which
        // the end of the test checks.
        UnityHost.call(activity, "SubmitGameData", "1", "r0", "Ann", "5", "s1", "Server 1", "0");
        assertTrue(logged("Failed to submit game data, the current login user is null."));

        UnityHost.call(activity, "SwitchAccount", "Visitor");
        UnityHost.runLooper();
        assertTrue(calls.contains("onLoginSuccess"));
        // The second argument is the role id, and an empty one is rejected as invalid.
        UnityHost.call(activity, "SubmitGameData", "1", "", "Ann", "5", "s1", "Server 1", "0");
        assertTrue(logged("Failed to submit game data, invalid params."));

        List<String> events = Arrays.asList("sf_role_create", "sf_game_enter", "sf_level_upgrade", "sf_game_exit");
        // Each type maps to events[type - 1], so type 2 gives sf_game_enter. The onExitGame count
        // is read before the looper runs, so for type 4 the listener must be called during the
        // call itself.
        for (int type = 1; type <= 4; type++) {
            UnityHost.call(activity, "SubmitGameData", String.valueOf(type), "r1", "Ann", "5", "s1", "Server 1", "0");
            assertEquals(type == 4 ? 1 : 0, Collections.frequency(calls, "onExitGame"));
            UnityHost.runLooper();
            assertTrue(logged("Submit game data " + type + " successfully."));
            assertEquals("r1", record("track", events.get(type - 1)).getJSONObject("properties").getString("role_id"));
        }
        assertFalse(server.events().toString().contains("\"role_id\":\"r0\""));
        assertFalse(server.events().toString().contains("\"role_id\":\"\""));
    }
}
