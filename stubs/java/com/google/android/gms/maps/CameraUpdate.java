// Stand-in for Google Play services' CameraUpdate: a camera move, kept as the values it sets
// (null or NaN for the ones it leaves as they are).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;
	final float bearing;
	final float tilt;

	CameraUpdate(LatLng target, float zoom, float bearing, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
		this.tilt = tilt;
	}
}
