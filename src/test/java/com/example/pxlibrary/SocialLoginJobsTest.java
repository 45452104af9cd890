package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sf.sdk.app.SdkSession;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google and Facebook sign-in from GameActivity: their libraries run up to the sign-in page their
 * services own, and the test hands back that page's result as the library would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobsTest extends ServerJobsTest {

    @Test
    public void googleSignInBecomesTheSdkUser() throws Exception {
        GameActivity game = startGame();
        // The stand-in's config names no Google web client, which the sign-in options need.
        Field clientId = SdkSession.getInstance().getConfig().getClass().getDeclaredField("googleWebClientId");
        clientId.setAccessible(true);
        clientId.set(SdkSession.getInstance().getConfig(), "local-client.apps.googleusercontent.com");
        UnityHost.call(game, "SwitchAccount", "Google");
        UnityHost.runLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-42\",\"email\":\"player@example.com\","
                + "\"displayName\":\"Player\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}");
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        UnityHost.runLooper();
        assertTrue(lastMessage(), lastMessage().matches("SofishAccountSDK.LoginCallBack [^|]+\\|100001"));
    }

    @Test
    public void facebookCanceledSignInFailsTheLogin() throws Exception {
        // Android starts the library's init provider with the process; Robolectric only on demand.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        GameActivity game = startGame();
        UnityHost.call(game, "SwitchAccount", "Facebook");
        UnityHost.runLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        UnityHost.runLooper();
        assertEquals("SofishAccountSDK.LoginCallBack 2|1018|Login canceled.", lastMessage());
    }
}
