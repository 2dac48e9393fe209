/*
 * Lists a product's mp4 files by name and opens the tapped one in an outside video player.
 * onCreate takes the product from ListProducts.curprod, loads all of its files, filters them into
 * video_files, and backs the list with a plain ArrayAdapter over that filtered list. The click
 * listener looks a row up in video_files and builds a URL from the image root and the file name.
 * Back finishes the screen, and the home buttons return to the main screen with CLEAR_TOP.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.DBItem;
import com.evdelor.android.data.ShowCaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductVideo extends ListActivity {

	private DBItem product;
	/**
	 * All files of the product, of any extension; filterVideoList is what reads it.
	 */
	List<ShowCaseFile> files;
	/**
	 * Holds only the names of mp4 files; both the ArrayAdapter and the click listener read it by
	 * row position.
	 */
	List<String> video_files;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_av);
		

		IGDatabase dbr=new IGDatabase(this, getString(R.string.database_name));
		product=ListProducts.curprod;
		// The product must be set in ListProducts.curprod before this screen starts, because its
		// id is read here.
		files=dbr.getFiles(product.get("id"));
				
		// Has to run before the adapter is built, because the adapter wraps video_files.
		filterVideoList();
		
		dbr.close();
		
		ListView lv=getListView();
		// The ArrayAdapter uses each string as the row text, so the rows show file names; for
		// example, files a.jpg, b.mp4 and c.MP4 give the rows b.mp4 and c.MP4.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.gallery_av_item, video_files));
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);

				// The position indexes the filtered video_files list, not files.
				String FILE_URI = video_files.get(position);

				File file = new File(FILE_URI);
				intent.setDataAndType(Uri.parse(getString(R.string.image_root_url) + file), "video/*");
				startActivity(intent);
				
			}
		});
	    
	    ImageButton bBack = (ImageButton)findViewById(R.id.bBack);
	    bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	    
	    
	    ImageButton bHome = (ImageButton)findViewById(R.id.bHome);
	    bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProductVideo.this, IGuideboynevalley.class);
							  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			}
		});
	    
	    ImageButton button = (ImageButton)findViewById(R.id.bHome2);
	    // bHome2 exists only in some layouts, so it is wired only when it is found.
	    if (button != null) {
	    button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProductVideo.this, IGuideboynevalley.class);
							  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			}
		});
	    }
	}
	
	/**
	 * Rebuilds video_files from files, keeping only names whose extension equals "mp4" ignoring
	 * case. If no file matches, the list is empty.
	 */
	private void filterVideoList() {
		video_files=new ArrayList<String>();
		for(ShowCaseFile f : files)
		{
			// Each file needs a non-null file_extension, because equalsIgnoreCase is called on it.
			if(f.get("file_extension").equalsIgnoreCase("mp4"))
			{
				video_files.add(f.get("file_name"));
			}
		}
	}


	
	/**
	 * Sizes square cells at a quarter of the display width and takes its row count from
	 * video_files.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context mContext;
		int width;
		
		public ImageAdapter(Context c) {
			mContext = c;
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int dwidth = display.getWidth(); // deprecated
			
			// For example, a 720-pixel-wide display gives 180-pixel cells.
			width = dwidth/4;
		}

		public int getCount() {
			return video_files.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ShowCaseFile im = null;
			
			ImageView i;
			if (convertView == null) {
				i = new ImageView(mContext);
				i.setLayoutParams(new AbsListView.LayoutParams(width, width));
				i.setAdjustViewBounds(true);
				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setPadding(2, 2, 2, 2);
				
			} else {
				i = (ImageView) convertView;
			}
			
		
			App.imageLoader.DisplayImage(getString(R.string.image_root_url)+im.get("panelimage"), i);
			return i;
		}

	}

}
