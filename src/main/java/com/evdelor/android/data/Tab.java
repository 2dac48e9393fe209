/*
 * Ties the "tab" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class Tab extends DBItem {
	
	public Tab(Cursor cur)
	{
		super("tab", cur);
	}
}
