// Stand-in for Google Play services' MapView: only the type is used (an import and a field), so it
// is a plain FrameLayout.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}
}
