/*
 * Runs DomainManager against a local StandInServer on port 18090 with RequestManager in
 * synchronous mode. setUp registers a DomainConsumer, which starts loading the config the settings
 * name, and waits for the first accepted config, so every test begins with that config applied.
 * The tests then swap the settings' candidate list by reflection, probe domains for reachability,
 * and run init against the server. Accepted configs go into a thread-safe list because the
 * callback can add while the test thread polls its size.
 */
package com.sf.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sf.sdk.api.UserApi;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.config2.AppConfig;
import com.sf.sdk.config2.AppKeys;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.dispatch.RequestManager;
import com.sf.sdk.listener.DomainConsumer;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.SdkSettings;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.net.ApiClientTest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The domain config chain against the stand-in server on the settings' port (18090): the config
 * the settings name, the pick among several, and the route probe.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the game's would start its own domain load beside the test's.
@Config(application = Application.class)
public class DomainManagerTest {
    /**
     * Same port that setUp passes to StandInServer.start.
     */
    private static final String BASE = "http://localhost:18090";
    private StandInServer server;
    /**
     * CopyOnWriteArrayList lets the polling loop read the size safely while the listener adds
     * entries.
     */
    private final List<DomainConfig> accepted = new CopyOnWriteArrayList<>();
    private final DomainConsumer<DomainConfig> listener = new DomainConsumer<DomainConfig>() {
        @Override
        public void accept(DomainConfig config) {
            accepted.add(config);
        }
    };

    @Before
    public void setUp() throws Exception {
        ApiClientTest.setApplication();
        server = StandInServer.start(18090);
        // Set before setDomainListener starts the domain load.
        RequestManager.getInstance().setAsync(false);
        // Loads the config the settings name, as SdkPlatform.init does.
        DomainManager.setDomainListener(listener);
        awaitAccepted(1);
        // Entering this empty block waits until the lock is free, so the test body never starts
        // while the config is still being cached.
        synchronized (DomainManager.class) {
            // applyConfig, which caches the config, holds this lock until it is done.
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 20 s and stops early once count configs have arrived; on timeout
     * it fails and reports the number seen.
     */
    private void awaitAccepted(int count) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (accepted.size() < count && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // Uses >= so that extra configs do not fail the wait; tests assert exact counts
        // themselves.
        assertTrue("domain configs accepted: " + accepted.size(), accepted.size() >= count);
    }

    @Test
    public void theSettingsConfigIsAppliedAndInitTurnsLoginAndPaymentOn() throws Exception {
        assertEquals("local", accepted.get(0).getId());
        assertTrue(DomainManager.isConfigApplied());
        // The active API URL is the local server the settings' config points to.
        assertEquals(BASE, SdkSession.getInstance().getCurrentDomain().getApiUrl());

        // App id and key must be in the session before initSdk sends its request.
        SdkSession.getInstance().setInitParams(new SFInitParams.Builder().setAppID("10001")
                .setAppKey("local-app-key").build());
        final AppConfig[] config = new AppConfig[1];
        // With async off, the callback has filled config[0] by the time it is read below; a
        // failure throws in the test thread.
        UserApi.initSdk(new SdkSettings(), new ResultCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig result) {
                config[0] = result;
            }

            @Override
            public void onFailed(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        SdkSession.getInstance().setConfig(config[0]);
        assertTrue(SdkSession.getInstance().isLoginEnabled());
        assertTrue(SdkSession.getInstance().isEmailLoginEnabled());
        assertTrue(SdkSession.getInstance().isVisitorLoginAllowed());
        assertTrue(SdkSession.getInstance().isPayEnabled());
    }

    @Test
    public void theFirstCandidateWithDomainsWinsAfterTheCachedOne() throws Exception {
        // AppKeys holds the candidate configs as a JSON string of id to URL. It is replaced here
        // and restored in finally, so later tests see the original.
        Field field = AppKeys.class.getDeclaredField("domainConfig");
        field.setAccessible(true);
        AppKeys keys = SdkSession.getInstance().getAppKeys();
        Object settings = field.get(keys);
        // "none" points at a path with no domain list, while "second" and "third" share the same
        // list; "second" comes first among those with domains.
        field.set(keys, new JSONObject().put("none", BASE + "/missing").put("second", BASE + "/domains")
                .put("third", BASE + "/domains").toString());
        try {
            DomainManager.setDomainListener(listener);
            // setUp's config is the first; the cached config and the network pick bring the count
            // to three.
            awaitAccepted(3);
            // The cached config comes first, then the network's pick.
            assertEquals("local", accepted.get(1).getId());
            assertEquals("second", accepted.get(2).getId());
            // Exactly three: "third" is never accepted once "second" has been picked.
            assertEquals(3, accepted.size());
        } finally {
            field.set(keys, settings);
        }
    }

    @Test
    public void routingMakesTheFirstReachableDomainTheActiveHost() throws Exception {
        // Starts a server on a free port and stops it at once, leaving a URL that nothing answers.
        StandInServer gone = StandInServer.start(0);
        String deadUrl = "http://localhost:" + gone.getPort();
        gone.stop();
        Map<String, ServerUrls> domains = new LinkedHashMap<>();
        domains.put("down", new ServerUrls(new JSONObject().put("apiUrl", deadUrl).put("customerUrl", deadUrl)));
        domains.put("up", new ServerUrls(new JSONObject().put("apiUrl", BASE).put("customerUrl", BASE)));
        DomainConfig config = new DomainConfig("probe", BASE + "/domains");
        config.setDomains(domains);
        SdkSession.getInstance().setDomainConfig(config);
        // Before routing, the first entry, the unreachable one, is the current domain.
        assertEquals(deadUrl, SdkSession.getInstance().getCurrentDomain().getApiUrl());

        // Probing finishes before startRouting returns, since the assertions follow with no wait.
        DomainManager.startRouting();
        assertEquals(BASE, SdkSession.getInstance().getCurrentDomain().getApiUrl());
        // The reachable domain is recorded both in the session and on the config object.
        assertEquals(BASE, config.getCurrentDomain().getApiUrl());
    }

    @Test
    public void aRequestManagerThatNeverWentAsyncShutsDown() throws Exception {
        // A fresh instance rather than the singleton, so shutting it down leaves the shared
        // manager working; the test passes if shutdown throws nothing.
        Constructor<RequestManager> constructor = RequestManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        RequestManager manager = constructor.newInstance();
        manager.setAsync(false);
        manager.shutdown();
    }
}
