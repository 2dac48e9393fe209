/*
 * A local SQLite data layer for the app's content. Read methods query one table, or a small join,
 * and turn each row into a list entry or a data object (products, categories, deals, events,
 * files, settings, localized strings, footer panels); several of them print elapsed milliseconds
 * to stdout. The import path starts in updateTable, which sends the table's stored sequence from
 * getSequence, then hands the response to initTable (whole document, dispatched on its first key)
 * or initLargeTable (streamed tab rows). The add methods upsert each element, updating first and
 * inserting when no row changed, and write its actionid into the sequence table under a category
 * name. Every method goes through the one db handle, so write paths need useWritableDatabase
 * first.
 */
package com.evdelor.android;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.evdelor.android.data.ARLocation;
import com.evdelor.android.data.AppSector;
import com.evdelor.android.data.Category;
import com.evdelor.android.data.Deal;
import com.evdelor.android.data.Destination;
import com.evdelor.android.data.Event;
import com.evdelor.android.data.EventCategory;
import com.evdelor.android.data.Favourite;
import com.evdelor.android.data.FavouriteGroups;
import com.evdelor.android.data.Language;
import com.evdelor.android.data.MainGalleryImage;
import com.evdelor.android.data.News;
import com.evdelor.android.data.Notification;
import com.evdelor.android.data.Product;
import com.evdelor.android.data.ShowCaseFile;
import com.evdelor.android.data.Subpage;
import com.evdelor.android.data.Tab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGDatabase {
		/**
		 * The handle that every query and write in this class uses. It starts as the readable
		 * handle opened by the constructor, and useWritableDatabase replaces it, so each method
		 * works through whichever handle was set last.
		 */
		private SQLiteDatabase db;
		/**
		 * Kept after construction so that useWritableDatabase can ask the same helper for a
		 * writable handle.
		 */
		private DBHelper dbh;

		//set up helper class and get dbObject handle
		public IGDatabase(Activity act,String dbn) {
			// The helper comes from DBHelper.getHelper, keyed by the activity and the database
			// name dbn. The handle opened on the next line serves all queries until
			// useWritableDatabase is called.
			dbh = DBHelper.getHelper(act,dbn);					
	        db = dbh.getReadableDatabase();
		}
		/**
		 * Swaps the shared handle for a writable one. changeLanguage, updateTable, the import
		 * methods and the favourite methods all write through db, so callers switch before using
		 * them.
		 */
		public void useWritableDatabase()
		{
			db = dbh.getWritableDatabase();
		}
		
		public void close() {
		}
		
		/**
		 * Returns [sectorID, sectorName] pairs for active sectors, in whatever order SQLite yields
		 * them, since there is no ORDER BY.
		 */
		public ArrayList<String[]> getSectorNames()
		{
			ArrayList<String[]> array = new ArrayList<String[]>();
	        // The projection is one string holding two comma-separated names. query joins
	        // projection entries with commas, so the cursor still has two columns: index 0 is
	        // sectorID and index 1 is sectorName.
	        Cursor cursor = db.query("tbl_AppSectors",new String[]{"sectorID, sectorName"},"active=\"1\"",new String[]{},null,null,null);
	        cursor.moveToFirst();
	        
	        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
	        // body never runs and an empty list is returned; the same holds for the other loops of
	        // this shape below.
	        while (!cursor.isAfterLast()) {
	        	String[] strings = { cursor.getString(0), cursor.getString(1) };
	            array.add(strings);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return array;
		}
		
		/**
		 * Returns the value of the OfflineFooterImage setting, or the literal default assigned on
		 * the next line when the application table has no such row.
		 */
		public String getOfflineFooterImage()
		{		
			String image = "O";
	        Cursor cursor = db.query("application",new String[]{"value"},"variable=\"OfflineFooterImage\"",null,null,null,null);
	        cursor.moveToFirst();
	        // With no matching row the cursor has no current position, so getString throws; the
	        // catch keeps the default instead of failing the caller.
	        try
	        {
	        	image = cursor.getString(0);
	        }
	        catch (Exception e)
	        {
	        	
	        }
	        cursor.close();
	        System.out.println("OfflineImage: "+image);
	        return image;
		}
		
		/**
		 * Same lookup as getOfflineFooterImage, for the AnimationName setting, with the same
		 * default on an empty result.
		 */
		public String getAppFlash()
		{		
			String image = "O";
	        Cursor cursor = db.query("application",new String[]{"value"},"variable=\"AnimationName\"",null,null,null,null);
	        cursor.moveToFirst();
	        try
	        {
	        	image = cursor.getString(0);
	        }
	        catch (Exception e)
	        {
	        	
	        }
	        cursor.close();
	        System.out.println("AppFlash: "+image);
	        return image;
		}
		
		/**
		 * Wraps the first category row whose cat_id equals catid; with several matches only the
		 * first is used. There is no empty check, so the constructor is handed the cursor even
		 * when nothing matched, and callers are expected to pass an existing id.
		 */
		public Category getCategory(String catid) {
		        Cursor cursor = db.query("category",new String[]{"*"}, "cat_id = ?",new String[]{catid} , null, null, null);
		        cursor.moveToFirst();
		        Category cat = new Category(cursor);
		        cursor.close();
		        return cat;
		}
		
		/**
		 * Reads the ARscopeProducts setting and parses it as an int. A missing row makes getString
		 * throw, and non-numeric text makes Integer.parseInt throw NumberFormatException; both
		 * propagate to the caller.
		 */
		public int getARItemLimit()
		{
			Cursor cursor = db.query("application",new String[]{"value"},"variable=?",new String[]{"ARscopeProducts"},null,null,null);
			cursor.moveToFirst();
			String lim = cursor.getString(0);
			cursor.close();
			return Integer.parseInt(lim);
		}
		
		/**
		 * Same as getARItemLimit for the ARscopeMeters setting, with the same failure on a missing
		 * or non-numeric value.
		 */
		public int getARRadiusLimit()
		{
			Cursor cursor = db.query("application",new String[]{"value"},"variable=?",new String[]{"ARscopeMeters"},null,null,null);
			cursor.moveToFirst();
			String rad = cursor.getString(0);
			cursor.close();
			return Integer.parseInt(rad);
		}
		
		/**
		 * Builds AR points from products flagged arinclude "1", skipping any product whose
		 * latitude is unusable.
		 */
		public ArrayList<ARLocation> getLocations()
	     {
	         ArrayList<ARLocation> stg = new ArrayList<ARLocation>();
	         // The first projection entry expands to three columns, so the indices are 0 title, 1
	         // latitude, 2 longitude, 3 ARimage and 4 id; the constructor call below depends on
	         // this order.
	         Cursor cursor = db.query("product", new String[] { "title, latitude, longitude","ARimage","id" }, "arinclude == \"1\"", null, null, null, null);
	         cursor.moveToFirst();
	         int i = 1;
	         while (!cursor.isAfterLast()) {
	        	 // The latitude must be non-null, non-empty and not the text "0". isNull is tested
	        	 // before isEmpty, so a NULL column stops the check before isEmpty could be called
	        	 // on a null string. Longitude is not checked here, and non-numeric coordinates
	        	 // make Double.parseDouble throw NumberFormatException out of the method.
	        	 if(!"0".equals(cursor.getString(1)) && cursor.isNull(1) == false && cursor.getString(1).isEmpty()== false)
	        	 {
		        	 ARLocation loc = new ARLocation(cursor.getString(0),Double.parseDouble(cursor.getString(1)),Double.parseDouble(cursor.getString(2)),cursor.getString(3),cursor.getString(4));
		        	 stg.add(loc);
		        	 i++;
	        	 }
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
		
		/**
		 * Works in two steps. The Language setting gives the current language id, which
		 * changeLanguage or an application import sets. The strings for that id are then returned
		 * as [sectorID, stringValue] pairs. A missing Language row makes the first getString
		 * throw.
		 */
		public ArrayList<String[]> getLanguageStrings()
		{
			ArrayList<String[]> array = new ArrayList<String[]>();
			Cursor cursor = db.query("application",new String[]{"value"},"variable=?",new String[]{"Language"},null,null,null);
			cursor.moveToFirst();
			String ID = cursor.getString(0);
			cursor.close();
			
	        // Reusing the cursor variable is possible only because the settings cursor was closed
	        // on the line above.
	        cursor = db.query("tbl_LanguageStrings",new String[]{"sectorID, stringValue"},"languageID=?",new String[]{ID},null,null,null);
	        cursor.moveToFirst();
	        
	        while (!cursor.isAfterLast()) {
	        	String[] strings = { cursor.getString(0), cursor.getString(1) };
	            array.add(strings);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return array;
		}
		
		/**
		 * Returns the same pairs as getLanguageStrings, but for the fixed languageID "1", without
		 * reading the Language setting.
		 */
		public ArrayList<String[]> getDefaultText()
		{
			ArrayList<String[]> array = new ArrayList<String[]>();
			String ID = "1";
			
	        Cursor cursor = db.query("tbl_LanguageStrings",new String[]{"sectorID, stringValue"},"languageID=?",new String[]{ID},null,null,null);
	        cursor.moveToFirst();
	        
	        while (!cursor.isAfterLast()) {
	        	String[] strings = { cursor.getString(0), cursor.getString(1) };
	            array.add(strings);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return array;
		}
		
		/**
		 * Returns the child sectors of parentID, ordered by orderid in SQL, with one AppSector
		 * built per row. There is no active filter here, so inactive sectors are included, unlike
		 * in getSectorNames.
		 */
		public List<AppSector> getAppSectorsForParentID(String parentID) {
		        List<AppSector> array = new ArrayList<AppSector>();
		        Cursor cursor = db.query("tbl_AppSectors",new String[]{"*"}, "parentSectorID=?",new String[]{parentID} , null, null, " orderid ASC");
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) {
		        	AppSector as = new AppSector(cursor);
		        	array.add(as);
		            cursor.moveToNext();
		        }
		        cursor.close();
		        return array;
		}
		
		/**
		 * Each element is [f_ID, image, actionType, actionParameter] for one active panel of the
		 * sector. With no ORDER BY, the list follows SQLite's row order.
		 */
		public LinkedList<String[]> getFooterDetails(String cat_id) {
	        LinkedList<String[]> list = new LinkedList<String[]>();
	        Cursor cursor = db.query("tbl_FooterPanels",new String[]{"f_ID, image, actionType, actionParameter"},"sectorID=? AND active=\"1\"",new String[]{cat_id},null,null,null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            String[] strings = { cursor.getString(0), cursor.getString(1),cursor.getString(2),cursor.getString(3) };
	            list.add(strings);
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return list;
		}
		
		/**
		 * Collects the actionParameter column of the sector's active panels, not the image, in the
		 * same unordered row order as getFooterDetails.
		 */
		public ArrayList<String> getFooterImageId(String cat_id) {
	        ArrayList<String> imgURL = new ArrayList<String>();
	        Cursor cursor = db.query("tbl_FooterPanels",new String[]{"actionParameter"},"sectorID=? AND active=\"1\"",new String[]{cat_id},null,null,null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            imgURL.add(cursor.getString(0));
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return imgURL;
	    }
		
		/**
		 * Returns the title of the active product with this id, or null when there is none. If
		 * several rows matched, the loop leaves the last one. The elapsed milliseconds are printed
		 * to stdout.
		 */
		public String getProductFromFooter(String id) {
			String stg = null;
	        long start = SystemClock.elapsedRealtime();   
	        Cursor cursor = db.query("product", new String[]{"title"}, "active == \"1\" and id=?", new String[]{id}, null, null, null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	        	String p = cursor.getString(0);
	            stg = p;
	            cursor.moveToNext();
	        }
	        cursor.close();
	        long tm = SystemClock. elapsedRealtime() - start;
	        System.out.println("Time in prod "+tm);
	        return stg;
	    }
		
		/**
		 * Returns the image column of the sector's active panels; it pairs element by element with
		 * getFooterImageId only as far as SQLite returns both queries in the same order.
		 */
		public ArrayList<String> getFooterImages(String cat_id) {
	        ArrayList<String> imgURL = new ArrayList<String>();
	        Cursor cursor = db.query("tbl_FooterPanels",new String[]{"image"},"sectorID=? AND active=\"1\"",new String[]{cat_id},null,null,null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            imgURL.add(cursor.getString(0));
	            cursor.moveToNext();
	        }
	        cursor.close();
	        return imgURL;
	    }
		
		/**
		 * Returns the image of the sector's active panel with the lowest f_ID. It reads the first
		 * row without an empty check, so a sector with no active panel makes getString throw.
		 */
		public String getFooterImage(String cat_id) {
			Cursor cursor = db.query("tbl_FooterPanels",new String[]{"image"},"sectorID=? AND active=\"1\"",new String[]{cat_id},null,null,"f_ID ASC");
	        cursor.moveToFirst();
	        String imgURL = cursor.getString(0);
	        cursor.close();
	        return imgURL;
	    }
		
		/**
		 * Returns [actionType, actionParameter] from the same row that getFooterImage picks, since
		 * the filter and the f_ID ordering are identical, so the two calls describe one panel.
		 * Like it, this throws when the sector has no active panel.
		 */
		public String[] getFooterAction(String cat_id) {
			String[] actions = new String[2];
			 Cursor cursor = db.query("tbl_FooterPanels",new String[]{"actionType, actionParameter"},"sectorID=? AND active=\"1\"",new String[]{cat_id},null,null,"f_ID ASC");
		     cursor.moveToFirst();
		     actions[0] = cursor.getString(0);
		     actions[1] = cursor.getString(1);
		     cursor.close();
	        return actions;
	    }
		
		/**
		 * Points the Language setting at ID by rewriting the application row whose setting_id is
		 * "0". Only an update is issued, so if that row is absent nothing is written and only the
		 * log line is skipped.
		 */
		public void changeLanguage(String ID) {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
	        // setting_ID here and setting_id in the WHERE clause name the same column, because
	        // SQLite column names are case-insensitive.
	        cv.put("setting_ID","0");
	        cv.put("variable", "Language");
	        cv.put("value", ID);
	        if (db.update("application", cv, "setting_id=?",new String[]{"0"}) > 0) {
	       
	        System.out.println("Language Changed to: "+ID);
	        }
	        
			// Marking the transaction successful before endTransaction makes the end commit;
			// without this call the update would be rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		/**
		 * Fetches changes for one table from the update service and imports them. small chooses
		 * initTable, which holds the whole body in memory; false chooses initLargeTable, which
		 * streams tab rows. Network, protocol and parse errors are printed and swallowed, so the
		 * method returns normally whether or not anything was imported, and it blocks the calling
		 * thread for the whole exchange.
		 */
		public void updateTable(String tblName, boolean small) {
		    
			Log.d("iguide.JSON", "UpdateTable: " + tblName);
	         HttpClient net = new DefaultHttpClient();
	         
	         // Sequence 0 is sent when the sequence table has no row for tblName, which is
	         // getSequence's fallback.
	         int sequence = getSequence(tblName);
	         Log.d("iguide.JSON", "requesting update data for JSON seq " + sequence);
	         String query = "https://updates.example/json/updatec.php?xu=USERNAME&xp=PASSWORD&seq=" + sequence + "&tname="+tblName+"&langprefix=eng";
	         
	         try {
	             URL url = new URL(query);
	             HttpGet httpRequest = new HttpGet(url.toURI());
	             HttpResponse response;
	             response = net.execute(httpRequest);
	             HttpEntity entity = response.getEntity();
	             // BufferedHttpEntity reads a non-repeatable response fully into memory, so
	             // parsing works on that copy rather than on the open connection.
	             BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	             InputStream is = bufHttpEntity.getContent();

	             if (small) {
	                 initTable(is, "UTF-8");
	             } else
	                 initLargeTable(is, "UTF-8");
	             is.close();
	         } catch (MalformedURLException e) {
	             e.printStackTrace();
	         } catch (ClientProtocolException e) {
	             e.printStackTrace();
	         } catch (URISyntaxException e) {
	             e.printStackTrace();
	         } catch (IOException e) {
	             e.printStackTrace();
	         } catch (JSONException e) {
	             e.printStackTrace();
	         } catch (IllegalStateException e) {
	             e.printStackTrace();
	         }

	     }
		
		
		
		/**
		 * Posts txt to h under the "status" key of the message's data bundle. A null handler means
		 * there is no listener, so nothing is sent.
		 */
		private void sendUpdate(Handler h, String txt)
		{
			if (h != null)
			{	
				Message msg = h.obtainMessage();		            
	            msg.getData().putString("status",txt);
	            h.sendMessage(msg);
			}
		}
		/**
		 * Imports a small update payload. The stream is read to a string and parsed as one object,
		 * and its "iguide" array is taken; the first element's text picks the add method. All rows
		 * are written inside one transaction with locking turned off, and locking is turned back
		 * on afterwards.
		 */
		public void initTable(InputStream stream, String enc)
				throws JSONException, IOException {
			// Decoding is fixed to UTF-8, and the reader's buffer is 8 characters.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line terminators; appending "\n" keeps the lines apart, and JSON
			// parsing treats it as whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			String json = sb.toString();
			
			JSONObject parent = new JSONObject(json);
	         // getJSONArray throws JSONException when "iguide" is missing or is not an array; that
	         // reaches updateTable before any write.
	         JSONArray jArray = parent.getJSONArray("iguide");
	         
	         // toString renders the first element as {"key":[...]}. The tests below start at
	         // offset 2, just past the opening brace and quote, so they compare against the first
	         // key name.
	         String test = jArray.getJSONObject(0).toString();
	     	         
	        // Locking stays off for the whole bulk write and is restored only after the
	        // transaction has ended.
	        db.setLockingEnabled(false);
			try {
				db.beginTransaction();
				// Each key is tested together with its closing quote, so a prefix never claims a
				// longer key. For {"eventscategories":[...]}, startsWith("events\"", 2) fails
				// because the seventh character is c, not a quote, and the eventscategories branch
				// matches instead. When no key matches, nothing is written.
				if(test.startsWith("application\"", 2))
	        	 {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("application");
	        	 // A JSONException inside an add method is printed and swallowed.
	        	 // setTransactionSuccessful still runs, so elements written before the bad one are
	        	 // committed.
	        	 try {
	     			addSetting(jArray);
	     			            }
	     		catch (JSONException e) {
	     			e.printStackTrace();
	     		}
	        	 }
	         else if(test.startsWith("categories\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("categories");
	        	 try {
	      			addCat(jArray);
	      			            }
	      		catch (JSONException e) {
	      			e.printStackTrace();
	      			}
	         }
	         else if(test.startsWith("deals\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("deals");
	        	 try {
	       			addDeal(jArray);
	       			           }
	       		catch (JSONException e) {
	       			e.printStackTrace();
	       		}
	         }
	         else if(test.startsWith("destinations\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("destinations");
	        	 try {
	        		addDestination(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("events\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("events");
	        	 try {
	        		addEvent(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("eventscategories\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("eventscategories");
	        	 try {
	        		addEventCat(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("featuresenabled\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("featuresenabled");
	        	 try {
	        		addFeature(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("location\"", 2))
	         {
	        	 // The location payload is written by addProduct into the product table, under the
	        	 // location sequence category.
	        	 jArray = jArray.getJSONObject(0).getJSONArray("location");
	        	 try {
	        		addProduct(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("mainappgalleryimages\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("mainappgalleryimages");
	        	 try {
	        		 addMainAppGallery(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("news\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("news");
	        	 try {
	        		addNews(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("reviews\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("reviews");
	        	 try {
	        		addReview(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("showcasefiles\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("showcasefiles");
	        	 try {
	        		addFile(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("subpages\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("subpages");
	        	 try {
	        		addSubPage(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("loccategories\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("loccategories");
	        	 try {
	        		addLoccat(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("catlocalisations\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("catlocalisations");
	        	 
	         }
	         else if(test.startsWith("appsectors\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("appsectors");
	        	 try {
	        		 addAppSectors(jArray);
	        		            }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("heroimages\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("heroimages");
	        	 try {
	        		 addHeroImages(jArray);
	        		 }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("languages\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("languages");
	        	 try {
	        		 addLanguages(jArray);
	        		 }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("languagestrings\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("languagestrings");
	        	 try {
	        		 addLanguageStrings(jArray);
	        		 }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("footerpanels\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("footerpanels");
	        	 try {
	        		 addFooterPanels(jArray);
	        		 }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
	         else if(test.startsWith("api_eventloc\"", 2))
	         {
	        	 jArray = jArray.getJSONObject(0).getJSONArray("api_eventloc");
	        	 try {
	        		 addAPIEventLocs(jArray);
	        		 }
	        	catch (JSONException e) {
	        		e.printStackTrace();
	        	}
	         }
				// Reached only when no exception escaped the branches. Any other exception type
				// skips it, and endTransaction then rolls back every write of this payload,
				// including sequence updates.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// End the transaction.
				db.endTransaction();
			}

			db.setLockingEnabled(true);
			Log.d("iguideJSON.import", "finished");

		}
		/**
		 * Streams a large payload with Gson's JsonReader instead of loading it whole. It expects
		 * an object whose first value is an array whose first element is an object whose first
		 * value is the array of tab rows; the wrapper names are read but not checked. Rows are
		 * upserted into the tab table by tab_id whatever table name updateTable was given.
		 */
		public void initLargeTable(InputStream stream, String enc)
				throws JSONException, IOException {
			// use streaming json parser
			JsonReader jr = new JsonReader(new InputStreamReader(stream, "UTF-8"));

			// These opening calls must meet exactly this shape. On anything else they throw
			// IllegalStateException, and since they sit outside the try, the exception reaches
			// updateTable before the transaction begins.
			jr.beginObject();
			jr.nextName();
			
			jr.beginArray();
			jr.beginObject();
			// tabs
			jr.nextName();
			jr.beginArray();

			db.setLockingEnabled(false);
			try {
				db.beginTransaction();
				while (jr.hasNext()) {
					ContentValues cv = new ContentValues();
					jr.beginObject();

					jr.nextName();
					// Each row's first field must be the numeric actionid; nextInt also accepts a
					// string holding an int and throws on anything else, which rolls back the
					// whole import.
					int actionID = jr.nextInt();

					// tab_id
					String currentKey = jr.nextName();
					// The second field is the tab_id. Its value is kept in firstVal because it is
					// the upsert key below, and it is also stored as a column of the row.
					String firstVal = jr.nextString();
					String currentVal = firstVal;
					cv.put(currentKey, currentVal);

					// hasNext turns false at the row's closing brace, which ends the field loop.
					while (jr.hasNext() && jr.peek() != JsonToken.NULL) {
						currentKey = jr.nextName();
						// nextString returns numbers in string form. On a null value it throws;
						// the catch then stores an empty string and consumes the null with
						// nextNull, so the reader stays in step.
						try {
							currentVal = jr.nextString();
						} catch (Exception e) {
							currentVal = "";
							jr.nextNull();
						}
						// Any further actionid key is kept out of the tab row; the row's actionid
						// is handled separately through the sequence table.
						if (currentKey.equalsIgnoreCase("actionid") == false)
							cv.put(currentKey, currentVal);
					}
					jr.endObject();
					// Upsert. Example: {"actionid":42,"tab_id":"7","tab_title":"Intro"} gives cv
					// {tab_id=7, tab_title=Intro}. Tab rows with tab_id "7" are updated, or a row
					// is inserted when none changed, and then the tabs sequence is set to 42.
					int cnt = db.update("tab", cv, "tab_id=?",
							new String[] { firstVal });
					if (cnt == 0)
						db.insert("tab", null, cv);
					// update actionID
					ContentValues seqCV = new ContentValues();
					seqCV.put("actionid", actionID);
					// The tabs sequence is rewritten after every row, so after the loop it holds
					// the last row's actionid, which getSequence("tabs") then reads.
					db.update("sequence", seqCV, "category=?",
							new String[] { "tabs" });
				}
				// An exception anywhere in the row loop skips this line, and the tabs written so
				// far are rolled back together with their sequence updates.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// End the transaction.
				db.endTransaction();
			}		

			db.setLockingEnabled(true);
			Log.d("iguideJSON.import", "finished");
			jr.close();
		}
		/**
		 * Returns column 0 of the first sequence row for cat as an int, or 0 when the category has
		 * no row. updateTable sends this value as seq, and the import methods write the actionid
		 * column of these rows.
		 */
		public int getSequence(String cat) {
	         Cursor cur = db.rawQuery("SELECT * FROM sequence WHERE category = ?", new String[] { cat });
	         int data = 0;
	         if (cur.moveToFirst()) {
	             data = cur.getInt(0);
	         }
	         cur.close();
	         Log.d("iguide.getSeq", "Category:" + cat + ", actionID: " + data);
	         return data;
	     }
		
		
		/**
		 * Upserts application settings keyed by setting_id. Each element must carry id, variable,
		 * value and actionid; a missing key makes getString throw JSONException and leaves earlier
		 * elements written. The application sequence is rewritten per element, so it ends at the
		 * last element's actionid.
		 */
		private void addSetting(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		         String str_ID = jObj.getString("id");
		         ContentValues cv = new ContentValues();
		         cv.put("setting_id", str_ID);
		         cv.put("variable", jObj.getString("variable"));
		         cv.put("value", jObj.getString("value"));

		         int cnt = db.update("application", cv, "setting_id=?", new String[] { str_ID });
		         if (cnt == 0)
		             db.insert("application", null, cv);
		         // update actionID
		         ContentValues seqCV = new ContentValues();
		         seqCV.put("actionid", jObj.getString("actionid"));
		         db.update("sequence", seqCV, "category=?", new String[] { "application" });
		     }
		 }
		
		/**
		 * Upserts a favourite group keyed by its name: an existing name gets its id rewritten, and
		 * a new name is inserted.
		 */
		public void addFavouriteGroup(FavouriteGroups group) throws JSONException {

		         ContentValues cv = new ContentValues();
		         cv.put("favourite_group_name", group.get("favourite_group_name"));
		         cv.put("favourite_group_id", group.get("favourite_group_id"));

		         int cnt = db.update("favouritegroups", cv, "favourite_group_name=?", new String[] { group.get("favourite_group_name") });
		         if (cnt == 0)
		             db.insert("favouritegroups", null, cv);
		     }
		
		/**
		 * Keyed by favourite_loc_id, so a location has one favourite row. Adding it again under
		 * another group name moves it to that group instead of adding a second row.
		 */
		public void addFavourite(Favourite favourite) throws JSONException {

	         ContentValues cv = new ContentValues();
	         cv.put("favourite_group_name", favourite.get("favourite_group_name"));
	         cv.put("favourite_loc_id", favourite.get("favourite_loc_id"));
	         cv.put("favourite_loc_name", favourite.get("favourite_loc_name"));

	         int cnt = db.update("favourite", cv, "favourite_loc_id=?", new String[] { favourite.get("favourite_loc_id") });
	         if (cnt == 0)
	             db.insert("favourite", null, cv);
	     }
		
		/**
		 * Deletes every favourite row that has this location id.
		 */
		public void removeFavourite(Favourite favourite) throws JSONException {
	        db.delete("favourite", "favourite_loc_id=?", new String[] { String.valueOf(favourite.get("favourite_loc_id")) });
	    }
		
		/**
		 * Deletes only the group row; favourite rows naming this group stay in the favourite table
		 * with that group name.
		 */
		public void removeFavouriteGroup(FavouriteGroups group) throws JSONException {
	        db.delete("favouritegroups", "favourite_group_name=?", new String[] { String.valueOf(group.get("favourite_group_name")) });
	    }
		
		/**
		 * Returns every favourite, one Favourite per row, in SQLite's row order since there is no
		 * filter or ordering.
		 */
		public List<Favourite> getAllFavourites() {
			List<Favourite> stg = new ArrayList<Favourite>();
		   Cursor cursor =  db.query("favourite", new String[]{"*"}, null, new String[] {}, null, null, null);		
			cursor.moveToFirst();
		   while (!cursor.isAfterLast())
		    {
		    Favourite p = new Favourite(cursor);
		    stg.add(p);
		    cursor.moveToNext();
		}
		cursor.close();
		return stg;
		   }

		/**
		 * Per-element upsert. Each key becomes a column except actionid, whose value goes to the
		 * featuresenabled sequence row as soon as the key is met. A value getString cannot read is
		 * stored as an empty string. The feature row is then updated, or inserted when no row
		 * changed.
		 */
		private void addFeature(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "featuresenabled" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         // The featureid match uses the value of the first key that keys() yields, not a
		         // named key, so the element's first field is expected to carry the feature id.
		         int cnt = db.update("feature", cv, "featureid=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("feature", null, cv);
		     }
		 }
		
		/**
		 * Same per-key pattern as addFeature, writing product rows and the location sequence. Here
		 * the upsert key is named explicitly as id, so an element without id makes getString
		 * throw.
		 */
		private void addProduct(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "location" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		        }

		         int cnt = db.update("product", cv, "id=?", new String[] { jObj.getString("id") });
		         if (cnt == 0)
		             db.insert("product", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for event rows and the events sequence. As in addFeature, the id match uses
		 * the value of the element's first key.
		 */
		private void addEvent(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "events" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal); 
		         } 

		         int cnt = db.update("event", cv, "id=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("event", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for subpage rows and the subpages sequence, with the id match again taken
		 * from the first key's value.
		 */
		private void addSubPage(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "subpages" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal); 
		         } 

		         int cnt = db.update("subpage", cv, "id=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("subpage", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for eventcategory rows and the eventscategories sequence, with the id match
		 * taken from the first key's value.
		 */
		private void addEventCat(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "eventscategories" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("eventcategory", cv, "id=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("eventcategory", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for news rows and the news sequence, with the id match taken from the first
		 * key's value.
		 */
		private void addNews(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "news" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("news", cv, "id=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("news", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for showcasefile rows and the showcasefiles sequence, keyed by the named
		 * file_id field.
		 */
		private void addFile(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "showcasefiles" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("showcasefile", cv, "file_id=?", new String[] { jObj.getString("file_id")});
		         if (cnt == 0)
		             db.insert("showcasefile", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for review rows and the reviews sequence, with the id match taken from the
		 * first key's value.
		 */
		private void addReview(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "reviews" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("review", cv, "id=?", new String[] { jObj.getString(jObj.keys().next())});
		         if (cnt == 0)
		             db.insert("review", null, cv);
		     }
		 }
		
		/**
		 * Same per-key pattern, upserting package rows keyed by the named packageid field.
		 */
		private void addPack(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "eventscategories" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("package", cv, "packageid=?", new String[] { jObj.getString("packageid")});
		         if (cnt == 0)
		             db.insert("package", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for destination rows and the destinations sequence, keyed by the named id
		 * field.
		 */
		private void addDestination(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "destinations" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		        }

		         int cnt = db.update("destination", cv, "id=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("destination", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for mainappgalleryimage rows and the mainappgalleryimages sequence, keyed
		 * by id.
		 */
		private void addMainAppGallery(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "mainappgalleryimages" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("mainappgalleryimage", cv, "id=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("mainappgalleryimage", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for pushnotification rows and the notifications sequence, keyed by id.
		 */
		private void addNotification(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "notifications" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("pushnotification", cv, "id=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("pushnotification", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for loccat rows and the loccategories sequence; these link rows tie a
		 * location to a category.
		 */
		private void addLoccat(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "loccategories" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		        }

		         // The match needs both catid and locid, so one location can sit under several
		         // categories. A pair seen before is updated, and a new pair is inserted.
		         int cnt = db.update("loccat", cv, "catid=? and locid=?", new String[] { jObj.getString("catid"), jObj.getString("locid") });
		         if (cnt == 0)
		             db.insert("loccat", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for category rows and the categories sequence, keyed by cat_id.
		 */
		private void addCat(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "categories" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("category", cv, "cat_id=?", new String[] { jObj.getString("cat_id")});
		         if (cnt == 0)
		             db.insert("category", null, cv);
		     }
		 }
		
		/**
		 * Inserts a sequence row holding only actionid unless a row with that value already
		 * exists. The update sets the column to the value it already has; it serves only to count
		 * whether such a row is present.
		 */
		private void addSequence(String val) {
		     ContentValues cv = new ContentValues();
		     cv.put("actionid",val);

		     int cnt = db.update("sequence", cv, "actionid=?", new String[] { val });
		     if (cnt == 0)
		         db.insert("sequence", null, cv);
		 }
		
		/**
		 * Same pattern for deal rows and the deals sequence, keyed by id.
		 */
		private void addDeal(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "deals" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         // "Deal" here and "deal" in the read methods name the same table, because SQLite
		         // table names are case-insensitive.
		         int cnt = db.update("Deal", cv, "id=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("Deal", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_AppSectors rows and the appsectors sequence, keyed by sectorID.
		 */
		private void addAppSectors(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "appsectors" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("tbl_AppSectors", cv, "sectorID=?", new String[] { jObj.getString("sectorID")});
		         if (cnt == 0)
		             db.insert("tbl_AppSectors", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_HeroImages rows and the heroimages sequence.
		 */
		private void addHeroImages(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "heroimages" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         // The payload key is h_id while the column is h_ID. SQLite column names are
		         // case-insensitive, so the h_id entry in cv writes that column, and the match
		         // finds the same row.
		         int cnt = db.update("tbl_HeroImages", cv, "h_ID=?", new String[] { jObj.getString("h_id")});
		         if (cnt == 0)
		             db.insert("tbl_HeroImages", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_Languages rows and the languages sequence.
		 */
		private void addLanguages(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	        seqCV.put("actionid", currentVal);
		       	        db.update("sequence", seqCV, "category=?", new String[] { "languages" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         // The column ID and the payload key id are matched the same case-insensitive way
		         // as in addHeroImages.
		         int cnt = db.update("tbl_Languages", cv, "ID=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("tbl_Languages", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_LanguageStrings rows and the languagestrings sequence, keyed by
		 * string_id; getLanguageStrings and getDefaultText read these rows.
		 */
		private void addLanguageStrings(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "languagestrings" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("tbl_LanguageStrings", cv, "string_id=?", new String[] { jObj.getString("string_id")});
		         if (cnt == 0)
		             db.insert("tbl_LanguageStrings", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_FooterPanels rows and the footerpanels sequence. The f_ID column is
		 * matched against the payload's f_id key case-insensitively.
		 */
		private void addFooterPanels(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "footerpanels" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("tbl_FooterPanels", cv, "f_ID=?", new String[] { jObj.getString("f_id")});
		         if (cnt == 0)
		             db.insert("tbl_FooterPanels", null, cv);
		     }
		 }
		
		/**
		 * Same pattern for tbl_APIEventLoc rows and the api_eventloc sequence, keyed by ID from
		 * the payload's id; getEventsByDate joins these rows to products.
		 */
		private void addAPIEventLocs(JSONArray array) throws JSONException {
		     for (int i = 0; i < array.length(); i++) {
		         JSONObject jObj = array.getJSONObject(i);
		        String currentKey,currentVal;
		        Iterator<String> iterator = jObj.keys();
		        ContentValues cv = new ContentValues();
		        while(iterator.hasNext()){
		        	currentKey = iterator.next();
		        	currentVal = "";
		        	try
		        	{
		        		currentVal = jObj.getString(currentKey);
		        	}
		        	catch(JSONException e)
		        	{
		        		
		        	}
		        	if(currentKey.equalsIgnoreCase("actionid"))
		        	{
		        		ContentValues seqCV = new ContentValues();
		       	         seqCV.put("actionid", currentVal);
		       	         db.update("sequence", seqCV, "category=?", new String[] { "api_eventloc" });
		        	}
		        	else
		        		cv.put(currentKey, currentVal);
		         } 

		         int cnt = db.update("tbl_APIEventLoc", cv, "ID=?", new String[] { jObj.getString("id")});
		         if (cnt == 0)
		             db.insert("tbl_APIEventLoc", null, cv);
		     }
		 }
		
		/**
		 * Returns active destinations as (id, title, url); the single projection string yields
		 * those three columns in that order.
		 */
		public List<Destination> getDestinations()
	     {
	         List<Destination> stg = new ArrayList<Destination>();
	         Cursor cursor = db.query("destination", new String[] { "id, title, url",  }, "active == \"1\"", null, null, null, null);
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Destination d = new Destination(cursor.getString(0),cursor.getString(1),cursor.getString(2));
	             stg.add(d);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
		
		/**
		 * Built in code with no database access. The list order is the order of the add calls, and
		 * the two share entries carry an empty url.
		 */
		public List<Destination> getSocialDestinations()
	     {
	         List<Destination> stg = new ArrayList<Destination>();
	         
	         Destination d1 = new Destination("one","FOLLOW US ON TWITTER","https://twitter.com/exampleguide");
	         stg.add(d1);
	         Destination d2 = new Destination ("twa","LIKE US ON FACEBOOK","https://www.facebook.com/pages/Example-Guide/000000000000000");
	         stg.add(d2);
	         Destination d4 = new Destination ("frr","SHARE ON TWITTER","");
	         stg.add(d4);
	         Destination d5 = new Destination ("fvv","SHARE ON FACEBOOK","");
	         stg.add(d5);
	         Destination d6 = new Destination ("six","FOLLOW US ON GOOGLE PLUS","https://plus.google.com/000000000000000000000");
	         Destination d7 = new Destination ("sev","FOLLOW US ON PINTEREST","https://www.pinterest.com/exampleguide");
	         Destination d8 = new Destination ("eit","FOLLOW US ON INSTAGRAM","http://instagram.com/exampleguide");
	         stg.add(d8);

	         return stg;
	     }
		
		public List<Language> getLanguages()
	     {
	         List<Language> stg = new ArrayList<Language>();
	         // tbl_languages is the table addLanguages writes as tbl_Languages, since table names
	         // are case-insensitive. Only id and language are passed to Language.
	         Cursor cursor = db.query("tbl_languages", new String[] { "ID, language, active",  }, "active == \"1\"", null, null, null, null);
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Language l = new Language(cursor.getString(0),cursor.getString(1));
	             stg.add(l);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }

	     /**
	      * Approved reviews (reviewstatus "1") become strings of id, locationid and reviewdate
	      * joined by single spaces; for example, values 12, 340 and d give "12 340 d".
	      */
	     public List<String> getReviews()
	     {
	         List<String> stg = new ArrayList<String>();
	         Cursor cursor = db.query("review", new String[] { "id,locationid,reviewdate,reviewtitle,reviewcontent, starrating, revieweremail, reviewername",  }, "reviewstatus == \"1\"", null, null, null, null);
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             String str = cursor.getString(0)+" "+cursor.getString(1)+ " "+cursor.getString(2);
	             stg.add(str);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns gallery images whose status is "1", one MainGalleryImage per row, in SQLite's
	      * row order.
	      */
	     public List<MainGalleryImage> getMainGalleryImages()
	     {
	         List<MainGalleryImage> stg = new ArrayList<MainGalleryImage>();
	         Cursor cursor = db.query("mainappgalleryimage", new String[] { "*",  }, "status == \"1\"", new String[] {}, null, null, null);
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             MainGalleryImage p = new MainGalleryImage(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the live showcase files of active sponsored products. One files query runs per
	      * product, so the list is grouped by product in title order and costs one query plus one
	      * per product.
	      */
	     public List<ShowCaseFile> getPhotoGalleryImages()
	     {
	         List<ShowCaseFile> stg = new ArrayList<ShowCaseFile>();
	         Cursor cursor = db.query("product", new String[] { "*",  }, "active == \"1\" and sponsorTrue= \"1\"", null, null, null, "title");
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Product p_temp = new Product(cursor);
	             String theID = p_temp.get("id");
	             Cursor cursor2 = db.query("showcasefile", new String[] { "*",  }, "file_live == \"1\" and file_location_id=?", new String[]{theID}, null, null, null);
	 	         cursor2.moveToFirst();
	 	         while (!cursor2.isAfterLast()) {
	 	             ShowCaseFile s = new ShowCaseFile(cursor2);
	 	             stg.add(s);
	 	             cursor2.moveToNext();
	 	         }
	 	         cursor2.close();
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the active products of a category ordered by title, printing the elapsed
	      * milliseconds.
	      */
	     public List<Product> getProducts(String catid) {
	         List<Product> stg = new ArrayList<Product>();
	         long start = SystemClock. elapsedRealtime();   
	         Cursor cursor = db.query("product", new String[]{"*"}, "active == \"1\" and catid=?", new String[] {catid}, null, null, "title");
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Product p = new Product(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * Matches file_extension against the upper-case text YOUTUBE, whereas getFilesByExtension
	      * lower-cases its argument before matching.
	      */
	     public List<ShowCaseFile> getVideos() {
	         List<ShowCaseFile> stg = new ArrayList<ShowCaseFile>();
	        long start = SystemClock. elapsedRealtime();   
			String yut = "YOUTUBE";
			
	         Cursor cursor = db.query("showcasefile", new String[]{"*"}, "file_live == \"1\" and file_extension=?", new String[] {yut}, null, null, null);
		
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             ShowCaseFile p = new ShowCaseFile(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * Returns every news row ordered by id, with no status filter.
	      */
	     public List<News> getNews() {
	         List<News> stg = new ArrayList<News>();
	        long start = SystemClock. elapsedRealtime();   
			 
	         Cursor cursor = db.query("news", new String[]{"*"}, null, null, null, null, "id");
		
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             News p = new News(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * Returns active products linked to catid through active loccat rows. For catid "85" (any
	      * letter case) the list is ordered by id descending; every other catid is ordered by
	      * title.
	      */
	     public List<Product> getProductsFromLocCat(String catid) {
	         List<Product> stg = new ArrayList<Product>();
	         Cursor cursor;
	         if(catid.equalsIgnoreCase("85") == true)
	         {
	        	 cursor = db.query("product", new String[]{"*"}, "active == \"1\" and id in (select locid from loccat where active=\"1\" and catid=?) ", new String[] {catid}, null, null, "id DESC");
	         }
	         else
	         {
	        	 cursor = db.query("product", new String[]{"*"}, "active == \"1\" and id in (select locid from loccat where active=\"1\" and catid=?)", new String[] {catid}, null, null, "title");
	         }
		         cursor.moveToFirst();
		         while (!cursor.isAfterLast()) {
		             Product p = new Product(cursor);
		             stg.add(p);
		             cursor.moveToNext();
		         }
		         cursor.close();
	         return stg;
	     }
		
		/**
		 * Returns the last active product with this title. When nothing matches it returns the
		 * empty Product made by the no-argument constructor, not null, unlike getProductById.
		 */
		public Product getProductFromTitle(String title)     {
	         Product stg = new Product();
	         long start = SystemClock. elapsedRealtime();   
	         Cursor cursor = db.query("product", new String[]{"*"}, "active == \"1\" and title=?", new String[] {title}, null, null, "title");
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Product p = new Product(cursor);
	             stg = p;
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * Returns every active product ordered by title, printing the elapsed milliseconds.
	      */
	     public List<Product> getAllProducts(String sql) {
	         List<Product> stg = new ArrayList<Product>();
	         long start = SystemClock. elapsedRealtime();
	         Cursor cursor = db.query("product", new String[]{"*"}, "active == \"1\" ", new String[] {}, null, null, "title");
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Product p = new Product(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * sql is appended verbatim after active == "1" and, so it must be a complete SQL
	      * condition with its own quoting. For example, catid='5' gives the clause active == "1"
	      * and catid='5'.
	      */
	     public List<Product> getProductsByFilter(String sql) {
	         List<Product> stg = new ArrayList<Product>();
	         long start = SystemClock. elapsedRealtime();
	         Cursor cursor = db.query("product", new String[]{"*"}, "active == \"1\" and "+sql, new String[] {}, null, null, "title");
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Product p = new Product(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in prod "+tm);
	         return stg;
	     }
	     
	     /**
	      * Returns the event with this id regardless of status, or null when there is none; with
	      * several rows the last one wins.
	      */
	     public Event getEventById(String id)
	     {
	    	 Event stg = null;
	    	  Cursor cursor = db.query("event", new String[]{"*"}, "id=?", new String[] {id}, null, null, null);
	  		
	          cursor.moveToFirst();
	          while (!cursor.isAfterLast()) {
	              Event p = new Event(cursor);
	             stg = p;
	              cursor.moveToNext();
	          }
	          cursor.close();
	          return stg;
	     }
	     
 	    /**
 	     * Returns a product only when it is active; an inactive or unknown id gives null.
 	     */
 	    public Product getProductById(String id)
 	     {
 	    	 Product stg = null;
 	    	  Cursor cursor = db.query("product", new String[]{"*"}, "active == \"1\" and id=?", new String[] {id}, null, null, null);
 	  		
 	          cursor.moveToFirst();
 	          while (!cursor.isAfterLast()) {
 	              Product p = new Product(cursor);
 	             stg = p;
 	              cursor.moveToNext();
 	          }
 	          cursor.close();
 	          return stg;
 	     }
 	    
 	   /**
 	    * Returns the news item with this id, or null; there is no status filter, matching getNews.
 	    */
 	   public News getNewsById(String id)
	     {
		 	News stg = null;
		  Cursor cursor = db.query("news", new String[]{"*"}, "id=?", new String[] {id}, null, null, null);
			
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) {
	          News p = new News(cursor);
	         stg = p;
	          cursor.moveToNext();
	      }
	      cursor.close();
	      return stg;
	     }
	    
	    /**
	     * Counts every loccat link for catid, inactive ones included. getProductsFromLocCat lists
	     * only active links to active products, so the two numbers can differ.
	     */
	    public int getProductCountFromLocCats(String catid) {
	         Cursor cur = db.rawQuery("select count(*) from loccat where catid=?", new String[] {catid});  
	         cur.moveToFirst();
	         int val = cur.getInt(0);
	         cur.close();
	         return val;
	     }
	    
	    /**
	     * Counts products in the category whether they are active or not.
	     */
	    public int getCatProductCount(String parent) {
	         Cursor cur = db.rawQuery("select count(*) from product where catid = ?", new String[] {parent});  
	         cur.moveToFirst();
	         int val = cur.getInt(0);
	         cur.close();
	         return val;
	     }

	     /**
	      * Counts child categories whether they are active or not.
	      */
	     public int getCatSubsCount(String parent) {
	         Cursor cur = db.rawQuery("select count(*) from category where cat_parent_id = ?", new String[] {parent});
	         cur.moveToFirst();
	         int val = cur.getInt(0);
	         cur.close();
	         return val;
	     }
	     
	     /**
	      * Returns the subpage with this id, or null; the first column of each matching row is
	      * printed to stdout.
	      */
	     public Subpage getSubPageById(String id)
	     {
	    	 Subpage stg = null;
	    	  Cursor cursor = db.query("subpage", new String[]{"*"}, "id=?", new String[] {id}, null, null, null);
	  			
	          cursor.moveToFirst();
	          while (!cursor.isAfterLast()) {
	        	  System.out.println(cursor.getString(0));
	             Subpage p = new Subpage(cursor);
	             stg = p;
	              cursor.moveToNext();
	          }
	          cursor.close();
	          return stg;
	     }
	     
	     /**
	      * Returns the subpage's content column, or an empty string when no row matches.
	      */
	     public String getSubPageContent(String id)
	     {
	    	 String c = "";
	    	  Cursor cursor = db.query("subpage", new String[]{"content"}, "id=?", new String[] {id}, null, null, null);
	  			
	          cursor.moveToFirst();
	          while (!cursor.isAfterLast()) {
	        	  System.out.println(cursor.getString(0));
	             c = cursor.getString(0);
	              cursor.moveToNext();
	          }
	          cursor.close();
	          return c;
	     }

	     /**
	      * Returns every setting as variable to value. If two rows share a variable, the later row
	      * in cursor order overwrites the earlier one.
	      */
	     public ContentValues getSettings() {
	         ContentValues cv =  new ContentValues();
	         Cursor cursor =  db.query("application", new String[] {"variable","value"}, null, null, null, null, null);		
	     	
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             cv.put(cursor.getString(0), cursor.getString(1));
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return cv;
	     }
	     
	     /**
	      * Returns one setting's value, or null when the variable is missing.
	      */
	     public String getSettings(String key) {
	         String val = null;
	         Cursor cursor =  db.query("application", new String[] {"value"}, "variable=?", new String[] {key}, null, null, null);		
	     	
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             val = cursor.getString(0);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return val;
	     }
	     
	     /**
	      * Maps featuredescription to featureenabled for every feature row; a repeated description
	      * keeps the later row's value.
	      */
	     public ContentValues getFeatures() {
	         ContentValues cv =  new ContentValues();
	         Cursor cursor =  db.query("feature", new String[] {"featuredescription","featureenabled"}, null, null, null, null, null);		
	     	
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             cv.put(cursor.getString(0), cursor.getString(1));
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return cv;
	     }
	     
	     /**
	      * Returns notifications with status "1", ordered by id descending.
	      */
	     public List<Notification> getNotifications() {
	         List<Notification> stg = new ArrayList<Notification>();
	    	 Cursor cursor = db.query("pushnotification", new String[] {"*"}, "status == \"1\"", new String[]{}, null, null, "id desc");
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	        	 Notification cat = new Notification(cursor);
                 stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the active child categories of parent. Each one gets three counts from separate
	      * count queries, so n categories cost 3n+1 queries, and the list is then re-sorted in
	      * Java.
	      */
	     public ArrayList<Category> getCats(String parent) {
	         ArrayList<Category> stg = new ArrayList<Category>();
	         Cursor cursor = db.query("category", new String[] {"cat_id","cat_parent_id","cat_name","cat_description","cat_imagepanel","cat_subtitletext","cat_introcontent","orderid"}, "active == \"1\" and cat_parent_id=?", new String[] {parent}, null, null, "orderid asc");
	     	
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	        	 Category cat = new Category(cursor);
	        	 cat.product_count = (this.getCatProductCount(cat.getId()));
	             cat.subcat_count = (this.getCatSubsCount(cat.getId()));
	             cat.prod_count_by_loc = (this.getProductCountFromLocCats(cat.getId()));
	         	 stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         // Sorts by the integer value of orderid, so "9" comes before "10" whatever order SQL
	         // gave the text. A missing, empty or "null" orderid counts as 0, and other
	         // non-numeric text makes Integer.valueOf throw. Collections.sort is stable, so equal
	         // orderids keep the SQL order.
	         Collections.sort(stg,new Comparator<Category>() {
	        	 @Override
	        	 public int compare(Category o1, Category o2) {
	        		 int o1Int = 0;
	        		 int o2Int = 0;
	        		 if (o1.get("orderid") !=null && !o1.get("orderid").toString().equalsIgnoreCase("") && !o1.get("orderid").toString().equalsIgnoreCase("null"))
	        		 {
	        			 o1Int = Integer.valueOf(o1.get("orderid"));
	        		 }
	        		 if (o2.get("orderid") !=null && !o2.get("orderid").toString().equalsIgnoreCase("") && !o2.get("orderid").toString().equalsIgnoreCase("null"))
	        		 {
	        			 o2Int = Integer.valueOf(o2.get("orderid"));
	        		 }
	        	        return o1Int - o2Int;
	        	     }  
	        	});
	         return stg;
	     }
	     
	     /**
	      * Like getCats(parent), but filter is appended raw after and in the WHERE clause, orderid
	      * is not selected and no sort is applied, so the order is SQLite's.
	      */
	     public List<Category> getCats(String parent, String filter) {
	         List<Category> stg = new ArrayList<Category>();
	         Cursor cursor = db.query("category", new String[] {"cat_id","cat_parent_id","cat_name","cat_description","cat_imagepanel","cat_subtitletext","cat_introcontent"}, "active == \"1\" and cat_parent_id=? and " +
	         filter, new String[] {parent}, null, null, null);
			
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Category cat = new Category(cursor);              
	             cat.product_count = (this.getCatProductCount(cat.getId()));
	             cat.subcat_count = (this.getCatSubsCount(cat.getId()));
	             cat.prod_count_by_loc = (this.getProductCountFromLocCats(cat.getId()));
	             stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns event categories with status "1", one EventCategory per row.
	      */
	     public List<EventCategory> getEventCats() {
	         List<EventCategory> stg = new ArrayList<EventCategory>();
	         Cursor cursor = db.query("eventcategory", new String[] {"*"}, "status == \"1\"", new String[] {}, null, null, null);
			
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             EventCategory cat = new EventCategory(cursor);              
	             stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the active deal with this id, or null. Unlike the list methods, no isValid date
	      * check is applied.
	      */
	     public Deal getDealById(String id) {
	          
	         Deal deal = null;
	         Cursor cursor = db.query("deal", new String[] {"*"}, "status=\"1\" and id=?", new String[] {id}, null, null, null);
				
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             deal = new Deal(cursor);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return deal;
	     }
	     
	     /**
	      * Keeps only the active deals that Deal.isValid accepts for one instant taken before the
	      * loop, so every deal is judged against the same moment.
	      */
	     public List<Deal> getAllDeals() {
	         List<Deal> stg = new ArrayList<Deal>();
	         Date now = new Date();
	         	 	         
	         Cursor cursor = db.query("deal", new String[]{"*"}, "status=\"1\"", new String[]{}, null, null, null);
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Deal cat = new Deal(cursor);
	             if (cat.isValid(now))
	             	stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Same as getAllDeals, restricted to deals whose locationidlink equals pid.
	      */
	     public List<Deal> getDealsByProduct(String pid) {
	         List<Deal> stg = new ArrayList<Deal>();
	         Date now = new Date();
	         	 	         
	         Cursor cursor = db.query("deal", new String[]{"*"}, "status=\"1\" and locationidlink=?", new String[]{pid}, null, null, null);
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Deal cat = new Deal(cursor);
	             if (cat.isValid(now))
	             	stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Same as getAllDeals, but judged against the caller's date instead of the current time.
	      */
	     public List<Deal> getDealsByDate(Date now) {
	         List<Deal> stg = new ArrayList<Deal>();
	         
	         Cursor cursor = db.query("deal", new String[]{"*"}, "status=\"1\"", new String[]{}, null, null, null);
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Deal cat = new Deal(cursor);
	             if (cat.isValid(now))
	             	stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     // The valid deals whose title is LIKE the pattern where; a null where gives all valid deals.
	     public List<Deal> getDealsByFilter(String where)  {
	         List<Deal> stg = new ArrayList<Deal>();	         
	         Date now = new Date();
	         // where is used as a LIKE pattern, so the caller supplies the wildcards. "%spa%"
	         // matches titles containing spa, while "spa" matches only a title equal to it;
	         // SQLite's LIKE ignores case for ASCII letters.
	         Cursor cursor = db.query("deal", new String[]{"*"}, where == null ? "status=\"1\"  " : "status=\"1\" and title like ?", where == null ? null : new String[]{where}, null, null, null);
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Deal cat = new Deal(cursor);	    
	          	
	             if (cat.isValid(now))
	             	stg.add(cat);
	                     
	             cursor.moveToNext();
	         }
	         cursor.close();
	        
	         return stg;
	     }
	     
	     /**
	      * Runs one query per product id, in list order, and concatenates the results. A deal
	      * appears once for each time its locationidlink occurs in products, and an empty list
	      * returns an empty result without any query.
	      */
	     public List<Deal> getDealsForProducts(List<String> products) {
	         List<Deal> stg = new LinkedList<Deal>();
	         Date now = new Date();
	         for (int i=0; i< products.size(); i++) {   	 	         
		         Cursor cursor = db.query("deal", new String[]{"*"}, "status=\"1\" and locationidlink=?", new String[]{products.get(i)}, null, null, null);
		     
		         cursor.moveToFirst();
		         while (!cursor.isAfterLast()) {
		             Deal cat = new Deal(cursor);
		                 
		             if (cat.isValid(now))
		             	stg.add(cat);
		          	             
		             cursor.moveToNext();
		         }
		         cursor.close();
	         }
	         return stg;
	     }
	     
	     /**
	      * Returns the image of the sector's active hero row with the highest h_ID. The hard-coded
	      * file name is returned when categoryID is null or no active row matches; in that case
	      * getString throws on the empty cursor and the catch keeps the default.
	      */
	     public String getHeroImage(String categoryID)
	     {		
	    	String imageURL = "HEROIMAGE-1360075319Example.png";
	    	if(categoryID != null)
	    	{
		        Cursor cursor = db.query("tbl_HeroImages",new String[]{"image"}, "active=\"1\" AND sectorID=?",new String[]{categoryID},null,null,"h_ID DESC");
		        cursor.moveToFirst();
		        try
		        {
		        	imageURL = cursor.getString(0);
		        }
		        catch (Exception e)
		        {
		        
		        }
		        cursor.close();
	    	}
	       
	        return imageURL;
	     }
	     
	     /**
	      * Returns the sectorID of the first active sector with this name; "1" is kept when none
	      * matches, because getString throws and the catch leaves the default.
	      */
	     public String getSectorIDFromTitle(String title)
	     {		
	    	String sectorID = "1";
	        Cursor cursor = db.query("tbl_AppSectors",new String[]{"sectorID"}, "active=\"1\" AND sectorName=?",new String[]{title},null,null,null);
	        cursor.moveToFirst();
	        try
	        {
	        	sectorID = cursor.getString(0);
	        }
	        catch (Exception e)
	        {
	        
	        }
	        cursor.close();
	        return sectorID;
	     }
	     
	     /**
	      * Parses dateString as day, full month name and year, using the default locale's month
	      * names, and reformats it as yyyy-MM-dd. It returns the event-location rows for that day
	      * joined to active products, ordered by the product's orderid. If parsing fails, the
	      * trace is printed and the current date is used instead.
	      */
	     public List<Event> getEventsByDate(String dateString)
	     {
	    	 List<Event> events = new ArrayList<Event>();
	    	 Date currentDate = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy");
				try {
					currentDate = dateFormat.parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String thisStringDate = dbDateFormat.format(currentDate);
				
				// a.date is compared as text, so it must be stored in the same yyyy-MM-dd form.
				// SELECT * over the join gives Event a cursor with the columns of both tables.
				String qry = "SELECT * FROM tbl_APIEventLoc a INNER JOIN product b ON a.locid=b.id WHERE a.date=? AND b.active=1 ORDER BY b.orderid";
				Cursor cursor = db.rawQuery(qry,new String[]{thisStringDate});
				cursor.moveToFirst();
			 	while (!cursor.isAfterLast()) 
			 	{				 	
			 		Event event = new Event(cursor);
			 		events.add(event);
			 		cursor.moveToNext();
				}
				cursor.close();
	    	 
	    	 return events;
	     }
	     
	     /**
	      * Returns events with status "1" in category cid, in SQLite's row order.
	      */
	     public List<Event> getEventsByCat(String cid) {
	         List<Event> stg = new ArrayList<Event>();
	         	 	         
	         Cursor cursor = db.query("event", new String[]{"*"}, "status=\"1\" and category=?", new String[]{cid}, null, null, null);
	     
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Event cat = new Event(cursor);
	             stg.add(cat);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the active tabs of one location ordered by tab_orderid, printing the elapsed
	      * milliseconds with the id.
	      */
	     public List<Tab> getTabs(String id) {
	         List<Tab> stg = new ArrayList<Tab>();
	         long start = SystemClock. elapsedRealtime();
	         Cursor cursor = db.query("tab", new String[] {"*"}, "active == \"1\" and ref_location_id=?", new String[] {id}, null, null, " tab_orderid ");
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Tab p = new Tab(cursor);
	             stg.add(p);
	             String temp = p.get("tab_title");
	             String temp1 = p.get("tab_id");
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in tabs for id "+id+" : "+tm);
	         return stg;    
	     }
	     
	     /**
	      * Returns one Subpage per stored row, in SQLite's row order.
	      */
	     public List<Subpage> getAllSubpages() {
	         List<Subpage> stg = new ArrayList<Subpage>();
	         // The subpage table has no status column, so every stored page is listed.
	         Cursor cursor = db.query("subpage", new String[]{"*"}, null, null, null, null, null);
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             Subpage p = new Subpage(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         return stg;
	     }
	     
	     /**
	      * Returns the live showcase files of one location, in SQLite's row order, printing the
	      * elapsed milliseconds.
	      */
	     public List<ShowCaseFile> getFiles(String location_id) {
	         List<ShowCaseFile> stg = new ArrayList<ShowCaseFile>();
	         long start = SystemClock. elapsedRealtime();   
	         Cursor cursor = db.query("showcasefile", new String[] {"*"}, "file_live == \"1\" and file_location_id=?", new String[]{location_id}, null, null, null);
			
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             ShowCaseFile p = new ShowCaseFile(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in files for id "+location_id+" : "+tm);
	         return stg;
	     }
	     
	     public List<ShowCaseFile> getFilesByExtension(String location_id, String ext) {
	         List<ShowCaseFile> stg = new ArrayList<ShowCaseFile>();
	         long start = SystemClock. elapsedRealtime();   
	         // ext is lower-cased with Locale.ENGLISH so the result does not depend on the device
	         // locale, such as Turkish rules for the letter i. Stored extensions must therefore be
	         // lower-case to match.
	         Cursor cursor = db.query("showcasefile", new String[] {"*"}, "file_live == \"1\" and file_location_id=? and file_extension=?", new String[]{location_id,ext.toLowerCase(Locale.ENGLISH)}, null, null, null);
			
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             ShowCaseFile p = new ShowCaseFile(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in files for id "+location_id+" : "+tm);
	         return stg;
	     }

	     /**
	      * Same as getFilesByExtension across all locations: live files whose extension equals the
	      * lower-cased ext.
	      */
	     public List<ShowCaseFile> getFilesByExtensionNoLocation(String ext) {
	         List<ShowCaseFile> stg = new ArrayList<ShowCaseFile>();
	         long start = SystemClock. elapsedRealtime();   
	         Cursor cursor = db.query("showcasefile", new String[] {"*"}, "file_live == \"1\" and file_extension=?", new String[]{ext.toLowerCase(Locale.ENGLISH)}, null, null, null);
			
	         cursor.moveToFirst();
	         while (!cursor.isAfterLast()) {
	             ShowCaseFile p = new ShowCaseFile(cursor);
	             stg.add(p);
	             cursor.moveToNext();
	         }
	         cursor.close();
	         long tm = SystemClock. elapsedRealtime() - start;
	         System.out.println("Time in files for id "+" : "+tm);
	         return stg;
	     }
	     
	     public List<String> getMainAudioFiles() {
			 return null;
		 }
		
}
