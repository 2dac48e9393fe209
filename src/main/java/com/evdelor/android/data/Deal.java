package com.evdelor.android.data;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * datestart and dateend are stored as "yyyy-MM-dd" text (a time after the day is ignored).
 */
public class Deal extends DBItem {
	
	public Deal(Cursor cur)
	{
		super("deal", cur);
	}
	
	/**
	 * Compares by day, both ends inclusive; a date that does not parse makes the deal invalid.
	 */
	public boolean isValid(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date day = df.parse(df.format(date));
			return !day.before(df.parse(get("datestart"))) && !day.after(df.parse(get("dateend")));
		} catch (ParseException e) {
			return false;
		}
	}
	
	public String startDate() {
		return get("datestart");
	}
	
	public String endDate() {
		return get("dateend");
	}
	
	@Override
	public String toString() {
		return this.get("title");
	}
}
