/*
 * Wraps one row of the news table as a DBItem, read by column name.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class News extends DBItem {
	
	public News(){
		super ("news");
	}
	
	public News(Cursor cur)
	{
		super("news", cur);
	}
}
