// Stand-in for Google Play services' CameraUpdateFactory: builds the CameraUpdates the screens
// hand to GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN, Float.NaN, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, Float.NaN, Float.NaN);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition.target, cameraPosition.zoom,
				cameraPosition.bearing, cameraPosition.tilt);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, Float.NaN, Float.NaN);
	}
}
