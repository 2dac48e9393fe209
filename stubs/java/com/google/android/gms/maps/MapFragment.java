// Stand-in for Google Play services' MapFragment: a platform Fragment with a plain view that hands
// its one GoogleMap to getMapAsync callers on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map == null) {
					map = new GoogleMap(getActivity());
				}
				callback.onMapReady(map);
			}
		});
	}
}
