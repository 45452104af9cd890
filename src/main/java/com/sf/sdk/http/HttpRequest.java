/*
 * Runs one HTTP call with retries and reports failures to analytics. execute builds the URL, opens
 * an HttpURLConnection, sets the SDK headers, writes a POST body, reads the response and logs both
 * directions. After an unknown-host failure, the next attempt connects to an IP from DnsCache
 * instead. Its finally block always calls finishAttempt, which counts any non-200 result as a
 * failure, records it, and calls execute again until maxRetries attempts have failed or the
 * request is cancelled. Fields such as results, retryCount and dnsFailed carry state between
 * attempts, so one instance serves one logical request.
 */
package com.sf.sdk.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.body.FormBody;
import com.sf.sdk.body.HttpBody;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.dispatch.ResponseCallback;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.domain.DomainManager;
import com.sf.sdk.log.LogManager;
import com.sf.sdk.login.SdkUtils;
import com.sf.sdk.net.HostHeaderVerifier;
import com.sf.sdk.net.HostSocketFactory;
import com.sf.sdk.url.UrlUtils;
import com.sf.sdk.util.DateUtils;
import com.sf.sdk.util.Md5Utils;
import com.sf.sdk.util.NetworkUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.util.UiUtils;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

abstract class HttpRequest {
    private static final String TAG = "SFSDK";
    private static final String EVENT_FAILURE = "http_failure";
    private static final String EVENT_DOMAIN_FAILED = "domain_failed";
    private static final String EVENT_DNS = "http_dns";
    private static final String EVENT_SWITCH = "http_switch";

    /**
     * Holds one entry per failed attempt, added by recordHttpResult. The list grows across retries
     * and is sent whole with each report.
     */
    private final List<Map<String, Object>> results;

    protected final String url;
    protected final HttpBody requestBody;

    /**
     * When set, buildUrl switches the URL from https to http. reportFallbacks reports it and
     * clears it on the next attempt.
     */
    private boolean useHttpFallback;
    /**
     * Set when an attempt fails with UnknownHostException, so the next attempt resolves the host
     * through DnsCache instead of the system resolver.
     */
    private boolean dnsFailed;
    private boolean silent;
    private boolean cancelled;
    private boolean uidTestRequest;

    /**
     * The number of failed attempts allowed before giving up. With 3, failures at counts 1 and 2
     * retry, and the third ends with onFailure.
     */
    private int maxRetries = 3; // 最大重试次数
    private int retryCount = 0; //重试次数
    private long startTime = 0L;
    private long elapsedTime = 0L;

    private final String lineSeparator;

    /**
     * Created on the first failure and then kept, so every report for this request carries the
     * same id as the background ping.
     */
    private String pingId = null;
    private String resolvedIp = null;
    /**
     * Holds the Date header of the last response. It is used to sync the server clock and is
     * stamped on the reports.
     */
    private String serverDate = null;

    public HttpRequest(String url, Map<String, String> paramMap) {
        this(url, new FormBody(paramMap));
    }

    public HttpRequest(String url, HttpBody requestBody) {
        this.url = url;
        this.requestBody = requestBody;
        this.results = new ArrayList<>();
        this.lineSeparator = System.getProperty("line.separator");
    }

    protected abstract String getMethod();

    protected abstract String getUrl();

    private String buildUrl() {
        String url = getUrl();
        if (!useHttpFallback || !url.startsWith("https")) {
            return url;
        }
        return url.replaceFirst("https", "http");
    }

    private void handleException(Exception ex) {
        // A cancelled request leaves dnsFailed untouched, so the cancellation does not trigger a
        // DNS fallback.
        if (cancelled) {
            return;
        }
        if (ex instanceof UnknownHostException) {
            dnsFailed = true;
        }
    }

