// Stand-in for Google Play services' GoogleAnalytics: makes the Trackers, which only log their
// hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	// The configuration resource is not read.
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
