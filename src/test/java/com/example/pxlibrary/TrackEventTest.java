/*
 * Checks trackEvent end to end. The keys of the JSON string become properties of the ThinkingData
 * record, and the Firebase upload is logged. Malformed JSON throws out of the call, and a name
 * with a digit is dropped. A listener passed with an event straight to a ThinkingData plug-in is
 * answered with success.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.plugin.analytics.thinking.ThinkingData;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest extends ServerJobsTest {

    @Test
    public void eventReachesThinkingDataAndFirebaseWithTheJsonKeys() throws Exception {
        GameActivity activity = startGame();
        UnityHost.call(activity, "trackEvent", "level_up", "{\"level\":3,\"hero\":\"ann\"}");
        UnityHost.runLooper();
        JSONObject properties = record("track", "level_up").getJSONObject("properties");
        assertEquals(3, properties.getInt("level"));
        assertEquals("ann", properties.getString("hero"));
        assertTrue(logged("Firebase event level_up uploaded successfully."));

        // The parse error arrives wrapped in an InvocationTargetException whose cause is the
        // JSONException; fail() catches the case where the call returns normally.
        try {
            UnityHost.call(activity, "trackEvent", "bad_json", "{\"level\":");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        // Only letters and underscores make an event name; records arrive in the order sent.
        UnityHost.call(activity, "trackEvent", "level2", "{}");
        // marker is sent after level2, so once marker's record has arrived, level2's would have
        // arrived too had it been accepted.
        UnityHost.call(activity, "trackEvent", "marker", "{}");
        UnityHost.runLooper();
        record("track", "marker");
        String records = server.events().toString();
        assertFalse(records.contains("\"level2\"") || records.contains("bad_json"));
        assertFalse(logged("Firebase event level2 uploaded successfully."));

        // trackEvent's listener goes with the event to the plug-in chosen for it.
        final List<String> answers = new ArrayList<>();
        // A new plug-in instance is called directly, with null properties; the list is checked
        // without running the looper, so success must be reported before the call returns.
        ThinkingData plugin = new ThinkingData();
        plugin.init(activity, "thinkingdata", null);
        plugin.onTrackEventWithListener("quest_done", null, new SFRequestListener() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add(message);
            }
        });
        assertEquals(Arrays.asList("success"), answers);
    }
}
