/*
 * Holds one titled map point with its latitude, longitude, an image name and the ID of the product
 * or offer it shows.
 */
package com.evdelor.android.data;

public class ARLocation {
	public String title;
	public double lat;
	public double lon;
	public String locID; //ID of product/offer that is being shown here
	public String image;
	
	public ARLocation(String title, double lat, double lon, String image, String id)
	{
		this.title = title;
		this.lat = lat;
		this.lon = lon;
		this.image = image;
		this.locID = id;
	}
	public String toString()
	{
		// Example: title "Cafe" at 51.5, -0.1 gives "Location: CafeLat:51.5, Long:-0.1".
		return "Location: " + title + "Lat:" + lat + ", Long:" + lon;
	}
}
