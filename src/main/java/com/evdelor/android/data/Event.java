/*
 * Ties the "event" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class Event extends DBItem {
	
	public Event(Cursor cur)
	{
		super("event", cur);
	}
}
