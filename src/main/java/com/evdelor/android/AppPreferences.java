/*
 * Stores favourite product ids in the "boyne2" preferences file as a count under "faves_size" plus
 * one string per slot ("faves_0", "faves_1", ...). setFavourites appends a slot and getFavourites
 * reads the slots back in order.
 */
package com.evdelor.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdelor.android.data.Product;

public class AppPreferences {

    private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName(); //  Name of the file -.xml
    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;
    private Context thisContext;

    public AppPreferences(Context context) {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this._prefsEditor = _sharedPrefs.edit();
        thisContext = context;
    }
    
    public static final String KEY_PREFS_SMS_BODY = "sms_body";
    
    /**
     * With no stored count the size is 0 and an empty array is returned; a slot with no stored
     * value comes back as null.
     */
    public String[] getFavourites() {
    	SharedPreferences sp = thisContext.getSharedPreferences("boyne2", Context.MODE_PRIVATE);
    	
    	int size = sp.getInt("faves_size", 0);
    	String[] res = new String[size];
    	for (int i=0; i<size; i++) {
    		res[i] = sp.getString("faves_"+i, null);
    	}
    	return res;
    }
    
    public boolean setFavourites(Product p) {
    	SharedPreferences sp = thisContext.getSharedPreferences("boyne2", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edi = sp.edit();

    	// Both reads happen before commit, so with 2 stored ids the size becomes 3 and the new id
    	// lands in "faves_2".
    	edi.putInt("faves_size", getFavourites().length + 1);
    	int myInt = getFavourites().length;
    	edi.putString("faves_"+myInt, p.get("id"));
    	
    	return edi.commit();
    }
    
}
