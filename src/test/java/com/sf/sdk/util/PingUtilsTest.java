/*
 * Checks that pinging a closed port, an unknown host or a string that is not a URL returns instead
 * of hanging.
 */
package com.sf.sdk.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.sdk.app.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PingUtilsTest {

    @Test
    public void pingsOfUnreachableHostsEndWithinTheTimeOuts() {
        AppBootstrap.init((Application) RuntimeEnvironment.getApplication());
        long start = System.nanoTime();
        // A closed port here, an unknown host, and a URL without a host.
        PingUtils.pingUrlHost("http://localhost:1/api");
        PingUtils.pingUrlHost("https://no-such-host.invalid/api");
        PingUtils.pingUrlHost("not a url");
        // All three pings together must finish within ten seconds, so none of them may wait long
        // on an unreachable host.
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }
}
