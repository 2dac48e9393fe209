/*
 * Lists a product's media files of one extension and plays the tapped one, either as a YouTube
 * embed in the page's web view or through an outside audio player. onCreate takes the product from
 * ListProducts.curprod and the extension from the "type" extra, queries the matching files into
 * files, and closes the database before the list is built. The adapter and the click listener both
 * index that same list by row position, and the adapter's rows use the font loaded at the start of
 * onCreate. Back finishes the screen, and the home buttons return to the main screen with
 * CLEAR_TOP.
 */
package com.evdelor.android.boynevalley;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.DBItem;
import com.evdelor.android.data.ShowCaseFile;

import java.io.File;
import java.util.List;

public class ProductMedia extends ListActivity {

	
	/**
	 * Copied from ListProducts.curprod, which must already be set when this screen starts, because
	 * its id is read straight away.
	 */
	private DBItem product;
	private List<ShowCaseFile> files;
	private Typeface font;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_av);
		
		// Loaded before the adapter is set, so every row built in getView can apply it.
		font = Typeface.createFromAsset(getAssets(),"Brandon_light.otf");

		IGDatabase dbr=new IGDatabase(this, getString(R.string.database_name));
		product=ListProducts.curprod;
		String ext=getIntent().getExtras().getString("type");
		// Keeps only the product's files whose extension is the one named by the "type" extra.
		files=dbr.getFilesByExtension(product.get("id"),ext);
		dbr.close();
		
		// An empty result still goes on to build an empty list; the dialog only informs the user,
		// and it can only be closed with its button.
		if (files.isEmpty()) {
			AlertDialog.Builder bd=new AlertDialog.Builder(this);
			bd.setCancelable(false);
			bd.setMessage("No files found.");
			bd.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});	
			
			bd.show();
		}
		
		ListView lv=getListView();
		setListAdapter(new FileAdapter(this));
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
	
				// For rows whose extension is YOUTUBE in any case, file_name is used as an embed
				// id rather than as a path.
				if(	files.get(position).get("file_extension").equalsIgnoreCase("YOUTUBE"))
				{
				WebView webView = (WebView) findViewById(R.id.webview);
				
				String play="";
				// The id is appended to the embed address inside an iframe of fixed 600 by 300
				// size.
				play="<html><body>Youtube" + " <br> " + 
				"<iframe class=\"youtube-player\" type=\"text/html\" width=\"600\" height=\"300\" " +
				"src=\"http://www.youtube.com/embed/" + files.get(position).get("file_name") +  
				"\" frameborder=\"0\"></body></html>";
				
				
				// loadData puts the HTML into a data URL, so characters such as '#' or '%' in the
				// page would be read as URL syntax.
				webView.loadData(play, "text/html", "utf-8");
				// With a client set, links followed inside this page load in the web view instead
				// of in an outside app.
				webView.setWebViewClient(new WebViewClient());
				
				}
				else
				
				
				{
				
				Intent intent = new Intent();
        		intent.setAction(android.content.Intent.ACTION_VIEW);

				String FILE_URI = files.get(position).get("file_name");
				File file = new File(FILE_URI);
				intent.setDataAndType(Uri.parse(getString(R.string.image_root_url) + file), "audio/*");
				startActivity(intent);
						
				}
				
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
				Intent intent = new Intent(ProductMedia.this, IGuideboynevalley.class);
							  // CLEAR_TOP removes the screens above an existing main screen in the
							  // back stack instead of stacking a new one on top.
							  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			}
		});
	    
	    
	    
	    ImageButton button = (ImageButton)findViewById(R.id.bHome2);
	    // This button exists only in some layouts, so it is wired only when it is found.
	    if (button != null) {
	    button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProductMedia.this, IGuideboynevalley.class);
							  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			
			}
		});
	    }
		
	   
	}
	
	public class FileAdapter extends BaseAdapter {
		   private Context mContext;
	       /**
	        * A quarter of the display width in pixels, set in the constructor.
	        */
	       int width;
			public FileAdapter(Context c) {
				mContext = c;
				
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
				int dwidth = display.getWidth(); // deprecated
				
				width = dwidth/4;
			}
			
			
			
			@Override
			public int getCount() 
			{
				return files.size();
			}

			@Override
			public Object getItem(int position) 
			{
				return position;
			}

			@Override
			public long getItemId(int position) 
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ShowCaseFile f = files.get(position);
				
				View v = convertView;
				// A row is inflated only when no recycled view is offered; a recycled row keeps
				// its layout and only gets new text.
				if (v == null) {
		
							
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.gallery_av_item, null);					
					
				}
					
					//fill title with data
					if (f != null) 
					{
						// A row without an av_title view is returned as it was inflated.
						TextView tv = (TextView) v.findViewById(R.id.av_title);						
					    if (tv != null)
					    {
					    	tv.setTypeface(font);
					    	
					    	// The row shows file_description, not the file name.
					    	String fname=  f.get("file_description");
					
							tv.setText(fname);
					    }	

					}	
				
			return v;
			}
		} 
}
