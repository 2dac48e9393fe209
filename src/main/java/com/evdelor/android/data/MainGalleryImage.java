/*
 * Ties the "mainappgalleryimage" table name to a DBItem built from a cursor.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class MainGalleryImage extends DBItem {
	
	public MainGalleryImage(Cursor cur)
	{
		super("mainappgalleryimage", cur);
	}
}
