/*
 * Resolves host names through an HTTP DNS service and keeps the last usable response for each
 * host. resolve answers from the cache while the first stored answer is fresh. Otherwise it stamps
 * the request time, logs a start event and calls DnsResolver, whose success callback stores any
 * response that has answers. All three maps are guarded by lock, and one host is queried at most
 * once per 30 seconds unless eviction clears its stamp. resolveAsync runs the same path on the
 * platform executor.
 */
package com.sf.sdk.dns;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.DnsResolver;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.dns.DnsResponse.Answer;

public class DnsCache {
	/**
	 * Throttle window for repeat lookups of one host, in elapsed-realtime milliseconds.
	 */
	private static final Long requestIntervalMs = 30 * 1000L;

	private final Object lock = new Object();
	private final Map<String, Long> lastRequestTimes = new LinkedHashMap();
	private final Map<String, DnsResponse> answers = new LinkedHashMap();
	private final Map<String, Object> pending = new LinkedHashMap();

	public void resolveAsync(final String host) {
		SdkPlatform
				.getInstance()
				.getExecutor()
				.execute(new Runnable() {
					@Override
					public void run() {
						resolve(host);
					}
				});
	}

	/**
	 * Returns the trimmed address, or null for invalid hosts, IP literals, throttled lookups, or
	 * when no fresh answer is cached yet.
	 */
	public String resolve(final String host) {
		if (!HostUtils.isValidHost(host)) {
			return null;
		}
		if (HostUtils.isIpAddress(host)) {
			return null;
		}
		Answer answer = getCachedAnswer(host);
		if (answer == null || answer.isExpired()) {
			// needs resolve
			if (isRecentlyRequested(host)) {
				// don't request again so soon
				return null;
			}
			// Stamping before the network call makes callers in the next 30 seconds return null
			// instead of starting a duplicate lookup; a failed lookup keeps the stamp, so its
			// retry also waits out the window.
			synchronized (lock) {
				lastRequestTimes.put(host, SystemClock.elapsedRealtime());
			}
			reportStart(true, host);
			DnsResolver.resolveHost(host, new ResultCallback<DnsResponse>() {
				@Override
				public void onSuccess(DnsResponse r) {
					if (r != null && r.getAnswers() != null
							&& !r.getAnswers().isEmpty()) {
						synchronized (lock) {
							answers.put(host, r);
						}
					}
					reportEnd(true, host, r == null ? null : r.getRawJson());
				}

				@Override
				public void onFailed(int code, String message) {
					reportEnd(false, host, "[" + code + "]" + message);
				}
			});
			// This sees the new answer only if the callback has already run; otherwise it yields
			// null and a later call reads the stored response.
			answer = getCachedAnswer(host);
		}

		return answer != null ? answer.getTrimmedData() : null;
	}

	public static DnsCache getInstance() {
		return InstanceHolder.instance;
	}

	private boolean isRecentlyRequested(final String host) {
		final Long t;
		synchronized (lock) {
			t = lastRequestTimes.get(host);
		}
		// Example: stamped at 100000 ms and checked at 120000 ms gives 20000 < 30000, so the host
		// counts as recently requested.
		return t != null
				&& SystemClock.elapsedRealtime() - t < requestIntervalMs;
	}

	/**
	 * Only the first answer is used. Any unusable response is evicted; a host with no stored
	 * response keeps its last request time.
	 */
	public Answer getCachedAnswer(final String host) {
		synchronized (lock) {
			final DnsResponse response = answers.get(host);
			if (response == null) {
				return null;
			}
			if (!response.isSuccess()
					|| response.hasNoAnswers()) {
				// Evicting also drops the request stamp, so the next resolve for this host is not
				// throttled and queries at once.
				evict(host);
				return null;
			}
			final Answer answer = (Answer) response.getAnswers().get(0);
			if (answer == null || answer.getData() == null
					|| answer.isExpired()) {
				evict(host);
				return null;
			}
			return answer;
		}
	}

	/**
	 * Called only from getCachedAnswer while lock is held; it takes no lock itself.
	 */
	private void evict(final String host) {
		lastRequestTimes.remove(host);
		answers.remove(host);
	}

	private static void reportStart(final boolean success, final String host) {
		Map<String, Object> attrs = new HashMap();
		attrs.put("success", success);
		attrs.put("http_url", host);
		AnalyticsManager
				.getInstance()
				.trackEventDefault("http_dns_start", attrs, null);
	}

	private static void reportEnd(final boolean success, final String host,
			final String json) {
		Map<String, Object> attrs = new HashMap();
		attrs.put("success", success);
		attrs.put("http_url", host);
		attrs.put("http_result", json);
		AnalyticsManager
				.getInstance()
				.trackEventDefault("http_dns_end", attrs, null);
	}

	/**
	 * The holder is loaded on the first getInstance call, so class initialization creates the
	 * singleton lazily and only once.
	 */
	private static abstract class InstanceHolder {
		private static final DnsCache instance = new DnsCache();
	}
}
