// Stand-in for Google Play services' HitBuilders: builds the screen-view hit a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {
	}

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "screenview");
			return hit;
		}
	}
}
