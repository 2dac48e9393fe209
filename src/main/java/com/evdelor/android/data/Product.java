/*
 * Wraps one row of the product table as a DBItem, giving its latitude and longitude as a LatLng or
 * as an array, and its title as text.
 */
package com.evdelor.android.data;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

public class Product extends DBItem {
	
	public Product(){
		super ("product");
	}
	
	public Product(Cursor cur)
	{
		super("product", cur);
	}
	
	/**
	 * A missing or NULL coordinate throws NullPointerException; non-numeric text throws
	 * NumberFormatException.
	 */
	public LatLng getPoint() {
		return new LatLng(Double.parseDouble(get("latitude")), Double.parseDouble(get("longitude")));
	}
	
	public double[] getLatLonArray() {
		double lat = Double.parseDouble(get("latitude"));
		double lon = Double.parseDouble(get("longitude"));
		return new double[]{lat, lon};
	}
	
	@Override
	public String toString() {
		System.out.println("to string called :" + this.get("title"));
		return this.get("title");
	}
}
