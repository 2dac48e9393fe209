/*
 * Shows a full-screen background image and closes itself when endLoading is called on the instance
 * kept in Instance. Instance is set in onCreate, so it stays null until the activity has been
 * created.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class SplashActivity extends Activity {
	
	//static variable to close this activity from other classes
	public static SplashActivity Instance;
	
	
	//handler for this activity
	private Handler msgHandler=new Handler()
	{
		public void handleMessage (Message msg)
		{
			finish();
		}
	};
	
	
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance=this;
        
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        getIntent().getExtras().getString("type");
        
        setContentView(R.layout.main);
        
        
        ImageView img = (ImageView)findViewById(R.id.img);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        img.setAdjustViewBounds(true);
        img.setImageBitmap(bm);
    }
    
    public void endLoading() {
        msgHandler.sendEmptyMessage(0);
	}
    
}
