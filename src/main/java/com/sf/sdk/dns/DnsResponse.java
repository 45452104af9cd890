/*
 * Parses a JSON DNS response into status, flags, questions and answers, and keeps the raw text for
 * analytics. Each Answer records the elapsed-time clock at parse time so its TTL can be checked
 * later. DnsCache relies on isSuccess, hasNoAnswers and the first answer to decide what to keep.
 */
package com.sf.sdk.dns;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsResponse {
	private String rawJson;
	private String name;
	private int status;
	private boolean authenticated;
	private boolean checkingDisabled;
	private boolean recursionAvailable;
	private boolean recursionDesired;
	private boolean truncated;
	private List questions;
	/**
	 * Stays null when the JSON has no Answer array or an empty one; hasNoAnswers covers both
	 * cases.
	 */
	private List answers;
	private String clientSubnet;
	private String comment;

	public static class Question {
		private String name;
		private int type;
	}

	public static class Answer {
		private String name;
		private int type; // 1 A, 5 CNAME
		private long ttl;
		private String data;
		private long receivedTime;

		public String getData() {
			return data;
		}

		/**
		 * Drops one trailing dot, so "host.example." becomes "host.example"; returns null once the
		 * answer has expired.
		 */
		public String getTrimmedData() {
			if (data == null || isExpired()) {
				return null;
			}
			String trimmedData = data;
			if (trimmedData.endsWith(".")) {
				trimmedData = trimmedData.substring(0,
						trimmedData.length() - 1);
			}
			return trimmedData;
		}

		/**
		 * Expires 10 seconds before the TTL ends: with TTL 300 the answer expires 290000 ms after
		 * parsing, and a TTL of 10 or less expires right away.
		 */
		public boolean isExpired() {
			return SystemClock.elapsedRealtime() - receivedTime > (ttl - 10) * 1000L;
		}
	}

	public DnsResponse(final String name, final JSONObject jsonObject)
			throws JSONException {
		this.name = name;
		rawJson = jsonObject.toString();
		// getInt makes Status mandatory, so a missing or non-numeric value throws JSONException,
		// while absent flags default to false.
		status = jsonObject.getInt("Status");
		authenticated = jsonObject.optBoolean("AD");
		checkingDisabled = jsonObject.optBoolean("CD");
		recursionAvailable = jsonObject.optBoolean("RA");
		recursionDesired = jsonObject.optBoolean("RD");
		truncated = jsonObject.optBoolean("TC");

		final JSONArray question = jsonObject.optJSONArray("Question");
		if (question != null && question.length() > 0) {
			final int count = question.length();
			questions = new ArrayList(count);
			for (int i = 0; i < count; i++) {
				final JSONObject item = question.getJSONObject(i);
				final Question q = new Question();
				q.type = item.optInt("type");
				q.name = item.optString("name");
				questions.add(q);
			}
		}

		final JSONArray answer = jsonObject.optJSONArray("Answer");
		if (answer != null && answer.length() > 0) {
			final int count = answer.length();
			// One timestamp for all answers, so they age together.
			final long receivedTime = SystemClock.elapsedRealtime();
			answers = new ArrayList(count);
			for (int i = 0; i < count; i++) {
				final JSONObject item = answer.getJSONObject(i);
				final Answer a = new Answer();
				a.type = item.optInt("type");
				a.ttl = item.optLong("TTL");
				a.data = item.optString("data");
				a.name = item.optString("name");
				a.receivedTime = receivedTime;
				// optString yields an empty string for a missing field, so entries without data
				// are skipped and every stored answer has non-empty data.
				if (a.data != null && a.data.length() > 0) {
					answers.add(a);
				}
			}
		}

		comment = jsonObject.optString("Comment");
		clientSubnet = jsonObject.optString("edns_client_subnet");
	}
	
	public List getAnswers() {
		return answers;
	}

	public String getRawJson() {
		return rawJson;
	}

	public boolean hasNoAnswers() {
		return answers == null || answers.isEmpty();
	}

	public boolean isSuccess() {
		return status == 0;
	}
}
