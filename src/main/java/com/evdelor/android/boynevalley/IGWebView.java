/*
 * Shows the page at the launching intent's data URI in a WebView with JavaScript enabled, under a
 * title taken from the "title" extra.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class IGWebView extends Activity {

	WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String url = getIntent().getDataString();

		String title = getIntent().getExtras().getString("title");

		setContentView(R.layout.webview);
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(title);

		webview = (WebView) findViewById(R.id.web);
		webview.setWebViewClient(new IGWebViewClient());

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultFontSize(12);
		webview.setBackgroundColor(Color.parseColor("#fdfefe"));
		webview.loadUrl(url);
	}
    /**
     * Loading the URL and returning true keeps every followed link inside this WebView instead of
     * handing it to another app.
     */
    private class IGWebViewClient extends WebViewClient {
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 view.loadUrl(url);
	         return true;
	     }
	}
}
