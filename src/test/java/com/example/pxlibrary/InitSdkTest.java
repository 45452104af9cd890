/*
 * Runs InitSDK three times on one GameActivity and reads the InitCallBack message each time. With
 * no active network, it fails with code -3. With the network restored but an app id the server
 * rejects, it fails with 1001. With the app id restored, it succeeds and login is enabled. The
 * network info and the session's AppKeys are changed between calls and restored before the last.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitSdkTest extends ServerJobsTest {

    @Test
    public void initFailsOfflineAndOnAServerErrorThenARetrySucceeds() throws Exception {
        GameActivity activity = UnityHost.launch();
        UnityHost.runLooper();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Saved so the same network can be restored after the offline call.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes InitSDK fail before reaching the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertTrue(lastMessage(), lastMessage().startsWith("SofishAccountSDK.InitCallBack 2|-3|"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppKeys keys = SdkSession.getInstance().getAppKeys();
        // appId is set by reflection on the session's own AppKeys object, so the next InitSDK call
        // sends the changed id.
        Field appId = AppKeys.class.getDeclaredField("appId");
        appId.setAccessible(true);
        appId.set(keys, "99999");
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertTrue(lastMessage(), lastMessage().startsWith("SofishAccountSDK.InitCallBack 2|1001|"));

        // Restoring the accepted id lets the third call succeed, which shows that a failed init
        // can be retried.
        appId.set(keys, "10001");
        UnityHost.call(activity, "InitSDK");
        UnityHost.runLooper();
        assertEquals("SofishAccountSDK.InitCallBack 1", lastMessage());
        assertTrue(SdkSession.getInstance().isLoginEnabled());
    }
}
