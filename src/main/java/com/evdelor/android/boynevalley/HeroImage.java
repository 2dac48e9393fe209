/*
 * Splash screen that shows a sector's hero image for a short delay and then forwards to the
 * activity class passed in the "class" extra. onCreate looks up the image name for sectorID in
 * IGDatabase and first tries a copy cached in the app-private "imageDir". If there is no cached
 * copy and a network is connected, it downloads the image from image_root_url on a background
 * thread, shows it on the UI thread and saves it as a PNG under the same name for later launches.
 * A separate splash thread waits out the delay, finishes this activity and starts the next one
 * with the incoming extras passed on.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ImageView;

import com.evdelor.android.IGDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HeroImage extends Activity {
	private ImageView imageView;
	private Class nextView;
	private String cat_id, pid, parent_id, parent_type, sectorTitle, sectorID, show;

	protected boolean active = true;
	protected int splashTime = 750; // time to display the splash screen in ms

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hero_image_view);
		
		sectorTitle = getIntent().getExtras().getString("sector_title");
		nextView = (Class) getIntent().getExtras().get("class");
		parent_id = getIntent().getExtras().getString("parent_id");
		parent_type = getIntent().getExtras().getString("parent_type");
		show = getIntent().getExtras().getString("show");
		
		// A missing key gives null here, and that null is later forwarded as an extra.
		try{
		cat_id = getIntent().getExtras().getString("cat_id");
		}catch(Exception e){

		}
		try{
		pid = getIntent().getExtras().getString("pid");
		}catch(Exception e){

		}
		try{
		sectorID = getIntent().getExtras().getString("sectorID");
		}catch(Exception e){

		}
		imageView = (ImageView) findViewById(R.id.imageView);
		
		// Allow the stored hero image to be read on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Lifting the thread policy lets the stored copy below be read inside onCreate. A download
		// runs on its own thread, so the splash delay starts at once.
		StrictMode.setThreadPolicy(policy); 

		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		// The same name serves as the cache file name in imageDir and as the path appended to
		// image_root_url, which ties the cached copy to its download.
		final String imageName = dbr.getHeroImage(sectorID);
		dbr.close();
		
		// Check to see if the Hero Image exists in Memory
		Bitmap theBitmap = loadImageFromStorage(imageName);
		// A file that exists but fails to decode also yields null and falls through to the
		// download.
		if(theBitmap != null){
			Drawable d = new BitmapDrawable(getResources(), theBitmap);
			imageView.setBackgroundDrawable(d);
			System.out.println("Loaded From memory");
		}else if(isNetworkAvailable()){
			System.out.println("Loaded From web");
			
			final String url = this.getResources().getString(R.string.image_root_url) + imageName;
			
			// The image is set once the download on this thread has it.
			new Thread() {
				@Override
				public void run() {
					try {
						InputStream in = (InputStream)new URL(url).getContent();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						runOnUiThread(new Runnable() {
							public void run() {
								Drawable d = new BitmapDrawable(getResources(), bitmap);
								imageView.setBackgroundDrawable(d);
							}
						});
						
						// The image is saved after its display is posted, so this launch shows it
						// as soon as it is decoded and the next launch reads the cached file.
						saveToInternalStorage(bitmap, imageName);
					} catch (Exception e) {
						System.out.println("Problem loading Hero Image");
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		// Start a thread so there is a delay
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				// The finally block also runs when the sleep is interrupted, so the next screen
				// opens either way.
				try {
					int waited = 0;
					// The wait moves in 100 ms steps: with 750, sleeps start at 0, 100 … 700,
					// which makes eight sleeps, or 800 ms.
					while (waited < splashTime) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {

				} finally {
					// Finish the current activity.
					HeroImage.this.finish();

					// Move to the next activity....
					Intent nextIntent = new Intent(HeroImage.this, nextView);
					// Copying every incoming extra first carries keys not re-put below, such as
					// "sectorID", through unchanged.
					nextIntent.putExtras(getIntent());
					
					nextIntent.putExtra("parent_id", parent_id);
					nextIntent.putExtra("parent_type", parent_type);
					nextIntent.putExtra("sector_title", sectorTitle);
					nextIntent.putExtra("show", show);
					
					try {
						nextIntent.putExtra("cat_id", cat_id);
					} catch (Exception e) {
					}
					
					try {
						nextIntent.putExtra("pid", pid);
					} catch (Exception e) {
					}
					

					HeroImage.this.startActivity(nextIntent);
				}
			}
		};
		splashThread.start();
	}

	/**
	 * Returns true only when there is an active network and it reports itself connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Writes the bitmap as a PNG into the app-private imageDir and replaces any file with the same
	 * name. It returns the directory path.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage, String imageName){
	    ContextWrapper cw = new ContextWrapper(getApplicationContext());
	    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
	    File mypath= new File(directory, imageName);

	    FileOutputStream fos = null;
	    try {           
	        fos = new FileOutputStream(mypath);

	        // Use the compress method on the BitMap object to write image to the OutputStream
	        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            fos.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return directory.getAbsolutePath();
	}
	
	/**
	 * Returns null when the file is absent or can't be decoded. An IOException is printed and null
	 * is returned.
	 */
	private Bitmap loadImageFromStorage(String imageName)
	{
	    Bitmap bitmap = null;
		try {
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			File f=new File(directory, imageName);
			if(f.exists()){
				FileInputStream in = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if(bitmap==null)bitmap=null;
			}
	        
	    }
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
		
	    return bitmap;

	}
}
