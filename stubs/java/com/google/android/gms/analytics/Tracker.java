// Stand-in for Google Play services' analytics Tracker: logs each hit with the current screen name
// instead of sending it.
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public final class Tracker {
	private static final String TAG = "Tracker";

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "screen: " + screenName + " hit: " + hit);
	}
}
