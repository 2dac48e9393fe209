/*
 * Shows one image at a time, starting at the "ipos" position, and reads its list once in onCreate
 * before closing the database. ImageAdapter builds the images from that in-memory list. The
 * selection listener calls getView again for each newly selected position, so the caption and both
 * buttons always follow the selected row. The location button opens ProductForm with the row's
 * location id, and the card button opens IGWebView on a postcard page for the row's id.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.MainGalleryImage;
import com.evdelor.android.data.ShowCaseFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen swipe gallery over one of three sources picked by intent extras: photo gallery
 * files, a user gallery passed as JSON, or the main gallery images. Only the list for the active
 * mode is loaded; userImages is always non-null.
 */
public class MainGallery extends Activity {
	List<MainGalleryImage> images;
	List<ShowCaseFile> photoImages;
	List<JSONObject> userImages;
	private ImageAdapter ima;
	private TextView caption;
	private Button bLoc;
	private Button bCard;
	private boolean isPhotoGallery = false;
	private boolean isUserGallery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.userImages = new ArrayList<JSONObject>();
		// The extra must be the string "1"; a missing extra leaves the flag false. If both flags
		// end up true, the photo gallery wins, because every branch tests isPhotoGallery first.
		if (this.getIntent().hasExtra("isPhotoGallery") && this.getIntent().getStringExtra("isPhotoGallery").equalsIgnoreCase("1")) {
			this.isPhotoGallery = true;
		}
		
		if (this.getIntent().hasExtra("isUserGallery") && this.getIntent().getStringExtra("isUserGallery").equalsIgnoreCase("1")) {
			this.isUserGallery = true;
		}
		
