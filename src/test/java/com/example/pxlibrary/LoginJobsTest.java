package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sf.sdk.core.R;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.store.AccountStore;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Login from GameActivity as a game's script calls it: the login page, a guest login, and the auto
 * login of the stored user at the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerJobsTest {

    static <T extends Activity> T open(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(page, intent).setup().get();
        UnityHost.runLooper();
        return opened;
    }

    /** A new launch of the game: GameActivity, InitSDK, then the script's call. */
    static GameActivity launch(String call, String... args) throws Exception {
        GameActivity game = startGame();
        UnityHost.call(game, call, args);
        UnityHost.runLooper();
        return game;
    }

    @Test
    public void guestLoginThenAutoLoginAtTheNextLaunch() throws Exception {
        GameActivity game = launch("Login");
        LoginPage page = open(game, LoginPage.class);
        page.findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();
        String login = lastMessage();
        assertTrue(login, login.matches("SofishAccountSDK.LoginCallBack [^|]+\\|100001"));
        // A guest is offered to link the account before the page closes.
        open(page, LinkPage.class);
        assertTrue(page.isFinishing());

        // /user/autoLogin keeps the token that a new platform login would replace.
        game = launch("Login");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(login, lastMessage());
    }

    @Test
    public void refusedAutoLoginOpensTheLoginPage() throws Exception {
        SFUser stale = new SFUser();
        stale.setUid("100001");
        stale.setName("u100001");
        stale.setToken("expired");
        stale.setAccountType(1);
        AccountStore.saveLoginUser(stale);
        GameActivity game = launch("Login");
        open(game, LoginPage.class);
    }
}
