package com.evdelor.android.data;

import android.database.Cursor;

public class Favourite extends DBItem {
	
	public Favourite(Cursor cur)
	{
		super("favourite", cur);
	}
	
	/**
	 * A null group name is stored as "", since get throws on a field holding null.
	 */
	public Favourite(String locId, String locName, String groupName)
	{
		super("favourite");
		set("favourite_loc_id", locId);
		set("favourite_loc_name", locName);
		set("favourite_group_name", groupName == null ? "" : groupName);
	}
}
