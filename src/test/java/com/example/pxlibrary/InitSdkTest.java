package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config2.AppKeys;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String lastMessage() {
        List<String> messages = UnityHost.messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void initFailsOfflineAndOnAServerErrorThenARetrySucceeds() throws Exception {
        GameActivity activity = UnityHost.launch();
        UnityHost.runLooper();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertTrue(lastMessage(), lastMessage().startsWith("SofishAccountSDK.InitCallBack 2|-3|"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppKeys keys = SdkSession.getInstance().getLocalStorage();
        Field appId = AppKeys.class.getDeclaredField("appId");
        appId.setAccessible(true);
        appId.set(keys, "99999");
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertTrue(lastMessage(), lastMessage().startsWith("SofishAccountSDK.InitCallBack 2|1001|"));

        appId.set(keys, "10001");
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertEquals("SofishAccountSDK.InitCallBack 1", lastMessage());
        assertTrue(SdkSession.getInstance().isLoginEnabled());
    }
}
