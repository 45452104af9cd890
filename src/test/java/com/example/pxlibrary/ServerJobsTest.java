package com.example.pxlibrary;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * Base of the job tests that need the server stand-in (which also takes the ThinkingData records):
 * a started game, the last message Unity got, and reads of the records and the SDK's log.
 */
public abstract class ServerJobsTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static GameActivity startGame() throws Exception {
        GameActivity activity = UnityHost.launch();
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        return activity;
    }

    protected static String lastMessage() {
        List<String> messages = UnityHost.messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The first record of this type (and event name, when given), waiting up to 5 s; else null. */
    protected static JSONObject record(String type, String eventName) throws Exception {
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

    protected static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFSDK")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
