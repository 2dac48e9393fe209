/*
 * ViewPager adapter that shows one zoomable PhotoView per ShowCaseFile. Each page's URL is the
 * image_root_url resource plus the file's file_name, loaded by Picasso and scaled to fit inside
 * the view. The inflated page layout itself serves as the page key.
 */
package com.evdelor.android.boynevalley;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.evdelor.android.data.ShowCaseFile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ShowCaseFile> arrayOfImages;
	private ArrayList<String> arrayOfIDs;
	public CustomPagerAdapter(Context context) {
		mContext = context;
	}
	
	
	public CustomPagerAdapter(Context context, List<ShowCaseFile> array_images, ArrayList<String> array_ids) {
		mContext = context;
		arrayOfImages = array_images; // the image full file names to fetch
		arrayOfIDs = array_ids; // the file ids
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_custom, collection, false);

		PhotoView photoView = (PhotoView) layout.findViewById(R.id.photo_view);


		String imageString = arrayOfImages.get(position).get("file_name");
		// Spaces are encoded so the URL is valid, e.g. "old mill.jpg" becomes "old%20mill.jpg";
		// other special characters are left as they are.
		imageString = imageString.replaceAll(" ", "%20");
		String webViewUrlString = mContext.getResources().getString(R.string.image_root_url) +imageString;

		System.out.println("Image " + position + " |" + webViewUrlString);

		Picasso picasso = Picasso.with(mContext);
		picasso.load(webViewUrlString).fit().centerInside().into(photoView);
		
		// The layout was inflated with attachToRoot false and is added here, so it is attached
		// once and destroyItem can remove the same object.
		collection.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return arrayOfImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the very layout returned by instantiateItem, since that layout is the key.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "Title";
	}
}
