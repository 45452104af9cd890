/*
 * Calls SdkHelper.checkPrivacy on a bare Activity, after giving the session an AppConfig parsed
 * from JSON. protocolState turns the privacy dialog on, and the sf.agreement preference records
 * that the device has agreed. A config versionCode above the installed 2 brings up the update
 * dialog, and forceUpdate removes its cancel button. Test a closes its update dialog, which test b
 * needs before its own can show.
 */
package com.sf.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks init ends with: the privacy dialog when the config asks for it and the device has not
 * agreed, then the update dialog when the installed versionCode (2, from the manifest) is lower
 * than the config's. The update dialog shows once per process until closed, hence the order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrivacyUpdateDialogTest {

    /**
     * Only protocolState, versionCode and forceUpdate vary between calls. The empty
     * privacyProtocolUrl hides that link in the dialog, and org.json accepts the unquoted keys and
     * single-quoted strings.
     */
    private static Activity checkPrivacy(int protocolState, int versionCode, int forceUpdate) throws Exception {
        AppConfig config = new AppConfig();
        config.parseJson(new JSONObject("{loginState:1, emailLoginState:1, socialLoginState:1,"
                + " socialLoginTypes:'1', payState:1, protocolState:" + protocolState + ","
                + " userProtocolUrl:'http://localhost:18090/user', privacyProtocolUrl:'',"
                + " version:{versionCode:" + versionCode + ", versionName:'0.3',"
                + " url:'http://localhost:18090/app', forceUpdate:" + forceUpdate + "}}"));
        SdkSession.getInstance().setConfig(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkHelper.checkPrivacy(activity);
        return activity;
    }

    @Test
    public void a_agreeingIsStoredAndLeadsToTheUpdateDialog() throws Exception {
        // With protocolState 1 and versionCode 3 above the installed 2, and no forced update, the
        // privacy dialog comes first and the update dialog follows it.
        Activity activity = checkPrivacy(1, 3, 0);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The empty privacy URL leaves that link GONE, while the user link starts a page with the
        // config's URL in its url extra.
        assertEquals(View.GONE, privacy.findViewById(R.id.sf_protocol_privacy).getVisibility());
        privacy.findViewById(R.id.sf_protocol_user).performClick();
        assertEquals("http://localhost:18090/user", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        privacy.findViewById(R.id.sf_protocol_agree).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing closes the dialog, stores 1 under sf.agreement, and opens the update dialog at
        // once.
        assertEquals(1, PrefsUtils.getInt("sf.agreement", 0));

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("A new version (0.3) is available. Update now?",
                ((TextView) update.findViewById(R.id.sf_update_content)).getText().toString());
        update.findViewById(R.id.sf_update_confirm).performClick();
        // Confirm starts a view of the config's version url.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost:18090/app"), download.getData());
        // With no app for the link, a message is shown and the dialog stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        update.findViewById(R.id.sf_update_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The download link is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());
        update.findViewById(R.id.sf_update_cancel).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void b_agreedDeviceOnCurrentVersionSeesNothingAndAForcedUpdateCannotBeClosed() throws Exception {
        // The device has agreed and the config's versionCode 2 equals the installed one, so no
        // dialog is shown at all.
        PrefsUtils.putInt("sf.agreement", 1);
        checkPrivacy(1, 2, 0);
        assertNull(ShadowDialog.getLatestDialog());

        PrefsUtils.putInt("sf.agreement", 0);
        // protocolState 0 skips the privacy dialog even though sf.agreement is 0, and forceUpdate
        // 1 leaves the update dialog with no cancel button.
        checkPrivacy(0, 3, 1);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.GONE, update.findViewById(R.id.sf_update_cancel).getVisibility());
    }
}
