/*
 * Shows a title and an HTML body passed in the "title" and "content" extras, without touching the
 * database. Links in the page go to outside apps through ViewClient.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdelor.android.data.Tab;

import java.util.List;

public class TransportView extends Activity {

	List<Tab> tabs;
	private String title;
	private String content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are held in locals, so the fields with the same names are not written.
		String title = getIntent().getExtras().getString("title");
		String content = getIntent().getExtras().getString("content");
	
		
		setContentView(R.layout.subpage_view);
		
		// The layout must contain a title view; with no guard here, a missing view makes this line
		// throw.
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(title);
		
		WebView wv = (WebView)this.findViewById(R.id.webview1);
	    wv.getSettings().setDefaultFontSize(15);
	    wv.setBackgroundColor(Color.parseColor("#fdfefe"));
	    wv.setWebViewClient(new ViewClient());
	    // Loaded with a base URL, so the content is taken as it is; '%' and '#' in it are not
	    // read as URL encoding.
	    wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
	 private class ViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Either branch starts an ACTION_VIEW intent for the URL, and returning true keeps
	        	// the web view on the current page.
	        	if(url.contains("navigation")){
		       		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		       			startActivity (i);
	        	}else {
	        	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	 startActivity(intent);
	        	}
	          return true;
	        }
	    }
}
