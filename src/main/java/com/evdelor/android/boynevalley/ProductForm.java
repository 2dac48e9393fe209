/*
 * Shows one product from the local database as a detail screen: header image, title, an HTML
 * description in a WebView, and a map that slides in over the details. onCreate reads the launch
 * extras, loads the product and its tabs, fills the views and wires every click handler. The map
 * arrives later through onMapReady, so mMap stays null until then and the map-text handler relies
 * on it being set by the time it is tapped. A progress HUD and a cover view are shown at creation
 * and are removed by the WebView client once the page finishes loading. The html, pressed and
 * mapPress fields carry state between the font toggle, the map handler and onBackPressed.
 */
package com.evdelor.android.boynevalley;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Favourite;
import com.evdelor.android.data.Product;
import com.evdelor.android.data.ShowCaseFile;
import com.evdelor.android.data.Tab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements OnMapReadyCallback so the map fragment can hand over its GoogleMap once it is ready;
 * until then the map field stays null.
 */
public class ProductForm extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Request code sent with the coarse location permission request; the fine location request
     * uses its own code, 12.
     */
    private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 11;
    WebView descr;
    TextView mapText;
    private Button bViewDeals;
    /**
     * Set to true when the product has a tab titled "Audio", which is also when the play button is
     * made visible.
     */
    private boolean isAudio;
    private ImageButton playAudioBtn;
    /**
     * The product's tabs, read once in onCreate for the product id, or for "0" when the
     * placeholder product is used.
     */
    List<Tab> data;
    List<ShowCaseFile> audioFiles;
    private String parent_category_id;
    private String parent_category_type;

    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;
    /**
     * Replaced with a one-element list on each tap of the map text, holding the product reloaded
     * from the database.
     */
    private List<Product> products;
    GoogleMap mMap;
    MapView mapView;
    /**
     * True while the map overlay is showing; onBackPressed uses it to close the map instead of
     * leaving the screen.
     */
    public boolean mapPress = false;
    /**
     * lat and lon take the parsed coordinates of the last product in the marker loop, and stay 0
     * if that loop never reaches them.
     */
    double lat = 0;
    double lon = 0;

    private TextView viewMore;
    /**
     * The description HTML currently loaded in the WebView; the font toggle rewrites it and
     * reloads it.
     */
    String html;
    Product product;
    TextView proddesc;
    TextView title;
    /**
     * Font-size toggle state: true means the large sizes (title 22, body 20) are in use.
     */
    private boolean pressed = false;

    /**
     * The Progress HUD.
     */
    private SVProgressHUD mSVProgressHUD;
    int expanded = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receive product_id from previous activity
        String pid = getIntent().getExtras().getString("pid");
        // pos is the distance the header image slides in onBackPressed, and lvpos is handed on to
        // EventList.
        pos = getIntent().getExtras().getFloat("position");
        // lvpos is only passed on to EventList; getInt returns 0 when the extra is absent.
        lvpos = getIntent().getExtras().getInt("listpos");
        // The parent type and category id decide in onBackPressed whether back finishes the screen
        // or opens the events list.
        parent_category_type = getIntent().getExtras().getString("parent_type");
        parent_category_id = getIntent().getExtras().getString("cat_id");

        // The layout must be set before any findViewById call; the cover view hides the content
        // until the description page has loaded.
        setContentView(R.layout.product_form);
        coverView = findViewById(R.id.coverView);
        // The HUD stays up until Callback.onPageFinished calls hideHUD.
        showHUD();

        // Passing 0 for both resources turns off the window transition animation when this screen
        // opens.
        overridePendingTransition(0,0);
        // Connect to database
        IGDatabase dbr = new IGDatabase(ProductForm.this,
                getString(R.string.database_name));

        // Looked up again further down in onCreate; both lookups return the same view.
        mapText = (TextView) findViewById(R.id.mapText);

        // Check if we can access the user's location
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the coarse permission, the map handler later turns off the own-location
            // layer and reads no last known position.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                    MY_PERMISSION_ACCESS_COURSE_LOCATION);
        }

        // Check if we can access the user's precise location
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    MY_PERMISSION_ACCESS_FINE_LOCATION);
        }

        // getMapAsync returns at once; the map is delivered later to onMapReady, which stores it
        // in mMap.
        MapFragment mMapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapview);
        mMapFragment.getMapAsync(this);

        // Show Map function
        mapText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set first so a back press during the slide animation already closes the map.
                mapPress = true;
                // find map and info views
                final ScrollView sv1 = (ScrollView) findViewById(R.id.sv1);
                final LinearLayout gradient = (LinearLayout) findViewById(R.id.gradient);
                final LinearLayout above = (LinearLayout) findViewById(R.id.linearLayout2);
                final ImageView view = (ImageView) findViewById(R.id.shadow);
                TextView mapText = (TextView) findViewById(R.id.mapText);

                // The details slide 2000 px up while the map text slides 2000 px down, both over
                // 500 ms, uncovering the map underneath.
                gradient.setVisibility(View.GONE);
                TranslateAnimation animation = new TranslateAnimation(0, 0,
                        0, -2000);
                animation.setDuration(500); // animation duration
                above.startAnimation(animation);
                TranslateAnimation animation1 = new TranslateAnimation(0, 0,
                        0, 2000);
                animation1.setDuration(500); // animation duration
                mapText.startAnimation(animation1);

                // The scroll view is hidden only after the 500 ms animations have run, so the
                // slide stays visible; hiding it at once would cut the animation.
                Handler mHandler = new Handler();
                // animation post-processing
                mHandler.postDelayed(new Runnable() {

                    public void run() {
                        sv1.setVisibility(View.GONE);
                    }
                }, 500);

                // Create map
                System.out.println("Product Id " + pid);
                // The product is reloaded from the database on every tap, so a fresh one-element
                // list replaces products each time.
                try {
                    IGDatabase db = new IGDatabase(ProductForm.this,
                            ProductForm.this
                                    .getString(R.string.database_name));
                    Product product = db.getProductById(pid);
                    products = new ArrayList<Product>();
                    products.add(product);
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }

                // Creating LatLng object to store Latitude and Longitude
                LatLng location = new LatLng(53.3441039999, -6.26749369999);

                // Any exception in the map set-up, including a SecurityException or a
                // NumberFormatException from malformed coordinates, is printed and the rest of the
                // map set-up is skipped.
                try {

                    // Without a location permission the map shows no own position and no fix is
                    // read, but the product still gets its marker and camera move.
                    boolean located = ContextCompat.checkSelfPermission(ProductForm.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(ProductForm.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    // Enabling MyLocation Layer of Google Map
                    if (located)
                        mMap.setMyLocationEnabled(true);

                    // Getting LocationManager object from System Service
                    // LOCATION_SERVICE
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // Creating a criteria object to retrieve provider
                    Criteria criteria = new Criteria();

                    // Getting the name of the best provider
                    String provider = lm.getBestProvider(criteria, false);

                    // Getting Current Location From GPS
                    Location lastLocation = located ? lm.getLastKnownLocation(provider) : null;

                    // getLastKnownLocation returns null when the provider has no fix, so the
                    // default location stays, as it does without a permission.
                    try {
                        // Setting latitude and longitude for the marker
                        location = new LatLng(lastLocation.getLatitude(),
                                lastLocation.getLongitude());
                    } catch (NullPointerException npe) {
                        // No last known location; keep the default
                    }
                    CameraUpdate center = CameraUpdateFactory
                            .newLatLng(location);

                    // Create a marker for the product and remember its position
                    for (Product p : products) {

                        // The marker is added only when the map has arrived, but the coordinates
                        // are parsed either way, so lat and lon still get the product's position.
                        if (mMap != null)
                            mMap.addMarker(new MarkerOptions()
                                    .position(
                                            new LatLng(Double.parseDouble(p
                                                    .get("latitude")),
                                                    Double.parseDouble(p
                                                            .get("longitude"))))
                                    .title(p.get("title")));
                        // With one product in the list these are its coordinates; if several were
                        // present, the last one would set the camera target.
                        lat = Double.parseDouble(p.get("latitude"));
                        lon = Double.parseDouble(p.get("longitude"));
                    }
                    // Product location
                    LatLng productLocation = new LatLng(lat, lon);

                    CameraUpdate center2 = CameraUpdateFactory
                            .newLatLng(productLocation);

                    // Camera zooming support
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(productLocation) // Sets the center of
                            // the map to location
                            .zoom(16) // Sets the zoom
                            .bearing(0) // Sets the orientation of the
                            // camera to north
                            .tilt(0) // Sets the tilt of the camera
                            .build(); // Creates a CameraPosition from the
                    // builder

                    CameraUpdate zoom2 = CameraUpdateFactory
                            .newLatLngZoom(productLocation, 10);

                    // Move the camera to the product location
                    mMap.moveCamera(zoom2);

                    // Start transition and set duration time
                    mMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            3000, null);

                    // Sets click event to an info window
                    mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

                        // Looks the product up again by the marker's title, which the marker loop
                        // set from the product title.
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            IGDatabase dbr = new IGDatabase(
                                    ProductForm.this,
                                    getString(R.string.database_name));
                            // Getting product from the name of marker
                            Product prod = dbr.getProductFromTitle(marker
                                    .getTitle());

                            // A title with no matching product does nothing, so the tap is
                            // ignored.
                            if (prod != null) {
                                // Create an intent to open a product form
                                // Activity
                                Intent op = new Intent(getBaseContext(),
                                        ProductForm.class);
                                // The new instance gets no "position" or "listpos" extras, so
                                // getFloat and getInt return 0 there; with parent_type "1" and
                                // category "6", its back press would take the EventList branch
                                // with no header slide.
                                op.putExtra("pid", prod.get("id"));
                                op.putExtra("cat_id", prod.get("catid"));
                                op.putExtra("parent_type", "1");
                                startActivity(op);
                            }

                        }
                    });

                } catch (SecurityException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Tapping "view more" lets the description grow to its full content height and then hides
        // the link, so the expansion happens once only.
        viewMore = (TextView) findViewById(R.id.viewMore);

        // Expand function for the description
        viewMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                descr.setClickable(true);
                // Changes the existing layout params in place rather than setting new ones.
                descr.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                viewMore.setVisibility(View.GONE);
            }
        });

        // The screen must survive an unknown id, so the branch below shows an alert and fills in a
        // placeholder product.
        product = dbr.getProductById(pid);
        if (product == null) {

            // The dialog's only button finishes the activity; the screen underneath is still built
            // with the placeholder.
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductForm.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("Location with id " + pid + " is not found in the database");
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ProductForm.this.finish();
                }
            });
            builder.show();

            // The placeholder has id "0", an empty title and a one-space description, so the later
            // get calls return strings; favButtonPressed checks this id and stores nothing.
            product = new Product();
            product.set("id", "0");
            product.set("title", "");
            product.set("description", " ");
        }
        // Tabs are read after the fallback, so for a missing product they are looked up for id
        // "0".
        data = dbr.getTabs(product.get("id"));

        // Font Style
        fnt = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
        // Populate UI with Values

        pic = (ImageView) findViewById(R.id.pic);
        // The header image URL is the configured image root followed by the product's "webheader"
        // value.
        App.imageLoader.DisplayImage(getString(R.string.image_root_url) + product.get("webheader"), pic);
        pic.setAdjustViewBounds(true);

        // Show Image Gallery function on clicking image
        pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open photo gallery
                Intent showPhotoGallery = new Intent(ProductForm.this, ImagePagerActivity.class);
                showPhotoGallery.putExtra("product_id", product.get("id"));
                startActivity(showPhotoGallery);
            }
        });

        playAudioBtn = (ImageButton) findViewById(R.id.playAudioButton);

        // If several tabs are titled "Overview", the last one's content is used; an "Audio" tab
        // only shows the play button.
        for (Tab t : data) {
            if (t.get("tab_title").equals("Overview")) {
                html = t.get("tab_content");
            } else {
                if (t.get("tab_title").equals("Audio")) {
                    isAudio = true;
                    playAudioBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        descr = (WebView) findViewById(R.id.description);

        // Fall back to the product description when there is no overview tab
        if (html == null) {
            html = product.get("description");
        } else {
            // Removes this exact rule so the WebView's default font size, which the toggle
            // changes, sets the body text size; any other spacing or order leaves the rule in
            // place.
            html = html.replace(
                    "body {font-family: PT Sans; font-size: 16;}", "");
        }

        // Font style

        Typeface fnt2 = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");

        // Kept final because the font toggle handler changes its text size.
        final TextView titleview = (TextView) findViewById(R.id.conText3);

        // Font style
        mapText = (TextView) findViewById(R.id.mapText);
        // The bold font goes on the map text and the title; the light font goes on the toggle
        // below.
        mapText.setTypeface(fnt2);
        titleview.setText(product.get("title"));
        titleview.setTypeface(fnt2);

        // This view is the font-size toggle; its text turns green while large fonts are active and
        // white otherwise.
        final TextView fontsChange = (TextView) findViewById(R.id.circle);
        fontsChange.setTypeface(fnt);
        fontsChange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between large (title 22, body 20) and normal (title 18, body 16). The
                // body size is the WebView's default font size, since the page's own body rule was
                // removed when the screen opened. The replace only changes a rule still in the
                // content, and needs an exact string match.
                if (!pressed) {
                    v.setPressed(true);
                    v.setSelected(true);
                    fontsChange.setTextColor(Color.parseColor("#10db10"));
                    pressed = true;
                    titleview.setTextSize(22);
                    // Reloading the page is what renders the changed HTML, and each reload fires
                    // onPageFinished again, where hideHUD does nothing once the HUD is gone.
                    descr.getSettings().setDefaultFontSize(20);
                    html = html.replace(
                            "body {font-family: PT Sans; font-size: 16;}",
                            "body {font-family: PT Sans; font-size: 20;}");
                    descr.loadDataWithBaseURL("http://platform.twitter.com",
                            html, "text/html; charset=utf-8", "utf-8", null);
                } else {
                    v.setPressed(false);
                    v.setSelected(false);
                    fontsChange.setTextColor(Color.parseColor("#FFFFFF"));
                    pressed = false;
                    titleview.setTextSize(18);
                    descr.getSettings().setDefaultFontSize(16);
                    html = html.replace(
                            "body {font-family: PT Sans; font-size: 20;}",
                            "body {font-family: PT Sans; font-size: 16;}");
                    descr.loadDataWithBaseURL("http://platform.twitter.com",
                            html, "text/html; charset=utf-8", "utf-8", null);
                }
            }
        });
        // Shares a plain-text message naming the product through the system chooser; for the
        // placeholder product the name is empty.
        ImageView sharing = (ImageView) findViewById(R.id.sharing);
        sharing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String msg = "I found the listing " + product.get("title")
                        + " on the Boyne Valley Android App";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(sendIntent, "Share link!"));

            }

        });
        ImageButton bcall = (ImageButton) findViewById(R.id.bcall);
        ImageButton bmail = (ImageButton) findViewById(R.id.bmail);
        ImageButton bdir = (ImageButton) findViewById(R.id.bdir);
        ImageButton bfav = (ImageButton) findViewById(R.id.bfav);

        String addedString = "";

        // Webview render
        try {
            // A transparent background lets the layout behind show through, and the software layer
            // type turns off hardware rendering for this view only.
            descr.setBackgroundColor(Color.TRANSPARENT);
            descr.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            descr.getSettings().setLoadsImagesAutomatically(true);
            descr.getSettings().setJavaScriptEnabled(true);
            descr.getSettings().setAllowContentAccess(true);
            descr.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // The client routes link taps to other apps and hides the HUD and cover once a page
            // finishes.
            WebViewClient wvc = new Callback();

            descr.setWebViewClient(wvc);

            // If any of the set-up calls above throws a NullPointerException, the catch below
            // still loads the HTML, with a line break in front.
            descr.loadDataWithBaseURL("http://platform.twitter.com", html,
                    "text/html; charset=utf-8", "utf-8", null);
        } catch (java.lang.NullPointerException e) {
            descr.loadDataWithBaseURL("http://platform.twitter.com", addedString
                    + "<br />" + html, "text/html; charset=utf-8", "utf-8",
                    null);
        }

        sv = (ScrollView) findViewById(R.id.sv1);

        // Posting the scroll runs it after the pending layout pass, so the screen opens at the top
        // even after the content has been laid out.
        sv.post(new Runnable() {
            public void run() {
                sv.scrollTo(0, 0);
            }
        });

        // Google analytics tracking
        App application = (App) getApplication();
        // One screen view is sent to Google Analytics on each creation of this activity.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Product Detail Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored only when it is not null, so every user of mMap still needs its own
        // null check.
        if (googleMap != null) {
            mMap = googleMap;

            setupMap();

        }
    }

    /**
     * Gives the map an opening view at fixed coordinates and zoom 14; tapping the map text later
     * moves the camera to the product.
     */
    public void setupMap() {

        try {
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        53.34940000, -6.26030000), (float) 14.00));
            }
        }

        catch (SecurityException e) {
            e.printStackTrace();

        }
    }

    /**
     * Opens the audio list for this product; with the placeholder product the id passed is "0".
     */
    public void audioPressed(View v) {
        System.out.println("Mark: Audio Pressed");
        Intent hero = new Intent(ProductForm.this, ListAudio.class);
        hero.putExtra("pid", product.get("id"));
        startActivity(hero);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back never calls the superclass; each branch below either closes the map, finishes the
     * screen, or opens the events list.
     */
    @Override
    public void onBackPressed() {
        // Back first closes the map overlay: the details slide down from -1000 into place
        // over 400 ms and the gradient fades in over 2000 ms.
        if (mapPress) {
            mapPress = false;
            final ScrollView sv1 = (ScrollView) findViewById(R.id.sv1);
            final LinearLayout gradient = (LinearLayout) findViewById(R.id.gradient);
            final LinearLayout above = (LinearLayout) findViewById(R.id.linearLayout2);
            final ImageView view = (ImageView) findViewById(R.id.shadow);
            TextView mapText = (TextView) findViewById(R.id.mapText);
            sv1.setVisibility(View.VISIBLE);
            gradient.setVisibility(View.VISIBLE);
            // The details come back from 1000 px above into place over 400 ms; the scroll view is
            // shown first so the slide can be seen.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -1000,
                    0);
            animation.setDuration(400L); // animation duration
            above.startAnimation(animation);
            Float y = mapText.getY() + 50;
            TranslateAnimation animation1 = new TranslateAnimation(0, 0, y, -50);
            animation1.setDuration(400); // animation duration

            // One fade-in animation object, set to 2000 ms, is shared by the gradient and the map
            // text.
            Animation fadeInAnimation =
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            fadeInAnimation.setDuration(2000);

            gradient.setAnimation(fadeInAnimation);
            mapText.startAnimation(fadeInAnimation);
        } else {
            // Only category "6" with a parent type other than "category" takes the animated exit.
            // With cat_id "6" and parent_type "1" it opens EventList; with cat_id "5" or none,
            // back finishes the screen.
            if (parent_category_id != null) {
                if (parent_category_id.equalsIgnoreCase("6")) {
                    if (parent_category_type.equalsIgnoreCase("category"))
                        finish();
                    else {
                        float position = pic.getY();
                        // Slides the header image down by pos, the "position" extra; when that
                        // extra is missing, pos is 0 and the image does not move.
                        Animation slideDown = new TranslateAnimation(0, 0, 0, pos);
                        slideDown.setDuration(500);
                        // Fill-after keeps the image at its end position instead of snapping back
                        // when the animation ends.
                        slideDown.setFillAfter(true);
                        pic.startAnimation(slideDown);
                        if (title != null)
                            title.setText("");
                        // Loading an empty page clears the description, and onPageFinished runs
                        // again for it.
                        descr.loadDataWithBaseURL(
                                "http://platform.twitter.com", "",
                                "text/html; charset=utf-8", "utf-8", null);
                        // Fade out
                        TextView white = (TextView) findViewById(R.id.whitespace2);
                        white.setVisibility(View.GONE);
                        TextView over = (TextView) findViewById(R.id.conText3);
                        over.setVisibility(View.GONE);
                        LinearLayout inner = (LinearLayout) findViewById(R.id.linearinner);
                        inner.setVisibility(View.INVISIBLE);
                        // EventList opens 400 ms later with fixed extras plus lvpos; no finish
                        // call is made in this branch, so this screen stays in the back stack.
                        Handler mHandler = new Handler();

                        // Open the events calendar once the animation has run
                        mHandler.postDelayed(new Runnable() {

                            public void run() {
                                Intent hero = new Intent(ProductForm.this,
                                        EventList.class);

                                hero.putExtra("sector_title", "WhatsOn");
                                hero.putExtra("parent_id", "0");
                                hero.putExtra("press", true);
                                hero.putExtra("class", EventList.class);
                                hero.putExtra("cat_id", "3");
                                hero.putExtra("parent_type", "1");
                                hero.putExtra("lvpos", lvpos);
                                startActivity(hero);
                            }
                        }, 400);
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Adds the current product to the favourites with its id, title and parent type; the
     * placeholder with id "0" returns before the database is opened.
     */
    public void favButtonPressed(View v) {

        // adding favourite; the placeholder of an unknown place is not stored
        if (product.get("id").equals("0")) return;

        // This database connection is opened only for this call and closed at the end of the
        // method.
        IGDatabase db = new IGDatabase(this,
                getString(R.string.database_name));

        Favourite newFavourite = new Favourite(product.get("id"), product
                .get("title"), parent_category_type);
        // The toast is shown before addFavourite is called, whatever that call then does.
        Toast.makeText(getApplicationContext(),
                "New Favourite added: " + product.get("title"),
                Toast.LENGTH_SHORT).show();
        try {
            db.addFavourite(newFavourite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();

    }

    /**
     * These fields are set in onCreate and read later by onBackPressed and the click handlers.
     */
    ScrollView sv;
    Typeface fnt;
    ImageView pic;
    /**
     * Covers the content until the first page load finishes, then is hidden for good.
     */
    private View coverView;
    /**
     * Distance in pixels the header image slides in onBackPressed; 0 when the launching intent had
     * no "position" extra.
     */
    float pos;
    int lvpos;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles every link tapped in the description: tel links open the dialer, mailto links open a
     * mail chooser, and all other links open in another app.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // for calling process
            if (url.startsWith("tel:")) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            // For email process or opening email intent
            else if (url.startsWith("mailto:")) {

                try {

                    getPackageManager();

                    // Every "mailto:" in the link is removed, and the rest, including any query
                    // part, becomes the single recipient address.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { url.replace("mailto:", "") });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                    try {

                        startActivity(Intent.createChooser(emailIntent,
                                "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ProductForm.this,
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            else {
                // If a URL is clicked that isn't mailto or tel then assume it
                // is a URL and open it
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);

            }

            // Returning true for every URL means the WebView itself never navigates away from the
            // description.
            return true; // Returning true lets the system know that your code
            // handled the URL instead of you loading the URL

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every page load, including the font-toggle reloads and the empty page
            // loaded on back, so both calls have to be safe to repeat.
            super.onPageFinished(view, url);
            hideHUD();
            coverView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the progress HUD.
     */
    public void showHUD() {
        // The HUD is created lazily and reused, so repeated calls share one instance.
        if (mSVProgressHUD == null) {
            mSVProgressHUD = new SVProgressHUD(this);

        }

        // Showing goes through runOnUiThread so this method can be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSVProgressHUD.show();

            }
        });

    }

    public void hideHUD() {

        System.out.println("Hide Hud");

        // Creates the HUD if it is missing so isShowing can be called even when showHUD never ran.
        if (mSVProgressHUD == null) {
            mSVProgressHUD = new SVProgressHUD(this);

        }
        // Dismissing only a HUD that is showing makes repeated calls from onPageFinished harmless.
        if (mSVProgressHUD.isShowing()) {

            mSVProgressHUD.dismiss();
        }

    }

}
