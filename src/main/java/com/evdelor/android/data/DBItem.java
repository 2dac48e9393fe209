/*
 * Stores one database row as string key-value pairs in ContentValues, filled from every column of
 * a Cursor or by set calls. get decodes HTML entities and replaces stray characters on each read,
 * so the stored values stay raw. Subclasses pass a table name as type, which is used only in the
 * missing-field message.
 */
package com.evdelor.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;

public class DBItem {
	private String type;
	private ContentValues cv;
	
	public void set(String k, String v){
		cv.put(k,v);
	}
	
	public String get(String k){
		// A NULL column gives null, as a missing one does.
		if (cv.containsKey(k))
			return cv.getAsString(k) == null ? null : decodeEnt(cv.getAsString(k)).replaceAll("\uFFFD", "£").replaceAll("Â", "");
		System.err.println("Requesting non-existing field: " + k + " from " + type);
		return null;
	}
	
	public String toUtf(String d){
		String s;
		if(d==null || d.isEmpty()) {
			s = new String();
			return s;
		}
		
		byte[] utf8Bytes = null;
		try {
			utf8Bytes = d.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// new String decodes with the platform default charset, so the result matches the input
		// only when that default is UTF-8.
		s = new String(utf8Bytes);
		return s;
	}
	
	public DBItem(String type) {
		cv = new ContentValues();
		this.type = type;
	}
	
	public DBItem(String type, Cursor cur) {
		cv = new ContentValues();
		this.type = type;
		
		// Every column, whatever its SQL type, is stored as the string that getString returns.
		for (int i=0; i<cur.getColumnCount(); i++) {
			set(cur.getColumnName(i), cur.getString(i));
		}
	}
	protected String decodeEnt(String sb){
		sb = sb.replace("&lt;", "<");
		sb = sb.replace("&gt;", ">");
		sb = sb.replace("&quot;", "\"");
		sb = sb.replace("&apos;", "'");
		// &amp; is decoded after &lt;, &gt;, &quot; and &apos;, so "&amp;lt;" yields "&lt;", not
		// "<".
		sb = sb.replace("&amp;", "&");
		sb = sb.replace("&#39;", "'");
		sb = sb.replace("&pound;", "£");
		sb = sb.replace("\u0092", "'");
		return sb;
	}

	public String getType() {
		return type;
	}
}
