// Stand-in for Google Analytics (analytics service), which can't be had here: keeps the session's page views;
// dispatch hands them on to nowhere and empties the queue.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		if (accountId != null) {
			pageViews.add(page);
		}
	}

	public synchronized boolean dispatch() {
		boolean sent = !pageViews.isEmpty();
		pageViews.clear();
		return sent;
	}

	public synchronized void stopSession() {
		accountId = null;
	}
}
