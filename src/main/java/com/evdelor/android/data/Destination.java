/*
 * Holds a destination built from an id, title and URL, and returns the title and the URL parsed as
 * a Uri.
 */
package com.evdelor.android.data;

import android.net.Uri;

public class Destination extends DBItem {
	
	public Destination(String id, String title, String url)
	{
		super("destination");
		set("id", id);
		set("title", title);
		set("url", url);
	}
	
	public String getTitle() {
		return get("title");
	}
	
	public Uri getUrl() {
		return Uri.parse(get("url"));
	}
}
