/*
 * Shows the products of one category, or the results of a title search, as a list that can switch
 * to a map or to a list of deals. The intent extras decide which query fills values from
 * IGDatabase. That same list feeds the product adapter, the map markers and the product ids used
 * to look up deals. Fused location updates start after onResume connects a client, and each fix
 * resorts the list by distance. The isDeals flag records which adapter the ListView shows, and row
 * taps use it to open the product or deal form.
 */
package com.evdelor.android.boynevalley;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Deal;
import com.evdelor.android.data.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ListProducts extends FragmentActivity implements LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * search_string holds the raw search text until onCreate turns it into a title LIKE clause.
	 * When it is non-null, the screen loads search results instead of a category.
	 */
	private String search_string, sectorID;
	/**
	 * True while lv shows adapter2 instead of adapter. The list button, the deals button, the sort
	 * dialog and the row click handler all read or set it, so it must change together with
	 * lv.setAdapter.
	 */
	private Boolean isDeals;
	private MapFragment mMapFragment;
	private LocationRequest mLocationRequest;
	/**
	 * Products for this screen, loaded once in onCreate. The sort dialog and location updates sort
	 * this list in place. It is also the source of the map markers and of the product ids used to
	 * find deals.
	 */
	private List<Product> values;
	/**
	 * Filled only when the show extra is "1".
	 */
	private List<Deal> deals;
	private IGDatabase dbr;
	protected ProductAdapter adapter;
	protected ProductAdapter2 adapter2;
	/**
	 * A show value of "0" hides the filter and deals controls, and "1" loads deals. time is "none"
	 * unless an itinerary time came in the extras; any other value turns on the add-to-itinerary
	 * control in each row.
	 */
	private String show, time;
	/**
	 * Null until the first location fix. CmpByDistance needs it to compute distances.
	 */
	private LatLng myPosition;
	private ImageButton bWeb;
	private Button bViewList, bViewMap, bViewDeals;
	private GoogleMap mMap;
	private boolean connectedYet;
	private LocationManager lm;
	private String sector_title;
	/**
	 * Static copy of the cat_id extra, which the sort dialog passes to ListDeals as sector_title.
	 */
	public static String currentcatid;
	private String parent_category_type, parent_category_id, parentid, news;
	/**
	 * Request codes for the two permission prompts, matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 11;
	private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

	@Override
	protected void onStart() {
		super.onStart();

	}


	@Override
	protected void onStop() {
		super.onStop();
		// onResume connects again and asks for the updates anew.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
	}

    protected void onFinish(){
      super.onStop();
      dbr.close();
      System.out.println("list products finished");
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		  super.onConfigurationChanged(newConfig);
		  // Any configuration change that reaches this activity locks it back to portrait.
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }


	/**
	 * Reads the extras, loads the products (and the deals when show is "1"), wires the view
	 * buttons, starts the map and the permission checks, then installs the product adapter.
	 * Distance sorting only starts later, through the location client that onResume connects.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDeals=false;

        // The extras bundle and the show and cat_id values are required, since each is used below
        // without a null check.
        search_string = getIntent().getExtras().getString("search_string");
        show = getIntent().getExtras().getString("show");

       // For the input O'Neill the fragment becomes  title like '%O''Neill%', and
       // getProductsByFilter receives it in place of a category id.
       if (search_string!=null){
          // quotes are doubled so the search text stays inside the SQL string literal
          search_string=" title like '%"+search_string.replace("'", "''")+"%'";
      }


      try {
		  time = getIntent().getExtras().getString("time");
	  }catch (NullPointerException e){

		  time="none";
	  }
		// A missing time extra also becomes "none", the value the row views test for.
		if(time==null){
			time="none";
		}
  	    parent_category_type = getIntent().getExtras().getString("parent_type");
  	    parent_category_id = getIntent().getExtras().getString("cat_id");
  	    sector_title =getIntent().getExtras().getString("sector_title");
  	    parentid = getIntent().getExtras().getString("parentid");
  	  try	{
  	  	sectorID = getIntent().getExtras().getString("sectorID");
	}catch(NullPointerException e){

	}

		setContentView(R.layout.product_list);

		TextView tv1= (TextView) findViewById(R.id.tLabelMap);
		TextView tv2= (TextView) findViewById(R.id.tLabelList);
		TextView tv3= (TextView) findViewById(R.id.tLabelDeals);
		TextView tv4= (TextView) findViewById(R.id.tLabelFilter);
		// Category id 85 hides the map label and the hide view. ProductAdapter also uses a
		// date-headed row layout for this id.
		if (parent_category_id.equalsIgnoreCase("85")){
			TextView tv = (TextView)  this.findViewById(R.id.hide);
			tv1.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}


		 ImageButton backText = (ImageButton) this.findViewById(R.id.bHomeLogo2);
	     backText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
	     });

		// A show value of "0" removes the filter and deals buttons and their labels, leaving only
		// list and map switching.
		if (show.equalsIgnoreCase("0")){
			 Button bFilter = (Button) findViewById(R.id.filter);
			 bFilter.setVisibility(View.GONE);
			Button bViewDeals2 = (Button) findViewById(R.id.bViewDeals2);

			bViewDeals2.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		}



		 // The filter button opens the sort dialog, which re-sorts values or opens the deals
		 // screen.
		 Button bViewFilter = (Button) findViewById(R.id.filter);
		 bViewFilter.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showSortSelector(search_string);
					}
		     	});

			   Button bmap = (Button) this.findViewById(R.id.bViewMap2);
			   bmap.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mMapFragment.getView().setVisibility(View.VISIBLE);
					lv.setVisibility(View.INVISIBLE);
				}
			      });

  	    		// This database handle stays open for the activity's life. adapter2 queries it for
  	    		// every deal row, and the sort dialog queries deals from it.
  	    		dbr = new IGDatabase(this, getString(R.string.database_name));
           		imageLoader = App.imageLoader;

           		       currentcatid = parent_category_id;
           		       lv = (ListView) findViewById(R.id.listView);

		  			   lv.setTextFilterEnabled(true);

		               // A search matches all products against the LIKE clause; otherwise only the
		               // products linked to the category id are loaded.
		               if (search_string!=null){
		            	   values = dbr.getProductsByFilter(search_string);
		               } else {
		            	   values = dbr.getProductsFromLocCat(parent_category_id);
			               Log.i("iguide",""+values.size()+" products selected from LocCat table id "+parent_category_id);
		               }

		              // Distance sorting here needs category mode and a known position. In search
		              // mode, or before the first fix, the database order stays until a location
		              // update or the sort dialog reorders the list.
		              if (search_string==null && myPosition!=null)
		            	  Collections.sort(values, new CmpByDistance(myPosition));
		              else
		            	  Log.w("iguide","position is not available");

		              /**
		               * Creates a List of String objects of all of the ProductID's
		               * associated to the top level sector of the current product list
		               */
						if (show.equalsIgnoreCase("1")){
							// Deals are looked up by the ids of all loaded products and kept for
							// the deals button.
							List<String> where = getProductIdStringList();
							/** Creates a list of Deal objects
							 *  Th cursor of this list will be used to create the Deals listView
							 **/
							deals = dbr.getDealsForProducts(where);
							System.out.println("Sam: Deals Size "+deals.size());

						}

					  mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
					  // The map arrives later through onMapReady, and mMap is null until then.
					  mMapFragment.getMapAsync(this);

						// From API level M onward, each missing permission is requested at
						// runtime, and setupMap is called now only when fine location is already
						// granted. setupMap does nothing while mMap is null, so the markers are
						// added when onMapReady calls it again.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.ACCESS_COARSE_LOCATION
							) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(this, new String[]
												{Manifest.permission.ACCESS_COARSE_LOCATION},
										MY_PERMISSION_ACCESS_COURSE_LOCATION);
							}
							if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.ACCESS_FINE_LOCATION
							) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(this, new String[]
												{Manifest.permission.ACCESS_FINE_LOCATION},
										MY_PERMISSION_ACCESS_FINE_LOCATION);
							}else {
								setupMap();
							}
						}else{
								setupMap();
						}


					  // The map starts hidden, so the list is the first view shown.
					  mMapFragment.getView().setVisibility(View.INVISIBLE);

					  bViewMap = (Button) this.findViewById(R.id.bViewMap2);
					   bViewMap.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							mMapFragment.getView().setVisibility(View.VISIBLE);
							lv.setVisibility(View.INVISIBLE);
						}
				      });

					   // Returning to the list puts the product adapter back if deals were
					   // showing, then hides the map.
					   bViewList = (Button) this.findViewById(R.id.bViewList2);
					   bViewList.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
						if(isDeals){
							isDeals = false;
							lv.setAdapter(adapter);
						}
						mMapFragment.getView().setVisibility(View.INVISIBLE);
						lv.setVisibility(View.VISIBLE);
						}
				      });


					   // With no deals loaded, the button shows an alert and leaves the view as it
					   // is. Otherwise it builds adapter2 when switching from products and shows
					   // deals in the list. The isDeals check skips the rebuild when deals are
					   // already on screen.
					   bViewDeals = (Button) this.findViewById(R.id.bViewDeals2);
					   bViewDeals.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								/**
								 * If no Deals exists show the user a notification with a go back option
								 */
								if(deals.size() == 0) {
									AlertDialog.Builder dd = new AlertDialog.Builder(ListProducts.this);
									dd.setIcon(android.R.drawable.ic_dialog_alert);
									dd.setMessage("No deals found for this category");
									dd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									});
									dd.show();
								}
								else {
									if(!isDeals){
										/**
										 *  Set the Deals Adapter
										 */
										isDeals = true;
										adapter2 = new ProductAdapter2(deals);
										lv.setAdapter(adapter2);
									}
									mMapFragment.getView().setVisibility(View.INVISIBLE);
									lv.setVisibility(View.VISIBLE);
									}

							}
							});

					   // adapter holds values itself, so sorting values in place reorders the rows
					   // once notifyDataSetChanged is called.
					   adapter = new ProductAdapter(values);

				       lv.setAdapter(adapter);
				       
					   // An optional find_location extra narrows the rows at once, using a
					   // case-insensitive substring match on each product's toString().
					   String searchLocation=getIntent().getExtras().getString("find_location");
					   if (searchLocation!=null) adapter.filterProducts(searchLocation);
					   
				       // Row taps read isDeals to know whether the tapped item is a Deal or a
				       // Product. Each case opens its form with pid set to the item's id, plus the
				       // category extras.
				       lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								if(isDeals) {
								    Deal d = (Deal)parent.getItemAtPosition(position);
								   	parent_category_id = getIntent().getExtras().getString("cat_id");
									Intent i = new Intent(ListProducts.this, DealForm.class);
							        i.putExtra("pid", d.get("id"));
							        i.putExtra("cat_id", sector_title);
							        i.putExtra("parent_type", parent_category_type);
							        i.putExtra("parentid", parentid );
							        startActivity(i);
								}
								else {
									Product d = (Product)parent.getItemAtPosition(position);
									// curprod is a static handle on the chosen product, set before
									// ProductForm starts.
									curprod = d;
									Intent i = new Intent(ListProducts.this, ProductForm.class);
							        i.putExtra("pid", d.get("id"));
							        i.putExtra("cat_id", parent_category_id);
									i.putExtra("parent_type", parent_category_type);
							        i.putExtra("parentid", parentid );
									startActivity(i);
								}
							}
				      });


					   // Each creation reports one screen view to the analytics tracker held by
					   // App.
					   Tracker mTracker = ((App) getApplication()).getDefaultTracker();
					   mTracker.setScreenName("Product List Page");
					   mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				

	} // end onCreate

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Both request codes are handled the same way. On a grant, the my-location layer is turned
		// on if the map exists, and a client is built and connected when none is connected; that
		// connection leads to onConnected and location updates. A denial, or an empty result from
		// a cancelled prompt, changes nothing.
		switch (requestCode) {
			case MY_PERMISSION_ACCESS_COURSE_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {

					if (mMap != null) {
						try {
							mMap.setMyLocationEnabled(true);
						}catch(SecurityException e){
							e.printStackTrace();
						}
					}
					if(null==mGoogleApiClient||!mGoogleApiClient.isConnected()) {
						buildGoogleApiClient();
						mGoogleApiClient.connect();
					}

				}
				return;
			}
			case MY_PERMISSION_ACCESS_FINE_LOCATION: {
				System.out.println("Grant Results"+grantResults);
				if (grantResults.length > 0
						&& grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {

					if (mMap != null) {
						try {
							mMap.setMyLocationEnabled(true);
						}catch(SecurityException e){
							e.printStackTrace();
						}
					}
					if(null==mGoogleApiClient||!mGoogleApiClient.isConnected()) {
						buildGoogleApiClient();
						mGoogleApiClient.connect();
					}

				}
				return;
			}
		}
	}


	//handles display of sort sector selector dialog box
	private void showSortSelector(String title){
        // b1 sorts by distance, b2 by orderid then title, b3 opens the deals screen and b4 closes
        // the dialog. Every action ends by dismissing the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.sort_selector_dialog);
        dialog.setTitle("Please choose from the following");
        Button map = (Button) dialog.findViewById(R.id.b1);
        Button list = (Button) dialog.findViewById(R.id.b2);
        Button showDeals = (Button) dialog.findViewById(R.id.b3);
        Button cancel = (Button) dialog.findViewById(R.id.b4);
        map.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					// If myPosition is still null, CmpByDistance catches the failure and returns 0
					// for products without an orderid, so only the orderid ordering takes effect.
					Collections.sort(values, new CmpByDistance(myPosition));

		               // A new adapter over the full values list drops any find_location filter
		               // and switches the list back from deals to products.
		               adapter = new ProductAdapter(values);
		               isDeals = false;
		               lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					dialog.dismiss();

					}
				});
        list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Products with a non-zero orderid come first, compared as text ignoring case,
					// so "10" sorts before "9". Products with orderid "0" follow, ordered by
					// title. For orderids "2", "0" and "10" the result is "10", "2", then the "0"
					// product.
					Collections.sort(values, new Comparator<Product>() {

								@Override
								public int compare(Product text1, Product text2) {
									String prod1Order = text1.get("orderid");
									String prod2Order = text2.get("orderid");
									if (!prod1Order.equals("0") && !prod2Order.equals("0")) {
										return prod1Order.compareToIgnoreCase(prod2Order);
									} else if (!prod1Order.equals("0")) {
										return -1;
									} else if (!prod2Order.equals("0")) {
										return 1;
									} else {
										return text1.get("title").compareToIgnoreCase(text2.get("title"));
									}
								}
							});
		               adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
        });
        showDeals.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * Get Deals
					 */
					final List<String> where = getProductIdStringList();
					List<Deal> deals =  dbr.getDealsForProducts(where);
					if(deals.size() == 0) {
						AlertDialog.Builder dd = new AlertDialog.Builder(ListProducts.this);
						dd.setIcon(android.R.drawable.ic_dialog_alert);
						dd.setMessage("No deals found for this category");
						dd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						});
						dd.show();
					}
					else {
						// ListDeals receives the product ids as numbered extras: for three
						// products it gets product_0, product_1 and product_2.
						Intent intent = new Intent(ListProducts.this, ListDeals.class);
						intent.putExtra("sector_title", currentcatid);
						intent.putExtra("parent_type", parent_category_type);
						intent.putExtra("deal","1");
						for (int i = 0; i < where.size() ;i++){
							System.out.println("Adding product to deal");
							intent.putExtra("product_"+i, where.get(i));
						}
						startActivityForResult(intent,1);
					}
					dialog.dismiss();
				}
			});
        cancel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
        dialog.show();

	}

	  	  @Override
	  	  public void onWindowFocusChanged(boolean estFocus) {
	  	      // Each time the window gains focus, the list button is drawn as pressed to mark the
	  	      // list as the current view.
	  	      if(estFocus == true) {
	  	          bViewList.setPressed(true);	  	       
	  	      }
	  	  }
	
	  		protected void showContent() {
                li.setVisibility(View.VISIBLE);
	        }

	    

			@Override
			protected void onResume() {
				// onStop disconnects the client, so a new one is built whenever none is connected.
				// onConnected then starts the one-second location updates that drive distance
				// sorting.
				super.onResume();
				if (null==mGoogleApiClient||!mGoogleApiClient.isConnected()) {
			        buildGoogleApiClient();
			        mGoogleApiClient.connect();
			    }
					bViewList.setEnabled(true);
					bViewList.setPressed(true);
					
			}



	private ListView lv;
    private LinearLayout li;
    private ImageLoader imageLoader;
    private ViewSwitcher sv;
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	showContent();
        }
    };

		/**
		 * Collects the id of every product in values, in list order, for the deal lookups.
		 */
		private List<String> getProductIdStringList() {
			List<String> where = new LinkedList<String>();
			for(Product p : values) {
				where.add(p.get("id"));
			}
			return where;
		}

			/**
			 * items is what the list shows and org_items keeps the unfiltered list. Both start as
			 * the very list passed in, so in-place sorts of values appear here too until a filter
			 * replaces items.
			 */
			private class ProductAdapter extends BaseAdapter {
			       int counter=0;
			       TextView tv,dv,pv;
			   	   ImageView iv;
			   	   String sD;
		 		   private List<Product> items;
		 		   private List<Product> org_items;
                   String curFilter;
	               Typeface font, fontTwo;
				   LayoutInflater li;
		 		   public ProductAdapter(List<Product> values) {
		 				items=values;
		               org_items=values; 
		               curFilter=null;
		               font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");
		               fontTwo = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");

					   li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 		   }
	
		 		 
		        	/**
		        	 * Each call inflates a fresh row and ignores convertView. Category 85 rows
		        	 * show the title's first ten characters as the heading with the full title
		        	 * below. Other rows show the title, a distance tag and a shortened
		        	 * description.
		        	 */
		        	@Override
		 		   public View getView(int position, View convertView, ViewGroup parent) {
		 				View v = li.inflate(R.layout.product_list_item, null);
		 			
		 				if(parent_category_id.equalsIgnoreCase("85"))
						{

							tv = (TextView) v.findViewById(R.id.title);
							pv = (TextView) v.findViewById(R.id.textView1);
							dv = (TextView) v.findViewById(R.id.description);
							iv = (ImageView) v.findViewById(R.id.image);

							final Product p = items.get(position);

							// With a time set, tapping textView1 stores the time plus "+" under
							// the product id in shared preferences, then confirms with a toast and
							// stays on the list.
							if(!time.equalsIgnoreCase("none")) {
								pv.setVisibility(View.VISIBLE);
								pv.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										SharedPreferences settings = getSharedPreferences("boyne2", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putString(p.get("id"), time + "+");
										editor.commit();
										Toast.makeText(getApplicationContext(), "The listing " + p.get("title") + " has been added to your itinerary", Toast.LENGTH_SHORT).show();
									}
								});

							}
							String title = p.get("title");
							// Titles here must be at least ten characters long, or substring
							// throws StringIndexOutOfBoundsException.
							String date = title.substring(0, 10);
							tv.setText(date);
							dv.setText(title);

							// An image loads only when webheader is non-empty, from the image root
							// URL plus that path, at 80 by 60.
							if (iv != null && !p.get("webheader").equalsIgnoreCase("")){
								App.imageLoader.DisplayImage(getString(R.string.image_root_url)+p.get("webheader"), iv,80,60);
							}

						}else{
							tv = (TextView) v.findViewById(R.id.title);
							dv = (TextView) v.findViewById(R.id.description);
							iv = (ImageView) v.findViewById(R.id.image);
							final Product p = items.get(position);
							pv = (TextView) v.findViewById(R.id.textView1);
							tv.setTypeface(font);
							dv.setTypeface(fontTwo);
							// A time of "none" hides textView1. Otherwise a tap stores the plain
							// time under the product id, then opens the itinerary with back set to
							// "yes".
							if(time.equalsIgnoreCase("none")) {
								pv.setVisibility(View.GONE);
							}else{
								pv.setVisibility(View.VISIBLE);
								pv.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										SharedPreferences settings = getSharedPreferences("boyne2", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settings.edit();
										editor.putString(p.get("id"), time);
										editor.commit();
										Toast.makeText(getApplicationContext(), "The listing "+p.get("title")+" has been added to your itinerary", Toast.LENGTH_SHORT).show();
										Intent n = new Intent(ListProducts.this, Itinerary.class);
										n.putExtra("back", "yes");
										startActivity(n);
									}
								});
							}
							String title =p.get("title");
							// The distance shows only with a known position, a distance already
							// written by CmpByDistance, and a latitude other than "0". Above 1000
							// m it is rounded to tenths of a km: 1234 m gives Math.round(12.34) =
							// 12, then 12/10f = 1.2, shown as " (1.2km)". At 1000 m or less it
							// shows whole metres, such as " (640m)".
							if (myPosition!=null && p.get("distance")!=null  && !p.get("latitude").toString().equalsIgnoreCase("0")){
								float dist= Float.parseFloat(p.get("distance"));
								sD=" (";
								if (dist>1000){
									sD+=(Math.round(dist/100)/10f)+"km)";
								}else{
									sD+=Math.round(dist)+"m)";
								}
							} else {
								sD="(NA)";				
							}
							tv.setText(title);
							String desc = new String();
							// A description stored as the text "null" becomes empty; any other has
							// its HTML stripped. Past 55 characters it is cut to 53 plus "...", 56
							// characters in all.
							if (p.get("description").toString().equalsIgnoreCase("null")) desc=""; else desc=Html.fromHtml(p.get("description")).toString();
							if (desc.length()>55){ 			        	    				         
							    desc = desc.substring(0,53);						 
							    desc+="..."; 						
							}	
							dv.setText(sD+"\n"+desc);
							if (iv != null && !p.get("webheader").equalsIgnoreCase(""))
								 App.imageLoader.DisplayImage(getString(R.string.image_root_url)+p.get("webheader"), iv,80,60);
		 				}

		 			return v;
		 		   }
		 		   
				public int getCount() {
					return items.size();
				}
				
				public Object getItem(int position) {
					return items.get(position);
				}
				
				/**
				 * Row ids are positions, so they change whenever the list is sorted or filtered.
				 */
				public long getItemId(int position) {
					return position;
				}	
					       /**
					        * A non-null s keeps the products whose toString() contains s, ignoring
					        * case, in a new list so org_items stays whole; for example "lake"
					        * keeps a product whose text holds "Lakeside". A null s restores the
					        * full list. Either way the filter is saved in curFilter and the list
					        * is redrawn.
					        */
					       public void filterProducts(String s){
		            	   if(s!=null){
		            		   items=new ArrayList<Product>();
		            		   for(Product p : org_items)
		            		   	if(p.toString().toLowerCase().contains(s.toLowerCase())) items.add(p);
		            		   if(items.size()==0) 
								   {}
						   } else 
							items=org_items; 
		                 curFilter=s;
		                 notifyDataSetChanged();  
			  }
					       /**
					        * Returns the filter last applied, or null when the full list is shown.
					        */
					       public String getCurrentFilter(){
					    	    return this.curFilter;
					       }
					       
				
			}


	/**
	 * Lists the Deals, falling back to the linked
	 * Product's image when a Deal has none
	 */
	private class ProductAdapter2 extends BaseAdapter {
		TextView tv, dv;
		ImageView iv;
		private List<Deal> items;
		private List<Deal> org_items;
		String curFilter;
		Typeface font, fontTwo;
		LayoutInflater li;

		public ProductAdapter2(List<Deal> values) {
			items = values;
			org_items = values;
			curFilter = null;
			font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");
			fontTwo = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");

			li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		/**
		 * Each row also queries dbr for the product in the deal's locationidlink, used when the
		 * deal has no panel image. The description has its HTML stripped and, past 85 characters,
		 * is cut to 83 plus "...". textView1 is always hidden for deals.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = li.inflate(R.layout.product_list_item, null);
			final Deal p = items.get(position);

			Product prod = dbr.getProductById(p.get("locationidlink"));
			tv = (TextView) v.findViewById(R.id.title);
			dv = (TextView) v.findViewById(R.id.description);
			iv = (ImageView) v.findViewById(R.id.image);
			TextView pv = (TextView) v.findViewById(R.id.textView1);

			tv.setTypeface(font);
			dv.setTypeface(fontTwo);
			pv.setVisibility(View.GONE);

			String title = p.get("title");

			tv.setText(title);
			String desc;
			desc = Html.fromHtml(p.get("description")).toString();
			if (desc.length() > 85) {
				desc = desc.substring(0, 83);
				desc += "...";
			}
			dv.setText(desc);
			if (iv != null && !p.get("panelimage").equalsIgnoreCase("")) {
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + p.get("panelimage"), iv, 80, 60);
			} else {
				App.imageLoader.DisplayImage(getString(R.string.image_root_url) + prod.get("webheader"), iv, 80, 60);
			}

			return v;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the same matching as the product filter, applied to Deal.toString().
		 */
		public void filterProducts(String s) {
			if (s != null) {
				items = new ArrayList<Deal>();
				for (Deal p : org_items)
					if (p.toString().toLowerCase().contains(s.toLowerCase())) items.add(p);
				if (items.size() == 0) {
				}
			} else
				items = org_items;
			curFilter = s;
			notifyDataSetChanged();
		}

		public String getCurrentFilter() {
			return this.curFilter;
		}

	}

    public class CmpByNum implements Comparator<Product>{
 	   @Override	
  	   public int compare(Product a, Product b) {
		    return   Integer.parseInt(a.get("title").substring(0,2).replaceAll("\\s",""))-Integer.parseInt(b.get("title").substring(0,2).replaceAll("\\s",""));    
	   }
    } 

   
    private class Useless extends Thread {
        	public void run() {
        		int sleepTime=2000;
                	try {
                            for (int i=0; i<sleepTime; i+=1000) {
                	       sleep(1000);
                	}
                	msgHandler.sendEmptyMessage(0);                  
                	} catch (InterruptedException e) {
                            e.printStackTrace();
                  	}
           	} 
    	} 
	
	static class ViewHolder {
		Bitmap bm;	 
		TextView title;
		TextView description;
		ImageView img;
		int position;
		Product p;		 
	}
	       
    private void hideSplash(){
    	Useless killer = new Useless();
		killer.start();
	} 
    

    
    /**
     * Products with a non-zero orderid sort first by numeric orderid, so "9" comes before "10".
     * Products with orderid "0" then sort by straight-line distance from me. Each such comparison
     * also writes both products' distances in metres into their "distance" field, which
     * ProductAdapter displays.
     */
    public class CmpByDistance implements Comparator<Product>{
    	Location a;
    	LatLng me;
    	public CmpByDistance(LatLng s){    		
    		me=s;
    		}
		@Override	
		public int compare(Product lhs, Product rhs) {
			int i;
			if (!lhs.get("orderid").equals("0") && !rhs.get("orderid").equals("0")){
				i=Integer.parseInt(lhs.get("orderid"))-Integer.parseInt(rhs.get("orderid"));
			} else if (!lhs.get("orderid").equals("0")){
				i=-1;	
			} else if (!rhs.get("orderid").equals("0")){
				i=1;						
			} else {
			// Any failure here, such as a null me, is printed and the pair is treated as equally
			// distant.
			try {
				float[] ab=new float[3];
				float[] ac=new float[3];
				LatLng lhp=lhs.getPoint();
				LatLng rhp=rhs.getPoint();

				// distanceBetween writes the distance in metres into index 0 of each array.
				Location.distanceBetween( me.latitude, me.longitude, lhp.latitude, lhp.longitude, ab);
				Location.distanceBetween( me.latitude, me.longitude, rhp.latitude, rhp.longitude, ac);

				lhs.set("distance", Float.toString(ab[0]));
				rhs.set("distance", Float.toString(ac[0]));
				
				// The nearer product comes first: 1500.2 m sorts before 1500.7 m.
				i=Float.compare(ab[0], ac[0]);

			} catch (Exception e){
				System.out.println("Problem calculating Distance");
				e.printStackTrace();	
				i=0;
				}
			}	
			return i;
		}  
		
    }
    

	private void createGpsDisabledAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Your GPS is disabled! Would you like to enable it?")
	    .setCancelable(false)
	    .setPositiveButton("Enable GPS",
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            showGpsOptions();
	        }
	    });

	    builder.setNegativeButton("Do nothing", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	private void createNoFixAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("The GPS position is not available at the moment.")
	    .setCancelable(false)
	    .setPositiveButton("Dismiss",
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}
	private void showGpsOptions(){
	    Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    startActivity(gpsOptionsIntent);
	}





	@Override
	public void onLocationChanged(Location loc) {
		  // Each fix replaces myPosition and resorts the adapter's shown items by distance,
		  // refreshing each product's distance text as well. With updates requested every second,
		  // the list can reorder that often.
		  if(loc != null) {
     	 	   double lat =loc.getLatitude();
     	 	   double lng =loc.getLongitude();
     	 	   this.myPosition=new LatLng(lat,lng);
     	 	   Collections.sort(adapter.items, new CmpByDistance(myPosition));
     	 	   adapter.notifyDataSetChanged();
		  }
			
	}

	public void onProviderDisabled(String provider) {
		System.out.println("LP: disabled provider "+provider);		
	}

	public void onProviderEnabled(String provider) {
		System.out.println("LP: enabled provider "+provider);				
	}

	static public Product curprod;

	@Override
	public void onMapReady(GoogleMap googleMap) {
			// Keeps the map and runs setupMap, the first point at which setupMap does real work.
			if (googleMap != null) {
				mMap = googleMap;
				setupMap();
			}
	}

	/**
	 * Turns on the my-location layer and centres the camera on the best provider's last known
	 * location. It then adds a marker for each product with a latitude and animates to a fixed
	 * point at zoom 10. Marker info windows are set to open the product form.
	 */
	public void setupMap() {
		try {
			if (mMap != null) {
				// This throws SecurityException without a location permission; the markers and the
				// info-window listener are still set up, and onRequestPermissionsResult turns the
				// layer on once access is granted.
				try {
					mMap.setMyLocationEnabled(true);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
				LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// An empty Criteria with enabledOnly false lets disabled providers be chosen too.
				String provider = service.getBestProvider(criteria, false);

				try {
					Location lastLocation = null;
					try {
						// Also throws SecurityException without a location permission.
						lastLocation = service.getLastKnownLocation(provider);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					if (lastLocation != null) {
						// move map camera
						LatLng userLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						CameraUpdate center =
								CameraUpdateFactory.newLatLng(userLocation);
						CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

						mMap.moveCamera(center);
						mMap.animateCamera(zoom);
					}
					// A missing or unparseable longitude throws inside the loop, and the catch
					// below ends it, so later products get no marker.
					for (Product p : values) {
						if (mMap != null && p != null && p.get("latitude") != null) {
							mMap.addMarker(new MarkerOptions()
											.position(new LatLng(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))))
											.title(p.get("title"))
							);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				LatLng mapCenter = new LatLng(53.558633, -6.658953);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 10));
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// The product is found by the marker's title through a database handle
						// opened just for this click and closed right after.
						IGDatabase dbr = new IGDatabase(ListProducts.this, getString(R.string.database_name));
						Product item = dbr.getProductFromTitle(marker.getTitle());
						dbr.close();
						if (item != null) {
							Intent i = new Intent(getBaseContext(), ProductForm.class);
							i.putExtra("pid", item.get("id"));
							i.putExtra("cat_id", item.get("catid"));
							i.putExtra("parent_type", "1");
							startActivity(i);

						}
					}
				});
			}

		} catch (SecurityException e){
			e.printStackTrace();
		}
	}



	/**
	 * The activity receives the connection callbacks; callers must call connect() themselves
	 * afterwards.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Asks for fused updates every 1000 ms, and no faster than every 1000 ms, at balanced power
	 * accuracy, delivered to onLocationChanged. Without location permission the request throws
	 * SecurityException, which is printed, and this connection then delivers no updates.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		connectedYet = true;
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(1000);
		mLocationRequest.setFastestInterval(1000);
		//setting location priorty
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		try {
			//setting request for update
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

		}catch (SecurityException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}



	public void onStatusChanged(String provider, int status, Bundle extras) {

		System.out.println("LP: provider "+provider+" status changed to "+status);     	 					
	}

	

}
