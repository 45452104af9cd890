/*
 * Picks the server domain set for the SDK and then the live host within it. setDomainListener (or
 * ensureLoaded with no listener) runs on the platform executor. It first hands any Base64-encoded
 * JSON config cached in prefs to the listener. It then reads the app-key JSON, whose keys are
 * domain names and whose values are URLs, and requests each URL's domain list at once. The first
 * reply that carries domains is stored in SdkSession, passed to the listener, cached and reported.
 * startRouting later probes every API URL in that session config, and the first that answers
 * becomes the current domain. Static volatile counters are reset at the start of each round, and
 * synchronized handlers process the callbacks one at a time.
 */
package com.sf.sdk.domain;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.DomainRouter;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.listener.DomainConsumer;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.util.Base64Utils;
import com.sf.sdk.util.NetworkUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.util.PrefsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DomainManager {

    /**
     * Replaced on every setDomainListener call, including the null passed by ensureLoaded; read by
     * the background task and by applyConfig.
     */
    private static volatile DomainConsumer domainListener;

    /**
     * Set by fetchConfig and cleared only when a config is applied or the last attempt has failed;
     * while set, setDomainListener stores the listener but starts no new load.
     */
    private static volatile boolean configLoading;
    private static volatile long startTimeMs;
    private static volatile boolean configApplied;
    /**
     * configAttempts counts callbacks received and configTotal counts the keys requested; when
     * they are equal, the current callback is the last one.
     */
    private static volatile int configAttempts;
    private static volatile int configTotal;

    /**
     * The same winner-and-count pattern as the config fields, used for the route probes in
     * startRouting.
     */
    private static volatile boolean routeChosen;
    private static volatile int completedCount;
    private static volatile int totalRoutes;

    public static void ensureLoaded() {
        if (!configLoading && !configApplied) {
            // Passing null also clears any listener set earlier, so a load started here reports
            // only to SdkSession and the cache.
            setDomainListener(null);
        }
    }

    public static void setDomainListener(DomainConsumer domainListener) {
        DomainManager.domainListener = domainListener;
        // The listener is stored before this check, so a load already in flight still delivers its
        // result to the new listener.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        if (configLoading) {
            return;
        }
        SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DomainConfig cachedConfig = loadCachedConfig();
                    // The cached config is served first for a fast start, then a fresh fetch runs,
                    // and its winner may call the listener a second time.
                    if (cachedConfig != null && cachedConfig.hasDomains() && DomainManager.domainListener != null) {
                        SdkSession.getInstance().setDomainConfig(cachedConfig);
                        DomainManager.domainListener.accept(cachedConfig);
                    }
                    fetchConfig();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private static DomainConfig loadCachedConfig() {
        try {
            // Same key that cacheConfig writes; a missing or empty entry, an empty decode or
            // unparsable JSON all give null.
            String cached = PrefsUtils.getString("sf.domain.config");
            if (TextUtils.isEmpty(cached)) {
                return null;
            }
            String decoded = Base64Utils.decodeToString(cached);
            if (TextUtils.isEmpty(decoded)) {
                return null;
            }
            return new DomainConfig(new JSONObject(decoded));
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void fetchConfig() throws JSONException {
        String configString = SdkSession.getInstance().getAppKeys().getDomainConfig();
        // For example {"a":"u1","b":"u2"} sets configTotal to 2 and starts two domain-list
        // requests.
        JSONObject configObj = new JSONObject(configString);
        configAttempts = 0;
        configTotal = configObj.length();
        configApplied = false;
        configLoading = true;
        startTimeMs = SystemClock.elapsedRealtime();
        Iterator<String> iter = configObj.keys();
        // The configApplied test stops the loop early only when a callback has already applied a
        // config before the loop finishes.
        while (iter.hasNext() && !configApplied) {
            String domainName = iter.next();
            fetchRoutes(new DomainConfig(domainName, configObj.getString(domainName)));
        }
    }

    private static void fetchRoutes(final DomainConfig config) {
        DomainRouter.requestDomains(config.getUrl(), new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map domains) {
                config.setDomains(domains);
                applyConfig(config);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Failures still go through applyConfig so that every request counts toward
                // configTotal.
                applyConfig(config);
            }
        });
    }

    private static synchronized void applyConfig(DomainConfig config) {
        // Counted before the configApplied check. With three keys where the second succeeds, the
        // later callbacks only raise the count. If all three fail, the third sees 3 == 3 and
        // reports the failure with its own id and URL.
        configAttempts++;
        if (configApplied) {
            return;
        }
        if (config != null && config.hasDomains()) {
            SdkSession.getInstance().setDomainConfig(config);
            configApplied = true;
            configLoading = false;
            if (domainListener != null) {
                domainListener.accept(config);
            }
            // Cached so that the next setDomainListener call can serve this config before it
            // fetches again.
            cacheConfig(config);
            reportConfigResult(config.getId(), config.getUrl(), true);
        } else if (config != null && configAttempts == configTotal) {
            // The last of configTotal callbacks, and no callback (this one included) applied a
            // config. The load is over then, so a later listener can start another.
            configLoading = false;
            reportConfigResult(config.getId(), config.getUrl(), false);
        }
    }

    private static void cacheConfig(DomainConfig config) {
        try {
            PrefsUtils.putString("sf.domain.config", Base64Utils.encodeUtf8(config.toJson().toString()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private static void reportConfigResult(String id, String url, boolean success) {
        long cost = SystemClock.elapsedRealtime() - startTimeMs;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("success", success);
        // Elapsed time since fetchConfig started, sent as text such as "420ms".
        params.put("cost_ms", cost + "ms");
        if (success) {
            params.put("domain_id", id);
            params.put("http_url", url);
            AnalyticsManager.getInstance().trackEventDefault("domain_config", params, null);
        } else {
            AnalyticsManager.getInstance().trackEventDefault("domain_config_failed", params, null);
        }
    }

    public static boolean isConfigApplied() {
        return configApplied;
    }

    public static void startRouting() {
        // Uses the config set by applyConfig or by the cached path; with no config or no domains,
        // no probe is started.
        DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
        if (domainConfig != null && domainConfig.hasDomains()) {
            Map<String, ServerUrls> domains = domainConfig.getDomains();
            completedCount = 0;
            totalRoutes = domains.size();
            routeChosen = false;
            for (Map.Entry<String, ServerUrls> entry : domains.entrySet()) {
                routeDomain(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void routeDomain(final String domainId, final ServerUrls urls) {
        DomainRouter.checkRoute(urls.getApiUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                onRouteResult(domainId, urls, true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                onRouteResult(domainId, urls, false);
            }
        });
    }

    // The first reachable domain becomes the active host.
    private static synchronized void onRouteResult(String domainId, ServerUrls urls, boolean success) {
        // Counted before the routeChosen check, so completedCount still reaches totalRoutes after a
        // winner has been chosen.
        completedCount++;
        if (routeChosen) {
            return;
        }
        if (success) {
            routeChosen = true;
            DomainConfig domainConfig = SdkSession.getInstance().getDomainConfig();
            if (domainConfig != null) {
                domainConfig.setCurrentId(domainId);
            }
            SdkSession.getInstance().setCurrentDomain(urls);
            reportRouteResult(domainId, urls.getApiUrl(), true);
        } else if (completedCount == totalRoutes) {
            // Fires on the last probe to finish when none succeeded, using that probe's domain and URL.
            reportRouteResult(domainId, urls.getApiUrl(), false);
        }
    }

    private static void reportRouteResult(String domainId, final String httpUrl, boolean success) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("success", success);
        if (success) {
            params.put("domain_id", domainId);
            params.put("http_url", httpUrl);
            AnalyticsManager.getInstance().trackEventDefault("domain_route", params, null);
            // The host ping runs on the executor, so the callback thread returns once the event is
            // tracked.
            SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingUrlHost(httpUrl);
                }
            });
        } else {
            AnalyticsManager.getInstance().trackEventDefault("domain_route_failed", params, null);
        }
    }
}