		// getInt gives 0 when "ipos" is absent, so the gallery then starts at the first item.
		int startpos = this.getIntent().getExtras().getInt("ipos");
		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		if (this.isPhotoGallery) {
			this.photoImages = dbr.getPhotoGalleryImages();
		} else if(isUserGallery) {
			if(this.getIntent().hasExtra("userGallery")) {			
				String userGall = this.getIntent().getStringExtra("userGallery");
				if(!userGall.equalsIgnoreCase("")) {
					try {						
						// Expects a string like {"userimages":[{...},{...}]}. A parse error or a
						// wrong type is printed, and userImages keeps whatever rows were added
						// before the failure.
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
		// The database is closed here because the adapter reads only the lists loaded above.
		dbr.close();
		setContentView(R.layout.main_gallery);
		Gallery g = (Gallery) findViewById(R.id.gallery1);
		this.ima = new ImageAdapter(this);
		g.setAdapter(this.ima);
		caption = (TextView) findViewById(R.id.caption);
		this.bLoc = (Button) findViewById(R.id.bLocation);
		this.bCard = (Button) findViewById(R.id.bPcard);
		g.setSelection(startpos, true);
		// A newly selected image that was built beside the last one sets the caption and the
		// buttons when it is selected.
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The returned view is thrown away; the call is made only for the caption and
				// button updates inside getView.
				ima.getView(position, null, parent);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int item_back;
		/**
		 * Every image is sized to the full display width and height, read once when the adapter is
		 * built.
		 */
		public Gallery.LayoutParams lop;

		public ImageAdapter(Context c) {
			this.mContext = c;
			int x = getWindowManager().getDefaultDisplay().getWidth();
			int y = getWindowManager().getDefaultDisplay().getHeight();
			this.lop = new Gallery.LayoutParams(x, y);
			
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.main_gallery);

			// The gallery item background, or 0 when the theme does not set it.
			this.item_back = attr.getResourceId(R.styleable.main_gallery_android_galleryItemBackground, 0);
			attr.recycle();
		}
		
		public int getCount() {
			// Uses the same mode order as onCreate, so it counts the one list that was actually
			// loaded.
			return (MainGallery.this.isPhotoGallery) ? MainGallery.this.photoImages.size() : (MainGallery.this.isUserGallery) ? MainGallery.this.userImages.size() : MainGallery.this.images.size();
		}

		@SuppressWarnings("unchecked")
		public Object getItem(int position) {
			// Returns the position itself, not the row; rows are read straight from the lists in
			// getView.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			
			if (MainGallery.this.isPhotoGallery) {
				// convertView is never reused; each call builds a fresh ImageView for the row.
				final ShowCaseFile im = MainGallery.this.photoImages.get(position);
				System.out.println("image "+im.get("file_cover"));
				i = new ImageView(this.mContext);
				i.setPadding(5, 5, 5, 5);
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("file_cover"),i);
				i.setLayoutParams(this.lop);
				i.setAdjustViewBounds(true);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The gallery also builds the images beside the selected one. Only the selected
				// image sets the caption and the buttons.
				if (position != ((Gallery) parent).getSelectedItemPosition()) return i;
				MainGallery.this.caption.setText(im.get("file_name"));
				
				// The listeners are replaced on every selection and capture this row's im, so a
				// tap always acts on the selected image.
				MainGallery.this.bLoc.setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {
						// The row's file_location_id goes to ProductForm as the string extra
						// "pid".
						String pid = im.get("file_location_id");
						Intent in = new Intent(MainGallery.this,ProductForm.class);
						System.out.println("pid = "+pid);
						in.putExtra("pid", pid);
						MainGallery.this.startActivity(in);
					}
				});
				MainGallery.this.bCard.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
						String iid = im.get("file_id");
						Intent iView = new Intent(MainGallery.this, IGWebView.class);
						// The row's file_id is appended directly as the id query value of the
						// postcard page.
						iView.setData(Uri.parse("http://guide.example/appsubpages/sendpostcard.php?id=" + iid));
						iView.putExtra("title", "Send a Post Card");
						MainGallery.this.startActivity(iView);
					}
				});
			} else if (MainGallery.this.isUserGallery) {
				final JSONObject im = MainGallery.this.userImages.get(position);				
				i = new ImageView(this.mContext);
				i.setPadding(5, 5, 5, 5);
				try {
					// get throws JSONException when "userImage" or "description" is missing. The
					// error is printed, and the view is returned only as far as it was set up.
					App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("userImage"),i);
					i.setLayoutParams(this.lop);
					i.setAdjustViewBounds(true);
					i.setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (position != ((Gallery) parent).getSelectedItemPosition()) return i;
					MainGallery.this.caption.setText(im.get("description").toString());			

					// User images have no location or postcard, so both buttons are hidden. The
					// mode never changes within one activity, so they stay hidden.
					MainGallery.this.bLoc.setVisibility(View.GONE);
					MainGallery.this.bCard.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				final MainGalleryImage im = MainGallery.this.images.get(position);
				System.out.println("image "+im.get("panelimage"));
				i = new ImageView(this.mContext);
				i.setPadding(5, 5, 5, 5);
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + im.get("panelimage"),i);
				i.setLayoutParams(this.lop);
				i.setAdjustViewBounds(true);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The gallery also builds the images beside the selected one. Only the selected
				// image sets the caption and the buttons.
				if (position != ((Gallery) parent).getSelectedItemPosition()) return i;
				// Main gallery rows use the title, locationidlink and id keys where photo rows use
				// file_name, file_location_id and file_id.
				MainGallery.this.caption.setText(im.get("title"));
				MainGallery.this.bLoc.setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {
						String pid = im.get("locationidlink");
						Intent in = new Intent(MainGallery.this,ProductForm.class);
						System.out.println("pid = "+pid);
						in.putExtra("pid", pid);
						MainGallery.this.startActivity(in);
					}
				});
				MainGallery.this.bCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String iid = im.get("id");
							Intent iView = new Intent(MainGallery.this, IGWebView.class);
							iView.setData(Uri.parse("http://guide.example/appsubpages/sendpostcard.php?id=" + iid));
							iView.putExtra("title", "Send a Post Card");
							MainGallery.this.startActivity(iView);
						}
					});
			}
			return i;
		}

	}
}
