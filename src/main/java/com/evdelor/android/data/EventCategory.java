/*
 * Ties the "eventcategory" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class EventCategory extends DBItem {
	
	public EventCategory(Cursor cur)
	{
		super("eventcategory", cur);
	}
}
