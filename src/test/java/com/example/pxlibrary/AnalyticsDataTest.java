/*
 * Starts the game, makes one tutorial call and three user-property calls on the key vip, then
 * reads each back with record by type and event name. It checks the sent values, that the tracked
 * event's distinct id equals the platform's, and that the attribution and Firebase data exist.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.core.SdkPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataTest extends ServerJobsTest {

    @Test
    public void tutorialAndUserPropertiesReachThinkingDataAndTheDataIsCollected() throws Exception {
        startGame();
        SdkPlatform platform = SdkPlatform.getInstance();
        platform.completeTutorial("t1", "intro");
        platform.thinkingUserProperties("user_set", "vip", 3);
        platform.thinkingUserProperties("user_unset", "vip", 3);
        platform.thinkingUserProperties("user_delete", "vip", 3);

        JSONObject tutorial = record("track", "sf_tutorial_completion");
        assertEquals("t1", tutorial.getJSONObject("properties").getString("tutorial_id"));
        assertEquals(3, record("user_set", null).getJSONObject("properties").getInt("vip"));
        // An unset record still names the key. The user_delete call is read back under the type
        // user_del, with empty properties.
        assertTrue(record("user_unset", null).getJSONObject("properties").has("vip"));
        assertEquals(0, record("user_del", null).getJSONObject("properties").length());

        assertEquals(tutorial.getString("#distinct_id"), platform.getThinkingData().getDistinctId());
        assertTrue(platform.getAppsFlyerData().toJson().contains("appsFlyerUID"));
        assertNotNull(platform.getFirebaseData());
    }
}
