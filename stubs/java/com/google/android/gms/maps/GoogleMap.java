// Stand-in for Google Play services' GoogleMap: no map is drawn; it keeps the markers added, the
// camera position and the info-window listener, so they can be read back.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(0, 0)).zoom(0).bearing(0).tilt(0).build();
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private boolean myLocationEnabled;

	// context may be null; the location permission is then not checked.
	GoogleMap(Context context) {
		this.context = context;
	}

	public void setMyLocationEnabled(boolean enabled) throws SecurityException {
		if (enabled && context != null
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
		}
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getTitle(), options.getPosition());
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	public void animateCamera(CameraUpdate update) {
		apply(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		apply(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}

	private void apply(CameraUpdate update) {
		CameraPosition now = cameraPosition;
		cameraPosition = new CameraPosition.Builder()
				.target(update.target != null ? update.target : now.target)
				.zoom(Float.isNaN(update.zoom) ? now.zoom : update.zoom)
				.bearing(Float.isNaN(update.bearing) ? now.bearing : update.bearing)
				.tilt(Float.isNaN(update.tilt) ? now.tilt : update.tilt)
				.build();
	}
}
