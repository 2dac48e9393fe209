// Stand-in for Google Play services' LocationRequest: how often updates are wanted. The platform
// providers behind FusedLocationProviderApi take only the interval.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long interval;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
