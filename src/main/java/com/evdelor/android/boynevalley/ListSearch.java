/*
 * Offers an autocomplete box listing the toString() of each product returned by
 * getAllProducts("0"). On a pick, it maps the text back to a product and opens ProductForm with
 * its id.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Product;

import java.util.ArrayList;
import java.util.List;

public class ListSearch extends Activity {

	
	
	ArrayList<String> titles;
	ArrayList<String> ids;
	List<Product> products;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		
		// This local list shadows the titles field, which stays null.
		ArrayList<String> titles = new ArrayList<String>();
		AutoCompleteTextView acTextView = (AutoCompleteTextView)findViewById(R.id.autocomplete_country);
		
		
		
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the soft keyboard to appear at once.
		mgr.showSoftInput(acTextView, InputMethodManager.SHOW_FORCED);
		
		
		IGDatabase db = new IGDatabase(ListSearch.this, ListSearch.this.getString(R.string.database_name));

		 products = db.getAllProducts("0");
		
		for(Product p : products)
		{
			titles.add(p.toString());
		}
		
		

		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			        android.R.layout.simple_list_item_1, titles);
	acTextView.setAdapter(adapter);
	
	acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId){
			String item = (String) parent.getItemAtPosition(position);
			String id = null;
			// Maps the chosen text back to a product by comparing toString() ignoring case; with
			// duplicate titles the first match wins.
			for ( int il = 0; il <= products.size(); il++) {
				if(products.get(il).toString().equalsIgnoreCase(item))
				{
					id = products.get(il).get("id");
					break;
				}
			}
			
			System.out.println(item);
			String catid = id;

			// The selected id has to be numeric
			int categoryID = Integer.parseInt(catid);
			// The same id is passed as pid, cat_id, parent_type and parentid.
			Intent i = new Intent(ListSearch.this, ProductForm.class);
			i.putExtra("pid", id);
			i.putExtra("cat_id", catid);
			i.putExtra("parent_type",catid);
			i.putExtra("parentid",catid);
			startActivity(i);	
			
		}
	});


		
		
		// Closing here works because products is already loaded; the click handler only reads that
		// list.
		db.close();
	}
	
	

}
