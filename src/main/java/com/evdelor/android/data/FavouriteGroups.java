/*
 * Ties the "favouritegroups" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class FavouriteGroups extends DBItem {
	
	public FavouriteGroups(Cursor cur)
	{
		super("favouritegroups", cur);
	}
}
