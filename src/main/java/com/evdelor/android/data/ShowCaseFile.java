/*
 * Ties the "showcasefile" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class ShowCaseFile extends DBItem {
	
	public ShowCaseFile(Cursor cur)
	{
		super("showcasefile", cur);
	}
}
