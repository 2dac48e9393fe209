/*
 * Ties the "pushnotification" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class Notification extends DBItem {
	
	public Notification(Cursor cur)
	{
		super("pushnotification", cur);
	}
}