    private String getContentType() {
        return requestBody == null ? "application/x-www-form-urlencoded" : requestBody.getContentType();
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private void initPingId() {
        // Runs once per request: later failures reuse the id and start no more pings.
        if (pingId == null) {
            pingId = Md5Utils.md5(UUID.randomUUID().toString());
            SdkPlatform.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingGoogle(pingId);
                }
            });
        }
    }

    /**
     * Captures the code, the response body or exception text, the duration and the clock values of
     * one failed attempt.
     */
    private void recordHttpResult(int code, String content) {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("http_code", code);
        error.put("http_result", content);
        error.put("http_duration", elapsedTime + "ms");
        error.put("failed_time", DateUtils.now());
        error.put("device_time", DateUtils.now(TimeZone.getDefault()));
        error.put("server_time", DateUtils.formatServerDate(serverDate));
        error.put("network_type", NetworkUtils.getNetworkType());
        results.add(error);
    }

    private void reportEvent(String event) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("http_url", url);
        params.put("http_result", results); // results
        params.put("ping_id", pingId); // pingId
        params.put("http_dns", resolvedIp); // dns
        params.put("device_time", DateUtils.now(TimeZone.getDefault()));
        params.put("server_time", DateUtils.formatServerDate(serverDate));

        AnalyticsManager.getInstance().trackEventDefault(event, params, null);
    }

    private void reportFailure() {
        Map<String, Object> params = new HashMap<String, Object>();
        // True when the request finally succeeded before the retries ran out, false when every
        // attempt failed. Example: one failure and then a 200 gives failed_count 1 and success
        // true, while three failures give 3 and false.
        params.put("success", retryCount < maxRetries);
        params.put("http_url", url);
        params.put("http_result", results); // results
        params.put("failed_count", retryCount); // retryCount
        params.put("ping_id", pingId); // pingId

        // Silent requests report under the domain event name instead of the general failure event.
        String event = silent ? EVENT_DOMAIN_FAILED : EVENT_FAILURE;
        AnalyticsManager.getInstance().trackEventDefault(event, params, null);
    }

    private void reportFallbacks() {
        // Each flag is reported once and then cleared, so the next attempt does not report it
        // again unless it is set anew.
        if (useHttpFallback) {
            reportEvent(EVENT_SWITCH);
            useHttpFallback = false;
        }
        if (dnsFailed) {
            reportEvent(EVENT_DNS);
            dnsFailed = false;
        }
    }

    public void execute(final ResponseCallback callback) {
        final String method = getMethod();
        String url = buildUrl();

        int responseCode = -1;
        String content = null;

        HttpURLConnection connection = null;
        final StringBuilder sb = new StringBuilder();

        try {
            boolean isPost = "POST".equalsIgnoreCase(method);
            // Per-attempt state is reset here because execute is re-entered on the same object for
            // every retry.
            elapsedTime = 0L;
            serverDate = null;
            responseCode = -1;
            content = null;

            startTime = SystemClock.elapsedRealtime();
            // Requests to the uid test path never start domain routing after they fail.
            uidTestRequest = this.url.contains("/test/uid");

            java.net.URL objURL = new java.net.URL(url);
            String remoteAddr = objURL.getHost();

            // The cached IP is used only right after a DNS failure; every other attempt clears it
            // and uses the host name.
            if (dnsFailed) {
                resolvedIp = DnsCache.getInstance().resolve(remoteAddr);
            } else {
                resolvedIp = null;
            }

            if (resolvedIp == null || resolvedIp.isEmpty()) {
                //使用默认域名，不需要改变Host
                connection = (HttpURLConnection) objURL.openConnection();
            } else {
                //已获取到IP，不需要再使用系统解析器
                url = url.replaceFirst(remoteAddr, resolvedIp);
                // The host in the URL is swapped for the IP, while the original host name stays in
                // remoteAddr for the Host header.
                objURL = new java.net.URL(url);
                connection = (HttpURLConnection) objURL.openConnection();
            }

            // HTTPS connections get a hostname verifier and a socket factory built from the
            // connection itself, which carries the Host header set below.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setHostnameVerifier(new HostHeaderVerifier(https));
                https.setSSLSocketFactory(new HostSocketFactory(https));
            }

            // Fallback events are sent before the connection is used, once for each attempt that
            // follows a fallback.
            reportFallbacks();

            connection.setDoInput(true);
            connection.setDoOutput(isPost);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            // Keeps the original host name even when the URL now targets an IP.
            connection.setRequestProperty("Host", remoteAddr);
            connection.setRequestProperty("appId", SdkSession.getInstance().getAppId());
            connection.setRequestProperty("appVersion", SdkUtils.getAppVersion());
            connection.setRequestProperty("sdkVersion", SdkUtils.getSdkVersion());
            connection.setRequestProperty("Content-Type", getContentType());
            connection.setRequestProperty("Accept-Language", UiUtils.getLocale());

            sb.append("--> ").append(method.toUpperCase()).append(" ").append(url);
            // For POST, the body is written to the output stream before connect. The request is
            // logged as JSON parsed from the form content, but only in debug mode and when not
            // silent.
            if (isPost && requestBody != null) {
                if (LogManager.debugEnabled && !silent) {
                    Map<String, String> params = UrlUtils.parseQuery(requestBody.getContent());
                    sb.append(lineSeparator).append(new JSONObject(params));
                }
                requestBody.writeTo(connection.getOutputStream());
            }
            sb.append(lineSeparator).append("--> ").append(method.toUpperCase());
            if (LogManager.debugEnabled && !silent) {
                LogManager.info(TAG, sb.toString());
            }
            // The request log goes out first, and clearing the builder lets the response be logged
            // as a separate entry.
            sb.delete(0, sb.length());


            connection.connect();
            serverDate = connection.getHeaderField("Date");
            responseCode = connection.getResponseCode();
            // The input stream is read only below 400, because HttpURLConnection throws when it is
            // read for error codes.
            content = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? UrlUtils.readStream(connection.getInputStream()) : null;

            sb.append("<-- ").append(method.toUpperCase()).append(" ").append(responseCode).append(" ").append(url);
            if (LogManager.debugEnabled) {
                sb.append(lineSeparator).append("Date").append(": ").append(connection.getHeaderField("Date"));
                sb.append(lineSeparator).append("Content-Type").append(": ").append(connection.getHeaderField("Content-Type")).append(lineSeparator);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                sb.append(lineSeparator).append(content);
            } else {
                // Any non-200 code reads the error stream and, if it has text, uses that text as
                // the content passed to the failure record.
                String errorContent = UrlUtils.readStream(connection.getErrorStream());
                content = TextUtils.isEmpty(errorContent) ? content : errorContent;
                sb.append(lineSeparator).append(content);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception text becomes the content recorded for this failed attempt.
            // responseCode stays -1 if the failure came before a response.
            content = ex.toString();

            sb.append("<-- HTTP FAILED: ").append(url).append(lineSeparator).append(content);
            handleException(ex);

        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Runs for every attempt, whether it succeeded or threw, so the duration and the clock
            // sync always reflect this attempt.
            elapsedTime = SystemClock.elapsedRealtime() - startTime;
            SdkSession.getInstance().getServerClock().syncTime(serverDate, elapsedTime);

            sb.append(lineSeparator).append("<-- END ").append(method.toUpperCase()).append(" (").append(elapsedTime).append("ms)");
            if (LogManager.debugEnabled && !silent) {
                LogManager.info(TAG, sb.toString());
            }

            // Called from finally, so every attempt ends in finishAttempt, including one that
            // threw. A retry therefore nests a new execute inside this one.
            finishAttempt(responseCode, content, callback);
        }
    }

    private void finishAttempt(int responseCode, String content, ResponseCallback callback) {
        // Only exactly 200 counts as success. Any other code, including the -1 left by an
        // exception, is a failure.
        boolean success = responseCode == HttpURLConnection.HTTP_OK;
        if (!success) {
            retryCount++;
            initPingId();
            recordHttpResult(responseCode, content);
        }
        // 重试次数小于最大重试次数，重试
        if (!cancelled && !success && retryCount < maxRetries) {
            // Retries on the same thread and the same object. This call skips its callback and
            // report steps because the nested call does them.
            execute(callback);
            return;
        }
        if (callback != null) {
            if (success) {
                // 回调
                callback.onResponse(content);
            } else if (cancelled || retryCount == maxRetries) {
                // 重试次数等于最大重试次数或手动取消，回调
                callback.onFailure();
            }
        }
        // 上报
        if (success && retryCount > 0) {
            // A success after earlier failures is still reported, with success set to true.
            reportFailure();
        } else if (retryCount == maxRetries) {
            // After the last failed attempt the failure is reported, and domain routing starts
            // only when the device is online, so a failure while offline does not trigger routing.
            reportFailure();
            if (!uidTestRequest && NetworkUtils.isNetworkConnected()) {
                DomainManager.startRouting();
            }
        }
    }

}
