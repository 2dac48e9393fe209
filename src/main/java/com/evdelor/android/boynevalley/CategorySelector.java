package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Category;

import java.util.List;

/**
 * A dialog of cascading category spinners, up to MAXDEPTH levels. Picking a category rebuilds
 * every level below it. The category chosen counts only once a leaf with no children, or a
 * category on the last level, is picked.
 */
public class CategorySelector extends Dialog {
	
	private Context context;
	private LinearLayout ll;
	private Spinner[] spin;

	private final String dbname;
	
	private static final int MAXDEPTH = 3;
	public String[] selected_string;
	public int[] selected_pos;
	public String selectedCategory;
	public Button bSelect;
	
	public CategorySelector(Context ctx, int[] last_selected_positions, String top_cat) {
		super(ctx);
		context = ctx;

		setTitle("Choose display category");
		dbname = context.getString(R.string.database_name);
		selected_string = new String[MAXDEPTH];
		// This is the caller's array, not a copy, so each pick writes its position back into it.
		// It needs an entry for every level that gets shown.
		selected_pos = last_selected_positions;
		
		setContentView(R.layout.cat_selector);
		ll = (LinearLayout) findViewById(R.id.spinners);
		spin = new Spinner[MAXDEPTH];
		
		int depth = 0;
		createSpinner(top_cat, depth, selected_pos[depth]);
		// It stays null until a leaf is picked. Spinner selection callbacks come after this
		// constructor returns, so this reset does not wipe a selection.
		selectedCategory = null;
		
		bSelect = (Button) findViewById(R.id.bSelect);
	}
	
	/**
	 * Create subcategory spinner with depth provided
	 * Returns the spinner if created, or null
	 */
	Spinner createSpinner(String cid, final int depth, int selected) {
		// Returns null when cid has no child categories with locatemeinclude="1", or when depth is
		// past the last level. The view id is set to the depth so the listener can find which
		// level fired.
		Spinner s = null;
		IGDatabase db = new IGDatabase((Activity) context, dbname);
		List<Category> cats = db.getCats(cid, "locatemeinclude=\"1\"");
		db.close();
		if (cats.size()>0 && depth<MAXDEPTH)
		{
			s = new Spinner(context);
			s.setId(depth);
			ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(context, android.R.layout.simple_spinner_item, cats);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);
			s.setVisibility(View.VISIBLE);
			// A remembered position is restored only if it is in range for this list; otherwise
			// the first item stays selected.
			if (selected<adapter.getCount()) s.setSelection(selected);
			
			s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> ad, View view, int pos, long id) {
					Category c = (Category) ad.getAdapter().getItem(pos);
					int subcat_count = c.subcat_count;
					int ind = ad.getId();
					
					// If the array has a higher index, set initial to this
					int initval=0;
					if (ind+1<selected_pos.length) {
						initval = selected_pos[ind+1];
					}
					
					// clear subspinners from one level lower and lower
					clearSub(ind);
					
					// create subspinner for next level (if any children)
					Spinner ss = createSpinner(c.get("cat_id"), ind+1, initval);
					
					// store spinner, the text of the selection and the position selected
					selected_string[ind] = c.get("cat_name");
					selected_pos[ind] = pos;
					if (ss != null) {
						// spin[ind] holds the child spinner at depth ind+1. That is exactly what
						// clearSub(ind) removes on the next pick at this level.
						spin[ind] = ss;
					} else {
						// if no subcategories, this category is the one to display
						selectedCategory = c.get("cat_id");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});

			ll.addView(s);
		}
		return s;
	}
	
	private void clearSub(int ind) {
		// get rid of lower levels
		for (int i=ind; i<MAXDEPTH; i++) {
			ll.removeView(spin[i]);
			spin[i] = null;
			selected_string[i] = "";
		}
	}
}
