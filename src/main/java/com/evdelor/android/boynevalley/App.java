/*
 * Application subclass created before any activity. Its onCreate sets up the shared image loader
 * and the splash flag, kept in static fields that activities read directly, and it builds one
 * analytics tracker on first request.
 */
package com.evdelor.android.boynevalley;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class App extends Application {

	static ImageLoader imageLoader;
	static String status;
	/**
	 * One millisecond after the epoch, so the stored time starts far more than updateInterval (12
	 * × 3,600,000 ms) in the past.
	 */
	public static Date lastUpdate = new Date(1);
	public static int updateInterval = 43200000; // 43200000 milliseconds = 12
													// hours
	public static Typeface font;
	public static boolean isUpdating = false;
	public static boolean showSplash;
	public static boolean verified;
	public static final String APP_PREFS = "APP_PREFS";
	public static final String FIRST_RUN = "FIRST_RUN";
	

	private Tracker mTracker;

	@Override
	public void onCreate() {
		// imageLoader is set here so it exists before any activity's onCreate reaches
		// App.imageLoader.
		super.onCreate();
		// Initialize the shared ImageLoader
		imageLoader = new ImageLoader(this,3);

		showSplash = true;
	}
	
	
	
	public static void updateBottomImageOffline(ImageView bWeb) {
		String imgPath = Environment.getExternalStorageDirectory()
	            .toString()+ "/VisitBath/OfflineFotterImage.jpg";
		// decodeFile returns null if the file is missing or cannot be decoded, which leaves the
		// view with no image.
		Bitmap bitmap=BitmapFactory.decodeFile(imgPath);
	    bWeb.setImageBitmap(bitmap);
	}
	

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		// Synchronized so that simultaneous callers still share one tracker built from the
		// global_tracker XML config.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
	
}
