/*
 * Pages through the images attached to a product and marks the current page with up to four dot
 * indicators. onCreate reads "product_id" and asks IGDatabase for its showcase files. It keeps the
 * files with an image extension that are marked live ("1"), have a name not already listed and get
 * HTTP 200 for a HEAD request on the image server. The kept files go to CustomPagerAdapter. Dot
 * visibility follows the image count, and the page-change listener moves the highlighted dot.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.ShowCaseFile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends Activity {

	private List<ShowCaseFile> arrayOfImages;
	private	ArrayList<String> arrayOfIDs;
	private ImageView img_page1, img_page2, img_page3, img_page4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		arrayOfImages = new ArrayList<ShowCaseFile>();
		arrayOfIDs = new ArrayList<String>();

		//get product id
		String product_id = "";

		Bundle extras = getIntent().getExtras(); 

		if(extras == null) { 
			product_id= ""; 
		} else {
			try {
				// toString accepts a value of any type under the key. A missing key makes get
				// return null, and the resulting exception is caught, leaving product_id as "".
				product_id = extras.get("product_id").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		System.out.println("product_id " + product_id);


		//Get images for this product

		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		List<ShowCaseFile> showCaseList = dbr.getFiles(product_id);

		List<String> imageNameList = new ArrayList<String>();

		//step through the list of showcase files and keep the live images found on the server
		try {
			for(ShowCaseFile f : showCaseList) {

				String fileExtension = f.get("file_extension");
				String fileName = f.get("file_name");
				String fileLive = f.get("file_live");

				// Extensions are compared ignoring case, so "JPG" passes while "pdf" is skipped.
				if(fileExtension.equalsIgnoreCase("img") 
						|| fileExtension.equalsIgnoreCase("jpg") 
						|| fileExtension.equalsIgnoreCase("jpeg") 
						|| fileExtension.equalsIgnoreCase("gif") 
						|| fileExtension.equalsIgnoreCase("png")) { //If image

					//Just check that we have not already listed this image
					if(fileLive.equalsIgnoreCase("1") 
							&& !imageNameList.contains(fileName)){

						//Encode "space" to be used in url
						String imageString = fileName.replaceAll(" ", "%20");
						String webViewUrlString = this.getResources().getString(R.string.image_root_url) + imageString;
						// Each candidate costs one blocking HEAD request inside onCreate, so the
						// screen waits for every check before it is set up.
						boolean fileExists = exists(webViewUrlString);
						if(fileExists) {
							imageNameList.add(fileName);
							arrayOfImages.add(f);
						} else {
							System.out.println("Doesnt Exist " + webViewUrlString);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		ImageView homeBtn = (ImageView) findViewById(R.id.bv_cat_list_logo);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// go back to the home page.
				Intent intent = new Intent(ImagePagerActivity.this, IGuideboynevalley.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ImagePagerActivity.this.startActivity(intent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton backBtn =  (ImageButton) findViewById(R.id.bHomeLogo);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Finish this activity.
				ImagePagerActivity.this.finish();
			}
		});

		img_page1 = (ImageView) findViewById(R.id.dot_1);
		img_page2 = (ImageView) findViewById(R.id.dot_2);
		img_page3 = (ImageView) findViewById(R.id.dot_3);
		img_page4 = (ImageView) findViewById(R.id.dot_4);

		// With no images the pager gets no adapter and all four dots are hidden.
		if(arrayOfImages.size() != 0){
			CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(new CustomPagerAdapter(this, arrayOfImages, arrayOfIDs));

			// Only counts 1 to 3 change dot visibility; with four or more images the dots keep
			// their layout visibility.
			if(arrayOfImages.size() == 1){
				img_page1.setVisibility(View.VISIBLE);
				img_page2.setVisibility(View.GONE);
				img_page3.setVisibility(View.GONE);
				img_page4.setVisibility(View.GONE);
			}else if(arrayOfImages.size() == 2){
				img_page1.setVisibility(View.VISIBLE);
				img_page2.setVisibility(View.VISIBLE);
				img_page3.setVisibility(View.GONE);
				img_page4.setVisibility(View.GONE);
			}else if(arrayOfImages.size() == 3){
				img_page1.setVisibility(View.VISIBLE);
				img_page2.setVisibility(View.VISIBLE);
				img_page3.setVisibility(View.VISIBLE);
				img_page4.setVisibility(View.GONE);
			}

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Only positions 0 to 3 have a dot, so selecting any later page leaves the
					// highlight where it was.
					switch(position){
					case 0:
						img_page1.setImageResource(R.drawable.dot_selected);
						img_page2.setImageResource(R.drawable.dot);
						img_page3.setImageResource(R.drawable.dot);
						img_page4.setImageResource(R.drawable.dot);
						break;
					case 1:
						img_page1.setImageResource(R.drawable.dot);
						img_page2.setImageResource(R.drawable.dot_selected);
						img_page3.setImageResource(R.drawable.dot);
						img_page4.setImageResource(R.drawable.dot);
						break;
					case 2:
						img_page1.setImageResource(R.drawable.dot);
						img_page2.setImageResource(R.drawable.dot);
						img_page3.setImageResource(R.drawable.dot_selected);
						img_page4.setImageResource(R.drawable.dot);
						break;
					case 3:
						img_page1.setImageResource(R.drawable.dot);
						img_page2.setImageResource(R.drawable.dot);
						img_page3.setImageResource(R.drawable.dot);
						img_page4.setImageResource(R.drawable.dot_selected);
						break;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}else{
			img_page1.setVisibility(View.GONE);
			img_page2.setVisibility(View.GONE);
			img_page3.setVisibility(View.GONE);
			img_page4.setVisibility(View.GONE);
			System.out.println("No array of images to show");
		}
	}

	/**
	 * Sends a HEAD request and returns true only for HTTP 200. A redirect such as 301 counts as
	 * missing, and any exception gives false. setFollowRedirects is static, so it changes the
	 * default for every HttpURLConnection created after it in the process.
	 */
	public boolean exists(String URLName){
		boolean fileExists = false;
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
				fileExists = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fileExists;
	}
}
