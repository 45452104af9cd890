/*
 * Exercises the user center opened from GameActivity. Before InitSDK the call only shows a toast.
 * After a visitor login, the page shows two tabs that switch the pager. Its link, switch and
 * cancel actions each lead to their own page or dialog, and the result of a switch decides whether
 * the center closes. The second test recreates the page and checks that a listener added to the
 * new instance's lifecycle dispatcher hears pause, resume and destroy. Each page is built from the
 * intent its opener queued, because Robolectric records started activities instead of launching
 * them.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.dialog.ConfirmDialog;
import com.sf.sdk.lifecycle.ActivityPluginBase;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user center, opened from GameActivity as a game's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest extends ServerJobsTest {

    @Test
    public void userCenterNeedsInitThenOffersTheAccountActions() throws Exception {
        GameActivity game = UnityHost.launch();
        // Before InitSDK the call shows a toast and starts no activity.
        UnityHost.call(game, "UserCenter");
        UnityHost.runLooper();
        assertEquals("The SDK is not initialized.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        UnityHost.call(game, "InitSDK");
        UnityHost.runLooper();
        UnityHost.call(game, "Login");
        UnityHost.runLooper();
        // Login opens LoginPage, and clicking its visitor button followed by a looper run sets the
        // current user.
        LoginPage login = Robolectric.buildActivity(LoginPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.sf_login_with_visitor).performClick();
        UnityHost.runLooper();
        assertNotNull(SdkPlatform.getInstance().getCurrentUser());

        UnityHost.call(game, "UserCenter");
        UserCenterPage page = Robolectric.buildActivity(UserCenterPage.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Tab 0 is Contact us and starts selected; clicking tab 1 moves the pager to item 1 and
        // moves the selection with it.
        ViewGroup tabs = page.findViewById(R.id.sf_user_page_indicator);
        ViewPager pager = page.findViewById(R.id.sf_user_view_pager);
        assertEquals("Contact us", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Account", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());

        // Link and switch start their pages from the user center itself, so their intents are read
        // from the page's shadow, not the game's.
        page.findViewById(R.id.sf_user_link_account).performClick();
        assertEquals(LinkPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.sf_user_switch_account).performClick();
        UnityHost.runLooper();
        // The switch intent is kept so that results for it can be delivered back to the page
        // below.
        Intent switchPage = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), switchPage.getComponent().getClassName());
        // Cancelling the account first asks for confirmation in a ConfirmDialog.
        page.findViewById(R.id.sf_user_cancel_account).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A cancelled switch leaves the center open; a completed one closes it.
        shadowOf(page).receiveResult(switchPage, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
        shadowOf(page).receiveResult(switchPage, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void recreatedCenterStillHearsItsLifecycle() {
        // setup() runs create, start and resume; recreate() replaces the activity, so get()
        // afterwards returns the new instance, and that instance's dispatcher gets the listener.
        ActivityController<UserCenterPage> center = Robolectric.buildActivity(UserCenterPage.class).setup();
        center.recreate();
        final List<String> heard = new ArrayList<>();
        center.get().getLifecycleDispatcher().addListener(new ActivityPluginBase() {
            @Override
            public void onLifecyclePause() {
                heard.add("pause");
            }

            @Override
            public void onLifecycleResume() {
                heard.add("resume");
            }

            @Override
            public void onDestroy() {
                heard.add("destroy");
            }
        });
        // The listener overrides no stop callback, so stop adds nothing to the list; the other
        // events must arrive in exactly the order shown.
        center.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), heard);
    }
}
