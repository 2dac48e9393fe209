/*
 * Shows the detail screen for one listing. onCreate reads the product id and category extras from
 * the launching intent, loads the product and its tabs from IGDatabase, and fills in the header
 * image, the bold title and the description. The description is the HTML of the tab titled
 * Overview, or the product's own description when that tab is empty, rendered with Html.fromHtml.
 * Click handlers toggle a larger text size, share the title through a chooser and add a favourite;
 * the inner WebViewClient hands tel:, mailto: and web links to other apps.
 */
package com.evdelor.android.boynevalley;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Favourite;
import com.evdelor.android.data.Product;
import com.evdelor.android.data.Tab;

import java.util.List;

import org.json.JSONException;

public class EventForm extends FragmentActivity {
	float pos;
	int lvpos;
	ImageView pic;
	TextView title,descr;
	String html;
	List<Tab> data;
	private Button bViewDeals;
	private String parent_category_id,parent_category_type;
	Product product;
	Typeface fnt;
	ScrollView sv;
	int expanded = -1;
	boolean pressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every extra is read from getExtras(), so the intent must carry a bundle; absent string
		// keys come back null, and the absent float and int come back 0.
		String pid = getIntent().getExtras().getString("pid");
		pos = getIntent().getExtras().getFloat("position");
		lvpos = getIntent().getExtras().getInt("listpos");
		parent_category_type = getIntent().getExtras().getString("parent_type");
		parent_category_id = getIntent().getExtras().getString("cat_id");
		setContentView(R.layout.event_form);
		overridePendingTransition(0, 0);
		
		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		product = dbr.getProductById(pid);
		// show() does not block, so the code goes on. A placeholder with id "0", an empty title
		// and a one-space description lets the rest of onCreate run without nulls, and
		// favButtonPressed checks for that id. Cancel finishes the activity.
		if (product==null) {
			AlertDialog.Builder dd = new AlertDialog.Builder(this);
			dd.setIcon(android.R.drawable.ic_dialog_alert);
			dd.setMessage("Location with id " + pid + " is not found in the database");
			dd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EventForm.this.finish();
				}				
			});
			dd.show();
			product = new Product();
			product.set("id", "0");
			product.set("title", "");
			product.set("description", " ");
		}
		
		// Tabs are looked up by the stored id, which is "0" for the placeholder.
		data = dbr.getTabs(product.get("id"));
		fnt = Typeface.createFromAsset(
                EventForm.this.getAssets(), "Brandon_light.otf");

		
		pic=(ImageView) findViewById(R.id.pic);
		App.imageLoader.DisplayImage(getString(R.string.image_root_url)+product.get("webheader"), pic);
		pic.setAdjustViewBounds(true);
		pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// If several tabs are titled Overview, the last one wins; when none is, html stays null.
		for (Tab s:data) {
			if (s.get("tab_title").equals("Overview")) html=s.get("tab_content");
		}

		descr=(TextView) findViewById(R.id.description);
		// Only non-empty Overview HTML is styled here; otherwise html falls back to the product
		// description, which is rendered further down.
		if (html!=null && !html.equalsIgnoreCase("")) {
			// Only this exact CSS rule text is removed; any other spacing or value leaves it in
			// the HTML.
			html=html.replace("body {font-family: PT Sans; font-size: 16;}","");
			descr.setTextColor(Color.BLACK);
			descr.setPadding(5, 5, 5, 5);
			descr.setTypeface(fnt);
			descr.setText(Html.fromHtml(html));
		}
		else {html=product.get("description");
		}
		
		System.out.println("HTML - "+html);
		
		Typeface fnt2 = Typeface.createFromAsset(EventForm.this.getAssets(), "Brandon_bld.otf");
		
		final TextView titleview = (TextView) findViewById(R.id.conText3);
		titleview.setText(product.get("title"));
		titleview.setTypeface(fnt2);
		

        final TextView fontsChange = (TextView) findViewById(R.id.circle);
        fontsChange.setTypeface(fnt);
        // The pressed flag carries the state between taps. The first tap turns the label green and
        // sets title and description to 22 and 20 sp; the next tap restores white and 18 and 16
        // sp.
        fontsChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pressed) {
					v.setPressed(true);
					v.setSelected(true);
					fontsChange.setTextColor(Color.parseColor("#10db10"));
					pressed = true;
					titleview.setTextSize(22);
					descr.setTextSize(20);
				}
				else {
					v.setPressed(false);
					v.setSelected(false);
					fontsChange.setTextColor(Color.parseColor("#FFFFFF"));
					pressed = false;
					titleview.setTextSize(18);
					descr.setTextSize(16);
				}
			}
        });
        
        ImageView sharing = (ImageView) findViewById(R.id.sharing);
        
        sharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared text carries only the listing title, and the chooser asks for the
				// target app each time.
				String message = "I found the listing " + product.get("title") + " on the Boyne Valley Android App";
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(share, "Share link!"));
			}
        });

		try {
			// This overwrites any text set above. TextUtils.concat keeps the spans, so the text
			// shown keeps its styling and links.
			descr.setText(TextUtils.concat("\n", Html.fromHtml(html)));
		}
		catch (NullPointerException e) {
			descr.setText(Html.fromHtml(html));
		}
		
    	sv = (ScrollView) findViewById(R.id.sv1);
    	// Posted so it runs after the pending layout pass, once the new description has been
    	// measured, leaving the page at its top.
    	sv.post(new Runnable() { 
    	        public void run() { 
    	        	sv.scrollTo(0, 0); 
    	        } 
    	    });
		
		App application = (App) getApplication();
    	Tracker mTracker = application.getDefaultTracker();
    	String screenName = "Event Detail Page";
    	mTracker.setScreenName(screenName);
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Each branch hands the clicked URL to another app, and the method returns true, so the
	 * WebView never loads the URL itself.
	 */
	private class Callback extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(url.startsWith("mailto:")) {
				try {
					EventForm.this.getPackageManager();
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					// The address is the URL with the mailto: prefix removed; anything after it,
					// such as a query, stays in.
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {url.replace("mailto:", "")});
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					try {
						startActivity(Intent.createChooser(i, "Send mail..."));
					} 
					catch (ActivityNotFoundException ex) {
						Toast.makeText(EventForm.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				String s = url;
				if (!(url.startsWith("http://") || url.startsWith("https://")))	s = "http://"+url;
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
				startActivity(intent);
			}
			return true;		
	    }	
			
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	    }
	}
	
    /**
     * The toast is shown before the insert, so it appears even when addFavourite throws a
     * JSONException. The placeholder of an unknown place is not stored.
     */
    public void favButtonPressed(View v) {
    	if (product.get("id").equals("0")) return;
    	IGDatabase db = new IGDatabase(this, getString(R.string.database_name));
        // The favourite records the id, the title and the parent_type extra this screen was opened
        // with.
        Favourite newFavourite = new Favourite(product.get("id"), product.get("title"), parent_category_type);
        Toast.makeText(getApplicationContext(), "New Favourite added: " + product.get("title"), Toast.LENGTH_SHORT).show();
        
        try {
			db.addFavourite(newFavourite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	  @Override
		protected void onStart() {
	        super.onStart();
	    }
	  
	  @Override
	    protected void onStop() {
	        super.onStop();
	    }
}
