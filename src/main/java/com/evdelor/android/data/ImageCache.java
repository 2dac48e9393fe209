/*
 * Fetches images by name over HTTP from a root URL and caches them as PNG files in a directory.
 * Each image gets a full-size copy named name-1 and an 80x80 thumbnail named name-thumb. get
 * checks for the full-size file first, downloads and saves both files when it is absent, then
 * decodes the requested file from disk. Download and write errors are printed and yield a null
 * bitmap rather than an exception. One HttpClient is created for each cache and reused for every
 * download.
 */
package com.evdelor.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCache {
	File cacheDir;
	/**
	 * The root is joined directly to the image name, so it must end with "/" when one is needed:
	 * root ".../img/" and name "a.png" request ".../img/a.png".
	 */
	String urlroot;
	HttpClient net;
	
	public ImageCache(File cache, String urlroot){
		cacheDir = cache;
		this.urlroot = urlroot;
		net = new DefaultHttpClient();
	}
	
	/**
	 * Buffers the whole response body before decoding it. Returns null on a URL or network error,
	 * or when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap getFromURL(String root, String img){
		Bitmap b = null;
		try {
	        URL url = new URL(root+img);
	        HttpGet httpRequest = new HttpGet(url.toURI());

	        HttpResponse response = net.execute(httpRequest);
	        HttpEntity entity = response.getEntity();
	        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	        InputStream is = bufHttpEntity.getContent();
	        
			b = BitmapFactory.decodeStream(is);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
		} catch (IOException e) {
	    	e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Writes the full-size PNG first and then the scaled copy. PNG is lossless, so the quality
	 * value 100 has no effect.
	 */
	private void saveFile(File dir, String name, Bitmap b){
		File file = new File(dir, name+"-1");
		File scaledfile = new File(dir, name+"-thumb");
		try {
			FileOutputStream fo = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.PNG, 100, fo);
	        fo.flush();
	        fo.close();
	        
	        int dstWidth = 80;
	        int dstHeight = 80;
	        // Scales to exactly 80x80 with filtering off, without keeping the aspect ratio.
	        Bitmap bScaled = Bitmap.createScaledBitmap(b, dstWidth, dstHeight, false);
	        
	        FileOutputStream fo2 = new FileOutputStream(scaledfile);
			bScaled.compress(Bitmap.CompressFormat.PNG, 100, fo2);
	        fo2.flush();
	        fo2.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Without the full-size file, the next get fetches and saves both again.
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
	
	public Bitmap get(String imagename){
		return get(imagename, false);
	}
	
	/*
	 * Return a cached bitmap if we have it, if it's not cached, try to fetch it from server, if fail, return null
	 */
	public Bitmap get(String imagename, boolean thumb) {
		Bitmap bitmap = null;
		// Null, empty and single-space names return null without touching the disk or the network.
		if (imagename != null && !imagename.equalsIgnoreCase("") && !imagename.equalsIgnoreCase(" ")){
			File f = new File(cacheDir, imagename + "-1");
			System.out.println("getting :"+imagename+": root " + urlroot);
			// Only the full-size file is checked here. If it exists but the thumbnail does not, a
			// thumbnail request decodes nothing and returns null.
			if (!f.exists()) {
				Bitmap b = getFromURL(urlroot, imagename);
				if (b != null)
					saveFile(cacheDir, imagename, b);
			}
			String fname = imagename + "-1";
			if (thumb)
				fname = imagename + "-thumb";
			// decodeFile returns null when the file is missing, for example after a failed
			// download.
			bitmap = BitmapFactory.decodeFile(cacheDir+"/"+fname);
		}
		return bitmap;
	}
}
