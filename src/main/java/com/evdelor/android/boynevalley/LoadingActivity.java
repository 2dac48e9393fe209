/*
 * Shows a splash screen that plays a local animation page in a WebView and closes itself after six
 * seconds, on the back button, or when endLoading is called. Instance is a public static reference
 * to the running screen, and onDestroy clears it along with the pending timed close. Links tapped
 * in the page are handed to an external viewer instead of loading in the WebView.
 */
package com.evdelor.android.boynevalley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;

@SuppressLint("SetJavaScriptEnabled")
public class LoadingActivity extends Activity {

	public static LoadingActivity Instance;
	WebView mWebView;
	TextView mTextView;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		this.setContentView(R.layout.helpwebview);
		
		final ImageView view = (ImageView) this.findViewById(R.id.splashscreen);

		handler = new Handler();
		// Each run finishes the screen and reposts itself every 6000 ms. It therefore keeps firing
		// until onDestroy removes it.
		final Runnable r = new Runnable() {
			public void run() {
				LoadingActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_right, R.anim.slide_right_left);
		        handler.postDelayed(this, 6000);
			}
		};
		handler.postDelayed(r, 6000);
		
		final IGDatabase dbr = new IGDatabase(this, this.getString(R.string.database_name));
		dbr.getAppFlash();
		
		final WebView wv = (WebView) this.findViewById(R.id.webview);
		wv.setWebViewClient(new LoaderWebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("file:///android_asset/animation.html");
		ImageButton mBack = (ImageButton) findViewById(R.id.button1);
		
		mBack.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) { 
			        LoadingActivity.this.finish();
			        overridePendingTransition(R.anim.slide_left_right, R.anim.slide_right_left);
		    }
		});

	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timed close set up in onCreate reposts itself, so it goes with the screen.
		handler.removeCallbacksAndMessages(null);
		// Clears the reference only if it still points here, so a newer instance that has already
		// set it is not wiped.
		if (Instance == this) Instance = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change locks the screen back to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private class LoaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (url.contains("navigation")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			// Returning true stops the WebView from loading the URL itself; the started intent
			// takes it instead.
			return true;
		}
	}

	public void endLoading() {
		// Goes through msgHandler, so finish runs on the thread whose looper was current when the
		// activity built that handler, whatever thread calls endLoading.
		msgHandler.sendEmptyMessage(0);
	}

	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingActivity.this.finish();
		}
	};
}
