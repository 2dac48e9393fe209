package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Product;
import com.evdelor.android.data.ShowCaseFile;

import java.util.List;

/**
 * Full-screen swipe gallery of a product's files that opens at index "ipos".
 */
public class ProductGallery extends Activity{
	private TextView caption;
	private ImageAdapter ima;
	List<ShowCaseFile> images;
	private String product_id;
	Product product;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		int startpos = getIntent().getExtras().getInt("ipos");
		 product_id = getIntent().getExtras().getString("product_id");
		 IGDatabase dbr = new IGDatabase(ProductGallery.this, getString(R.string.database_name));
		// The file list and product are read first, and the database is closed before any view is
		// built. The adapter only needs the list in memory.
		images = dbr.getFiles(product_id); // Pull data from database for the image's path
		product = dbr.getProductById(product_id);
		
		dbr.close();
		setContentView(R.layout.product_gallery);
		
		//Gallery view to see the content
		Gallery gallery =(Gallery) findViewById(R.id.gallery1); //find the view

		ima = new ImageAdapter(this); //View for the images
		gallery.setAdapter(ima);
		
		caption = (TextView) findViewById(R.id.caption);
		caption.setText(product.get("title"));
		
		gallery.setSelection(startpos, true);

	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		public Gallery.LayoutParams lop;
		int item_back;
		public ImageAdapter(Context c) {

			mContext=c;
			// Each item is sized to the display's pixel width and height once, when the adapter is
			// created.
			int x =   getWindowManager().getDefaultDisplay().getWidth();
			int y =   getWindowManager().getDefaultDisplay().getHeight(); 
			lop = new Gallery.LayoutParams(x,y); // layout parameter, width and height of the content area
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.main_gallery); // styleable view, image gallery
			item_back = attr.getResourceId(R.styleable.main_gallery_android_galleryItemBackground, 0); // settings with Gallery item background
			attr.recycle(); // release the typed array

		}
		
		@Override
		public int getCount() {
			// return our predefined number of image URLs
			return images.size(); 
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the file.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is made on every call and convertView is ignored, so a reused view never
		 * shows a stale image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// retrieve the one object
			ShowCaseFile im = images.get(position);
			// create a new ImageView
			ImageView i = new ImageView(mContext);
			// load the image into the ImageView
			App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("file_name"), i);
			i.setLayoutParams(lop);
			i.setAdjustViewBounds(true);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// return the view
			return i;
		}

	}
}
