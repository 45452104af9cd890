/*
 * Exercises deep links, Facebook friend invites and queries, and the profile lookup through the
 * SdkPlatform singleton. The tests run in name order because later ones depend on the SDK state
 * that earlier ones leave behind. GraphStandIn captures each GraphRequest instead of sending it,
 * so a test can feed a GraphResponse into the request's own callback. Pages started for a result
 * are answered through answer, which also runs the Unity host's looper so queued callbacks reach
 * the listener. The listener records one outcome string per call and keeps the last success
 * payload in resultObject, which tests read through field.
 */
package com.sf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.pxlibrary.GameActivity;
import com.example.pxlibrary.ServerJobsTest;
import com.example.pxlibrary.UnityHost;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.data.SFGameContent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Deep links, Facebook friends and the platform profile, in a game's order: before init, the
 * first init, then after a login. Facebook's and Google's pages are answered as they answer;
 * Facebook's Graph API keeps the request for the test to answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialJobsTest.GraphStandIn.class, instrumentedPackages = "com.facebook.GraphRequest")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest extends ServerJobsTest {

    /**
     * Shadows GraphRequest; the class is named in instrumentedPackages so that Robolectric applies
     * this shadow.
     */
    @Implements(GraphRequest.class)
    public static class GraphStandIn {
        /**
         * Static so the test can reach it after SdkPlatform has built the request; each
         * executeAsync overwrites it with the latest request.
         */
        static GraphRequest sent;
        @RealObject
        private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            sent = request;
            return null;
        }
    }

    private final List<String> results = new ArrayList<>();
    /**
     * Records "success" or "code message" per call and keeps the payload of the latest success for
     * the reflection checks.
     */
    private final SFRequestResultListener<Object> listener = new SFRequestResultListener<Object>() {
        @Override
        public void onSuccess(Object result) {
            results.add("success");
            resultObject = result;
        }

        @Override
        public void onFailed(int code, String message) {
            results.add(code + " " + message);
        }
    };
    /**
     * Payload of the most recent onSuccess; each later success replaces it.
     */
    private Object resultObject;

    @Before
    public void startFacebook() {
        // Android grants INTERNET at install and creates the manifest's providers at start;
        // Robolectric does neither by itself.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Answers the page the game started last, as that page answers. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent, so successive calls answer pages in
        // the order they started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        UnityHost.runLooper();
    }

    @Test
    public void a_beforeInitFriendsFail() {
        // launch without InitSDK leaves the SDK uninitialized, so both friend calls fail at once
        // with the same message.
        GameActivity game = UnityHost.launch();
        SdkPlatform.getInstance().inviteFacebookFriends(game, new SFGameContent(), listener);
        SdkPlatform.getInstance().queryFacebookFriends(listener);
        assertEquals(Arrays.asList("1 The SDK is not initialized.", "1 The SDK is not initialized."), results);
    }

    @Test
    public void b_launchDeepLinkReachesTheListenerAfterInit() throws Exception {
        List<Object> links = new ArrayList<>();
        // The listener is registered before the activity is built, so the launch intent's link can
        // reach it once init runs.
        SdkPlatform.getInstance().setDeepLinkListener((SFResultListener<Object>) links::add);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("idlerpg://open/gift/42"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        // Calls InitSDK through the Unity bridge; the link reaches the list only after the looper
        // runs.
        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        assertEquals(Collections.singletonList(Uri.parse("idlerpg://open/gift/42")), links);

        // A Uri without a path is no deep link.
        launch.setData(Uri.parse("idlerpg://open"));
        UnityHost.call(Robolectric.buildActivity(GameActivity.class, launch).setup().get(), "InitSDK");
        UnityHost.runLooper();
        assertEquals(1, links.size());
    }

    @Test
    public void c_afterLoginFriendsGoToFacebook() throws Exception {
        GameActivity game = startGame();
        // Answered at once with "1 Please log in first.", the first of the four outcomes asserted
        // further down.
        SdkPlatform.getInstance().queryFacebookFriends(listener);
        // Logs in as a visitor through the Unity bridge before the invite.
        UnityHost.call(game, "SwitchAccount", "Visitor");
        UnityHost.runLooper();

        SFGameContent content = new SFGameContent();
        content.setTitle("Join");
        content.setMessage("Come and play");
        content.setFilters("app_non_users");
        SdkPlatform.getInstance().inviteFacebookFriends(game, content, listener);
        // peek leaves the dialog intent queued, so answer can take it later.
        Intent dialog = shadowOf(game).peekNextStartedActivityForResult().intent;
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params");
        assertEquals(Arrays.asList("Join", "Come and play", "app_non_users"),
                Arrays.asList(params.getString("title"), params.getString("message"), params.getString("filters")));
        // Builds the result bundle the request dialog returns: a request id, and recipients under
        // indexed keys such as to[0], with one recipient here.
        Bundle sent = new Bundle();
        sent.putString("request", "req-1");
        sent.putString("to[0]", "f-7");
        answer(game, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, sent, null));
        // The success payload carries the request id and the recipient list parsed from that
        // bundle.
        assertEquals("req-1", field(resultObject, "requestId"));
        assertEquals(Collections.singletonList("f-7"), field(resultObject, "requestRecipients"));

        // The friends list needs the player's Facebook token.
        SdkPlatform.getInstance().queryFacebookFriends(listener);
        // Token for user fb-42 with the remaining constructor arguments null; once this token is
        // current, the next query reaches the Graph API.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890", "fb-42",
                null, null, null, null, null, null, null));
        SdkPlatform.getInstance().queryFacebookFriends(listener);
        // The request that the second query handed to executeAsync, captured by the shadow.
        GraphRequest request = GraphStandIn.sent;
        assertEquals("me/friends", request.getGraphPath());
        // The data array holds one friend object and a bare number 3. The assertions below show
        // that only the object becomes an entry, and that its pictureSize stays null even though
        // the picture has a width.
        request.getCallback().onCompleted(new GraphResponse(request, null, "", new JSONObject(
                "{data:[{id:'f-7', name:'Ann', picture:{data:{url:'http://localhost/ann.png', width:50}}}, 3]}")));
        UnityHost.runLooper();
        // In order: the query before login, the invite, the query without a token, and the
        // answered Graph query.
        assertEquals(Arrays.asList("1 Please log in first.", "success", "1 null", "success"), results);
        Object friend = ((List<?>) resultObject).get(0);
        assertEquals(Arrays.asList("f-7", "Ann", "http://localhost/ann.png", null),
                Arrays.asList(field(friend, "id"), field(friend, "name"), field(friend, "picture"), field(friend, "pictureSize")));
        assertEquals(1, ((List<?>) resultObject).size());
    }

    @Test
    public void d_profileOfAGoogleUserComesFromGoogle() throws Exception {
        GameActivity game = startGame();
        // A config that enables login, social login types 1 to 4 and a Google web client id, set
        // on the session before the Google login starts.
        AppConfig config = new AppConfig();
        config.parseJson(new JSONObject("{loginMode:1, loginState:1, emailLoginState:1, socialLoginState:1,"
                + " socialLoginTypes:'1,2,3,4', payState:1, googleWebClientId:'web-client'}"));
        SdkSession.getInstance().setConfig(config);
        // A signed-in Google account built from JSON, with expirationTime one hour from now in
        // epoch seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{id:'g-7', tokenId:'id-token', email:'ann@example.com',"
                + " displayName:'Ann', photoUrl:'http://localhost/ann.png', obfuscatedIdentifier:'g-7',"
                + " expirationTime:'" + (System.currentTimeMillis() / 1000 + 3600) + "', grantedScopes:[]}");
        // The same result intent answers both Google pages: the one SwitchAccount starts and the
        // one queryProfile starts.
        Intent signedIn = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);

        UnityHost.call(game, "SwitchAccount", "Google");
        answer(game, Activity.RESULT_OK, signedIn);
        SdkPlatform.getInstance().queryProfile(game, listener);
        // queryProfile opens its own Google page, which must be answered before the listener gets
        // the profile.
        answer(game, Activity.RESULT_OK, signedIn);

        assertEquals(Collections.singletonList("success"), results);
        // The profile's fields come from the Google account, and its accountType is 3.
        assertEquals(Arrays.asList(3, "g-7", "Ann", "ann@example.com", "http://localhost/ann.png"),
                Arrays.asList(field(resultObject, "accountType"), field(resultObject, "accountId"),
                        field(resultObject, "name"), field(resultObject, "email"), field(resultObject, "picture")));
    }
}
