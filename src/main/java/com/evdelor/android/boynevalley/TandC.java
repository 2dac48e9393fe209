/*
 * Shows a fixed terms-and-conditions notice in a web view under a fixed heading. It still looks up
 * the subpage named by the "subid" extra, but the fixed text and heading replace what that lookup
 * returns. Tapping the home image opens the main screen, and links in the page open in outside
 * apps.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Subpage;

public class TandC extends Activity {

	private String title;
	private String content;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    
        String sid = getIntent().getExtras().getString("subid");
        
        IGDatabase dbr=new IGDatabase(this, getString(R.string.database_name));
        
        // A missing subpage leads to a NullPointerException that is swallowed here, leaving title
        // and content unset.
        try {
        	System.out.println("SUBID" +sid);
        	Subpage sp=dbr.getSubPageById(sid);
        	content=sp.get("content");
        	title=sp.get("title");
        	
        } catch (NullPointerException e) {
        	
        }

		Typeface fnt = Typeface.createFromAsset(getAssets(),"Brandon_light.otf");
		// Set after the lookup, so this sentence is what the web view shows whatever the database
		// held.
		content="The terms and conditions of this voucher are at the sole discretion of the business owner";
		dbr.close();
		
		setContentView(R.layout.tandc);
		
		// A layout without the title view is passed over silently by the catch.
		try {
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setTypeface(fnt);
			tv.setText("Terms And Conditions");
			
		} catch (NullPointerException e) {
			
		}
		
		

        ImageView home = (ImageView)findViewById(R.id.title3);
        home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No flags are set here, unlike the home buttons of the media screens, which ask
				// for CLEAR_TOP.
				Intent intent = new Intent(TandC.this,IGuideboynevalley.class);
				startActivity(intent);
				
			}
		});
		
		WebView wv = (WebView)this.findViewById(R.id.webview1);
	    wv.getSettings().setDefaultFontSize(12);
	    wv.setBackgroundColor(Color.parseColor("#fdfefe"));
	    wv.setWebViewClient(new ViewClient());
	    // The asset folder is the base URL, so relative references in the text would resolve
	    // against the app's assets.
	    wv.loadDataWithBaseURL( "file:///android_asset/",content, "text/html", "utf-8",null);
    }
    
    private class ViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Both branches open the URL with an ACTION_VIEW intent, and returning true stops the
        	// web view from loading it.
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
