/*
 * Holds a subpage, either read from a cursor or built from a title and content.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class Subpage extends DBItem {
	
	public Subpage(Cursor cur)
	{
		super("subpage", cur);
	}
	
	public Subpage(String title, String content)
	{
		super("subpage");
		set("title", title);
		set("content", content);
	}
}
