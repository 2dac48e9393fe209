/*
 * Shows one deal. The deal id arrives in the "pid" intent extra, the deal row is loaded, and its
 * locationidlink selects the product whose title and header image head the page. Below them come
 * the deal's title, plain-text description and validity dates. A footer image is chosen from the
 * footer list of a sector picked by the optional "privilege" extra, and a screen view is sent to
 * analytics. The database handle opened in onCreate is closed in onStop.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Deal;
import com.evdelor.android.data.Product;

import java.util.List;

public class DealForm extends Activity {

	Product product;
	Deal deal;

	ImageButton bEmail;
	
	Button bList;
	Button bMap;
	Button bLocation;
	IGDatabase dbr;
	Typeface font;

	String toc_url;

	// The images at the bottom of the page
	private ImageView bWeb;
	private Handler imageHandler;
	private String sector_title;
	/**
	 * Stays "0" when the intent has no extras bundle; a bundle without the key sets it to null
	 * instead, which updateBottomImage treats the same as "0".
	 */
	private String privilege = "0";

	List<String[]> footerList;
	/**
	 * Index of the next footer entry to show; it is set to -1 after the last entry so the
	 * increment at the end of updateBottomImage brings it back to 0.
	 */
	int footerTracker = 0;
	private String footerID;
	private String footerImage = "FOOTERPANELIMAGE-1352471074BAPPFOOTER-1339592496App-footer-v2.jpg";
	private String footerType = "URL";
	private String footerParam = "null";
	private int imageInterval = 4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.deal_form);

		Bundle bl = getIntent().getExtras();
		String did = bl.getString("pid");

		dbr = new IGDatabase(this, getString(R.string.database_name));
		bWeb = (ImageView) findViewById(R.id.bWeb);

		deal = dbr.getDealById(did);
		/* Optional privilege flag passed with the intent */
		try {
			privilege = getIntent().getExtras().getString("privilege");
		} catch (NullPointerException e) {
		}

		updateBottomImage();

		toc_url = dbr.getSettings("termsAndCondUrl");

		String pid = deal.get("locationidlink");
		product = dbr.getProductById(pid);
		TextView pt = (TextView) findViewById(R.id.title);
		
		TextView info = (TextView) findViewById(R.id.dealTitle);
		ImageView pic = (ImageView) findViewById(R.id.pic);
		
		final ImageButton backText = (ImageButton) findViewById(R.id.bHomeLogo);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DealForm.this.finish();
			}
		});

		// The dialog does not stop onCreate: the rest still runs with a null product, and the
		// activity closes only when Cancel is pressed.
		if (product == null) {
			AlertDialog.Builder dd = new AlertDialog.Builder(this);
			dd.setIcon(android.R.drawable.ic_dialog_alert);
			dd.setMessage("Location with id " + pid + " is not found in the database");
			dd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DealForm.this.finish();
				}
			});
			dd.show();
		} else {

			pt.setText(product.get("title"));

		}
		
		font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");

		pic.setPadding(1, 1, 1, 1);

		System.out.println("Alex: " + deal.get("locationidlink") + "  --  " + pid + " --- " + product);

		// Making sure the product is non-null
		if ((product != null) && (product.get("webheader") != null)) {
			App.imageLoader.DisplayImage(getString(R.string.image_root_url) + product.get("webheader"), pic, 140, 120);
		}

		TextView pa = (TextView) findViewById(R.id.prodaddress);
		// fromHtml(...).toString() drops the markup and keeps only the text.
		pa.setText(Html.fromHtml(deal.get("description")).toString());

		String t = deal.get("title");

		info.setText(deal.get("title"));
		TextView valid = (TextView) findViewById(R.id.dealValid);

		valid.setText("Valid: " + deal.startDate() + " to " + deal.endDate());

		// Send google analytics
		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Deal Detail Page");

		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	protected void updateBottomImage(){
		sector_title = "33";

		try {
			// A null privilege throws here and the catch keeps sector "33"; any value other than
			// "0" (case ignored) picks "29".
			if (privilege.equalsIgnoreCase("0"))
				sector_title = "33";
			else
				sector_title = "29";
		} catch (NullPointerException e) {
		}

		System.out.println("Sector Title ====" + sector_title);
		try {
			// Reload the footer list at the start of a cycle or when the
			// tracker has run past the end of the list
			if (footerTracker == 0 || footerList == null || footerTracker >= footerList.size()) {
				IGDatabase dbh = new IGDatabase(this, getString(R.string.database_name));

				try {
					footerList = dbh.getFooterDetails(dbh.getSectorIDFromTitle(sector_title));
				} catch (Exception e) {
					System.out.println("FooterList Not Loaded: " + sector_title);
					// Will continue using the existing list
				}

				dbh.close();
			}

			if (footerList != null && footerTracker < footerList.size()) {
				// Each footer row is read by position: id, image, action type, action parameter.
				footerID = footerList.get(footerTracker)[0];
				footerImage = footerList.get(footerTracker)[1];
				footerType = footerList.get(footerTracker)[2];
				footerParam = footerList.get(footerTracker)[3];
				if (footerTracker == footerList.size() - 1) {
					footerTracker = -1;
					System.out.println("Tracker Reset");
				}
				System.out.println("Footer Image: " + footerImage);
			}

			// When no list could be loaded, the field defaults, including the initial image name,
			// are used.
			if (footerImage != null){
				App.imageLoader.DisplayImage(footerImage, bWeb);
			}
			
		} catch(Exception e) {
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();
		}
		footerTracker++;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Whatever configuration change arrives, the screen is forced back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the connection opened in onCreate; the footer code opens and closes its own.
		dbr.close();
		System.out.println("list deals stopped");
	}

}
