/*
 * Holds a language built from an ID and a title, stored under the tbl_Languages fields "ID" and
 * "language".
 */
package com.evdelor.android.data;

public class Language extends DBItem {
	
	public Language(String id, String title)
	{
		super("tbl_Languages");
		set("ID", id);
		set("language", title);
	}
	
	public String getId() {
		return get("ID");
	}
	
	public String getTitle() {
		return get("language");
	}
}
