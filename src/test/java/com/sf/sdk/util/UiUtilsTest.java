/*
 * Checks UiUtils' lookup of resources by name, its toast helper and its posting to the main
 * thread, using Robolectric's shadow looper and toast records.
 */
package com.sf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sf.sdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namesResolveByTheTypeAfterThePrefix() {
        // A name is R., a resource type, a dot and the entry name; the type picks where the entry
        // is found, so both string and style resolve.
        assertEquals(R.string.sf_not_init, UiUtils.getResourceIdByName(context, "R.string.sf_not_init"));
        assertEquals(R.style.SFCommonDialog, UiUtils.getResourceIdByName(context, "R.style.SFCommonDialog"));
        assertEquals("The SDK is not initialized.", UiUtils.getStringByName(context, "R.string.sf_not_init"));
    }

    @Test
    public void unknownOrUnprefixedNamesGiveZeroAndEmptyText() {
        assertEquals(0, UiUtils.getResourceIdByName(context, "R.string.sf_no_such_text"));
        // Without the R. prefix the result is 0, the same as for a name that does not exist, and
        // text lookups give the empty string.
        assertEquals(0, UiUtils.getResourceIdByName(context, "sf_not_init"));
        assertEquals("", UiUtils.getStringByName(context, "R.string.sf_no_such_text"));
    }

    @Test
    public void showMessageLooksUpNamesAndShowsOtherTextAsItIs() {
        // A name in the R.string form is shown as the string's text, not as the name.
        UiUtils.showMessage(context, "R.string.sf_user_not_login");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        UiUtils.showMessage(context, "Wrong code (from the server)");
        // null and empty text show no toast, so only two toasts appear in this test.
        UiUtils.showMessage(context, null);
        UiUtils.showMessage(context, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong code (from the server)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void runOnUiThreadPostsEvenFromTheMainThread() {
        final boolean[] ran = {false};
        // The runnable is queued even when called on the main thread and runs only when the looper
        // idles, as the two checks around the idle show.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
