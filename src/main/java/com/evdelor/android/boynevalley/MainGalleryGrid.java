/*
 * Shows a grid of square thumbnails over the same three sources as MainGallery, chosen by the same
 * extras and loaded once before the database is closed. Grid cells are recycled through
 * convertView. Tapping a cell opens MainGallery at that position and forwards the mode flag, so
 * the full-screen view loads the same list in the same order.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.MainGalleryImage;
import com.evdelor.android.data.ShowCaseFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainGalleryGrid extends Activity {
	List<MainGalleryImage> images;
	List<ShowCaseFile> photoImages;
	List<JSONObject> userImages;
	private boolean isPhotoGallery = false;
	private boolean isUserGallery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);
		this.userImages = new ArrayList<JSONObject>();

		if (this.getIntent().hasExtra("isPhotoGallery") && this.getIntent().getStringExtra("isPhotoGallery").equalsIgnoreCase("1")) {
			this.isPhotoGallery = true;
		}
		
		if (this.getIntent().hasExtra("isUserGallery") && this.getIntent().getStringExtra("isUserGallery").equalsIgnoreCase("1")) {
			this.isUserGallery = true;
		}
		
		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		if (this.isPhotoGallery) {
			this.photoImages = dbr.getPhotoGalleryImages();
		} else if(isUserGallery) {
			if(this.getIntent().hasExtra("userGallery")) {			
				String userGall = this.getIntent().getStringExtra("userGallery");
				if(!userGall.equalsIgnoreCase("")) {
					try {						
						JSONArray userImageArray = (JSONArray) new JSONObject(userGall).get("userimages");
						for (int i = 0; i < userImageArray.length(); i++) {
							JSONObject row = userImageArray.getJSONObject(i);
							this.userImages.add(row);
						}
					} catch (Exception e) {						
						e.printStackTrace();
					}	
				}
			}
			System.out.println(this.userImages);
		} else {
			images = dbr.getMainGalleryImages();
		}
		dbr.close();

		final GridView gridview = (GridView) findViewById(R.id.imagegrid);
		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent in = new Intent(MainGalleryGrid.this,
						MainGallery.class);
				// Passed as an int, which MainGallery reads with getInt.
				in.putExtra("ipos", position);
				if (MainGalleryGrid.this.isPhotoGallery) {
					in.putExtra("isPhotoGallery", "1");
				} else if (MainGalleryGrid.this.isUserGallery) {
					in.putExtra("isUserGallery", "1");
					// The raw JSON string is forwarded rather than the parsed rows, so MainGallery
					// parses it again itself.
					in.putExtra("userGallery", MainGalleryGrid.this.getIntent().getStringExtra("userGallery"));
				}
				// In main-gallery mode neither flag is set, so MainGallery falls through to the
				// main gallery images as well.
				MainGalleryGrid.this.startActivity(in);
			}
		});
	}
	
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		int width;

		public ImageAdapter(Context c) {
			this.mContext = c;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			this.width = display.getWidth();
			// Each cell is a square a quarter of the display width; for example, a 720 px wide
			// display gives 180 × 180 px cells.
			this.width = this.width / 4;
		}

		public int getCount() {
			// Counts only the list loaded for the active mode, tested in the same order as
			// onCreate.
			return (MainGalleryGrid.this.isPhotoGallery) ? MainGalleryGrid.this.photoImages.size() : (MainGalleryGrid.this.isUserGallery) ? MainGalleryGrid.this.userImages.size() : MainGalleryGrid.this.images.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			
			if (MainGalleryGrid.this.isPhotoGallery) {
				final ShowCaseFile im = MainGalleryGrid.this.photoImages.get(position);
				
				// Only new cells get size, padding and scale settings; a recycled cell already has
				// them and just gets a new image.
				if (convertView == null) {
					i = new ImageView(this.mContext);
					i.setLayoutParams(new AbsListView.LayoutParams(this.width, this.width));
					i.setAdjustViewBounds(true);
					// FIT_XY stretches each image to fill the square, ignoring its aspect ratio.
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setPadding(2, 2, 2, 2);
				} else {
					i = (ImageView) convertView;
				}
				System.out.print("IGM"+im.get("file_cover")+"\n");
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("file_cover"), i);
			} else if (MainGalleryGrid.this.isUserGallery) {
				final JSONObject im = MainGalleryGrid.this.userImages.get(position);				
				if (convertView == null) { 
					i = new ImageView(this.mContext); 
					i.setLayoutParams(new AbsListView.LayoutParams(this.width, this.width));
					i.setAdjustViewBounds(true);
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setPadding(2, 2, 2, 2);
				} else {
					i = (ImageView) convertView;
				}
				
				try {
					// get throws on a missing "userImage". The cell is then returned without an
					// image, so a recycled cell does not keep another row's.
					App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("userImage"), i);
				} catch (Exception e) {
					e.printStackTrace();
					i.setImageDrawable(null);
				}								
			} else {
				final MainGalleryImage im = MainGalleryGrid.this.images.get(position);
				
				if (convertView == null) {
					i = new ImageView(this.mContext);
					i.setLayoutParams(new AbsListView.LayoutParams(this.width, this.width));
					i.setAdjustViewBounds(true);
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					i.setPadding(2, 2, 2, 2);
				} else {
					i = (ImageView) convertView;
				}
				System.out.print("IGM"+im.get("panelimage")+"\n");
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("panelimage"), i);
			}
			return i;
			
		}
	}
}
