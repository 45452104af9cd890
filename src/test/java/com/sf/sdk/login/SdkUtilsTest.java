/*
 * Checks three SdkUtils helpers: which role event types are valid, how a support URL gains the
 * user and a signature, and how a parameter map becomes a Bundle.
 */
package com.sf.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * The valid types are 1 to 4 inclusive; 0, 5 and a boxed null are each rejected.
     */
    @Test
    public void onlyTheFourRoleEventTypesAreValid() {
        assertTrue(SdkUtils.isValidRoleDataType(1));
        assertTrue(SdkUtils.isValidRoleDataType(4));
        assertFalse(SdkUtils.isValidRoleDataType(0));
        assertFalse(SdkUtils.isValidRoleDataType(5));
        assertFalse(SdkUtils.isValidRoleDataType(null));
    }

    @Test
    public void theSupportUrlCarriesTheUserAndASignatureWithTheAppKey() {
        // The signature needs the app id and key from the session's init params, so these are set
        // before the URL is built.
        SdkSession.getInstance().setInitParams(new SFInitParams.Builder()
                .setAppID("10001").setAppKey("local-app-key").build());
        SFUser user = new SFUser("42", "player", "player@example.com", "token", 0);

        // The lang parameter already in the URL survives, and uid and username are added beside
        // it.
        Uri url = Uri.parse(SdkUtils.buildSignedUrl("http://localhost:18090/support?lang=en", user));
        assertEquals("en", url.getQueryParameter("lang"));
        assertEquals("42", url.getQueryParameter("uid"));
        assertEquals("player", url.getQueryParameter("username"));
        // The helper stamps the time itself, so the test reads it back from the URL. It then
        // recomputes the sign as the MD5 of app id, uid, time and app key joined in that order,
        // for example 10001 + 42 + time + local-app-key.
        String time = url.getQueryParameter("time");
        assertEquals(Md5Utils.md5("10001" + "42" + time + "local-app-key"), url.getQueryParameter("sign"));
    }

    @Test
    public void bundlesKeepNumbersAsNumbersAndTheRestAsText() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("price", 0.99);
        params.put("success", true);
        params.put("none", null);
        // The Integer 3 comes back as a long and the double stays a double. The boolean is stored
        // as the text true, and a null value leaves no key at all.
        Bundle bundle = SdkUtils.toBundle(params);
        assertEquals(3L, bundle.getLong("level"));
        assertEquals(0.99, bundle.getDouble("price"), 0);
        assertEquals("true", bundle.getString("success"));
        assertFalse(bundle.containsKey("none"));
    }
}
