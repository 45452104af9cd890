/*
 * Checks that DeviceUtils makes the device id once and keeps it in the prefs, and that the
 * advertising-id fetch returns when Play services are not there.
 */
package com.sf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.sdk.app.AppBootstrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        // AppBootstrap.init registers the application before each test, ahead of any DeviceUtils
        // or PrefsUtils call.
        AppBootstrap.init(app);
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKeptInThePrefs() {
        String id = DeviceUtils.getDeviceId();
        // 36 characters is the length of a hyphenated UUID string; the second call and the
        // sf.device.id pref must both give the same value.
        assertEquals(36, id.length());
        assertEquals(id, DeviceUtils.getDeviceId());
        assertEquals(id, PrefsUtils.getString("sf.device.id"));
    }

    @Test
    public void withoutPlayServicesTheAdvertisingIdStaysEmptyAndTheFetchReturns() {
        long start = System.nanoTime();
        DeviceUtils.fetchAdvertisingId(app);
        // The fetch must return within ten seconds, and the advertising id stays the empty string.
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
        assertEquals("", DeviceUtils.getAdvertisingId());
    }
}
