/*
 * Wraps one row of the appsectors table as a DBItem, shown by its sectorName column.
 */
package com.evdelor.android.data;

import android.database.Cursor;

public class AppSector extends DBItem{
	
		public AppSector(){
			super ("appsectors");
		}
		
		public AppSector(Cursor cur)
		{
			super("appsectors", cur);
		}
		
		@Override
		public String toString()
		{
			// Prints the name to standard output before returning it.
			System.out.println(this.get("sectorName"));
			return this.get("sectorName");
		}
}
