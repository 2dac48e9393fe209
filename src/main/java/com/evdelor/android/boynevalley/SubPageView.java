/*
 * Shows either one content subpage from the local database or a remote news page in a web view.
 * The "news" extra chooses the mode and is treated as "false" when missing. In that mode, the
 * subpage named by "subid" supplies the title and the HTML body, which is wrapped in a page that
 * links a stylesheet from the app's assets. Links tapped in the page are sent to outside apps
 * instead of loading in place, and each creation reports a "Sub Page" screen view to the app's
 * analytics tracker.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Subpage;

public class SubPageView extends Activity {

	private String title;
	private String content;
	/**
	 * Compared ignoring case: only "false" triggers the database lookup, and only "true" loads the
	 * remote page.
	 */
	public String news="false";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
 
        String sid = getIntent().getExtras().getString("subid");
        try
        { 
	        news = getIntent().getExtras().getString("news");
	        if(news==null)
	        {
	        	news="false";
	        }
        }
        catch(NullPointerException e)
        {
        	news="false";
	        e.printStackTrace();
        }
        IGDatabase dbr=new IGDatabase(this, getString(R.string.database_name));
        // Any value other than "false", such as "true", skips the database lookup.
        if(news.equalsIgnoreCase("false"))
        {
        	try
        	{
        		System.out.println("SUBID" +sid);
	        	// If no Subpage comes back, sp.get throws. The exception is swallowed, leaving
	        	// the title null and the content empty.
	        	Subpage sp=dbr.getSubPageById(sid);
	        	
	        	content=sp.get("content");
	        	title=sp.get("title");
        	}
        	catch (NullPointerException e){content="";}
        }
		Typeface fnt = Typeface.createFromAsset(getAssets(),"Brandon_light.otf");
		
		content = "<html><head><link href=\"myCssFile.css\" rel=\"stylesheet\" type=\"text/css\" /></head>" + content + "</html>";
		
		dbr.close();

		setContentView(R.layout.subpage_view);
		
		// In a layout without a title view, findViewById returns null, and the catch skips setting
		// the title.
		try {
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setTypeface(fnt);
			tv.setText(title);
		} catch (NullPointerException e) {
			
		}
		
		
		
		WebView wv = (WebView)this.findViewById(R.id.webview1);
	    // Sets the web view's default font size to 17 for text that gives no size of its own.
	    wv.getSettings().setDefaultFontSize(17);
	    wv.setBackgroundColor(Color.parseColor("#fdfefe"));
	    wv.setWebViewClient(new ViewClient());
	    if(news.equalsIgnoreCase("true"))
	    {
	    	wv.loadUrl("http://www.council.example/allnews2.php");
	    }
	    else
	    {
	    	// The asset folder is the base URL, so the content is taken as it is ('%' and '#'
	    	// included) and the relative stylesheet resolves against the app's assets.
	    	wv.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);	
	    }
	    
	    // The cast requires the application object to be an App, which is what provides the
	    // analytics tracker.
	    App application = (App) getApplication();
	    Tracker mTracker = application.getDefaultTracker();
	    mTracker.setScreenName("Sub Page");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }
    
    private class ViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Both branches hand the URL to an ACTION_VIEW intent, and returning true keeps the
        	// web view from loading it itself.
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
