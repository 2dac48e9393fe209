/*
 * Shows the picture files of one product as a grid of square thumbnails and opens the full gallery
 * at the tapped picture. onCreate reads the product id from the launching intent, fetches that
 * product's file records once from the local database into images, and then attaches the adapter.
 * The adapter reads that same list for its count and for each cell's image URL. A tap passes the
 * cell position and the product id on to ProductGallery.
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
import com.evdelor.android.data.ShowCaseFile;

import java.util.List;

public class ProductGalleryGrid extends Activity {

	/**
	 * Filled once in onCreate before the adapter is attached; getCount and getView read it
	 * directly, so it must be set before the grid first lays out.
	 */
	List<ShowCaseFile> images;
	private String product_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);
		
		// The intent must carry extras with "product_id"; without extras getExtras() returns null
		// and this line throws.
		product_id=this.getIntent().getExtras().getString("product_id");
		
		IGDatabase dbr=new IGDatabase(this, getString(R.string.database_name));
		images=dbr.getFiles(product_id);
		// The query result is already held in images, so the database can be closed before the
		// grid asks for any rows.
		dbr.close();
		
		GridView gridview = (GridView) findViewById(R.id.imagegrid);
	     gridview.setAdapter(new ImageAdapter(this));
	     
	     gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					Intent in = new Intent(ProductGalleryGrid.this,ProductGallery.class);
					// "ipos" is the grid position, which is also the index into images because
					// getItemId returns the position unchanged.
					in.putExtra("ipos", position);
					in.putExtra("product_id", product_id);
					startActivity(in);
				}
	     });
	}
	
	
	public class ImageAdapter extends BaseAdapter {
		


		private Context mContext;
		private int width;

		public ImageAdapter(Context c) {
			mContext = c;
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int dwidth = display.getWidth(); // deprecated
			
			// Each cell is a quarter of the screen width on both sides, so a 1080-pixel-wide
			// display gives 270 by 270 cells.
			width = dwidth/4;
		}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
		
			
			ShowCaseFile im = images.get(position);
			
			
			ImageView i;
			// Only new views get size, scaling and padding; a recycled view already has them, so
			// only its image is replaced below.
			if (convertView == null) {
				i = new ImageView(mContext);
				i.setAdjustViewBounds(true);
				
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setLayoutParams(new AbsListView.LayoutParams(width, width));
				
				i.setPadding(4, 4, 4, 4);
				
			} else {
				i = (ImageView) convertView;
			}

		
			// The URL is the configured root followed by the record's file_cover value, and the
			// loader fills the view, which may be a recycled one.
			App.imageLoader.DisplayImage(getString(R.string.image_root_url)+im.get("file_cover"), i);
			
			return i;
		}

	}
}
