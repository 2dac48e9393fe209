/*
 * Wraps one row of the category table as a DBItem, read by column name, plus counts that callers
 * fill in; toString shows the product count beside the name.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class Category extends DBItem {
	
	/**
	 * The constructors never set these counts, so they stay 0 until a caller assigns them.
	 */
	public int product_count;		//number of products for this cat
	public int prod_count_by_loc;
	public int subcat_count;
	
	public String toString(){
		String s = this.get("cat_name");
		// Example: "Books" with product_count 3 shows "Books (3)"; a zero or negative count shows
		// only "Books".
		if (product_count > 0)
			s += " (" + product_count + ")";
		return s;
	}
	public Category() {
		super("category");
	}
	public Category(Cursor cur) {
		super("category", cur); 
	}
	
	public String getId() {
		return this.get("cat_id");
	}
	
	public String getName() {
		return this.get("cat_name");
	}
	public String getDescription() {
		return this.get("cat_description");
	}
	
	public void setId(String cat_id) {
		set("cat_id", cat_id);
	}
	
	public void setName(String cat_name) {
		set("cat_name", cat_name);
	}
}
