package com.sf.sdk.util;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.log.LogManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Measures whether a host answers and how fast: a DNS lookup, then a TCP connect to the URL's
 * port. Both steps are bounded by a short time-out, so a closed network ends a ping within a few
 * seconds. It blocks, so callers run it on a worker thread.
 */
public abstract class PingUtils {

    private static final String GOOGLE_URL = "https://www.google.com";
    private static final int TIMEOUT_MS = 3000;

    /**
     * Checks that the internet at large is reachable and reports it as "network_ping" under the
     * given id, which the caller's own failure report carries too.
     */
    public static void pingGoogle(String pingId) {
        Map<String, Object> result = ping(GOOGLE_URL);
        result.put("ping_id", pingId);
        AnalyticsManager.getInstance().trackEventDefault("network_ping", result, null);
    }

    /**
     * Only logs the result.
     */
    public static void pingUrlHost(String url) {
        LogManager.info("SFSDK", "Ping " + url + ": " + ping(url));
    }

    private static Map<String, Object> ping(String url) {
        Map<String, Object> result = new HashMap<>();
        long start = SystemClock.elapsedRealtime();
        try {
            Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            int port = uri.getPort() != -1 ? uri.getPort() : ("http".equals(uri.getScheme()) ? 80 : 443);
            result.put("ping_host", host);
            // An empty host would resolve to this device itself.
            if (TextUtils.isEmpty(host)) {
                throw new UnknownHostException(url);
            }
            // InetAddress has no time-out of its own, so the lookup runs on a daemon thread that
            // is abandoned when it takes too long.
            FutureTask<InetAddress> lookup = new FutureTask<>(new Callable<InetAddress>() {
                @Override
                public InetAddress call() throws Exception {
                    return InetAddress.getByName(host);
                }
            });
            Thread thread = new Thread(lookup, "sf-ping-dns");
            thread.setDaemon(true);
            thread.start();
            InetAddress address = lookup.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            result.put("dns_duration", (SystemClock.elapsedRealtime() - start) + "ms");
            result.put("ping_ip", address.getHostAddress());

            long connectStart = SystemClock.elapsedRealtime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            }
            result.put("ping_duration", (SystemClock.elapsedRealtime() - connectStart) + "ms");
            result.put("success", true);
        } catch (Exception e) {
            result.put("success", false);
            result.put("ping_error", e.toString());
        }
        result.put("network_type", NetworkUtils.getNetworkType());
        return result;
    }
}
