/*
 * Lists mp3 files from the local database and streams the one the user taps from the audio root
 * URL. onCreate chooses the files for the place id "pid" from the intent, or all mp3 files when
 * pid is null, empty or "0", and passes them to ShowcaseAdapter. Each tap releases the previous
 * player before creating a new one, and onDestroy releases the last one. The single player field
 * is therefore the only player this screen holds at a time.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.ShowCaseFile;

import java.util.List;

public class ListAudio extends Activity {
	
	private List<ShowCaseFile> audioFiles;
	private ListView lv;
	/**
	 * Holds the most recent player; after a release it still points at the released object until a
	 * tap replaces it.
	 */
	private MediaPlayer player;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_audio);
		lv = (ListView) findViewById(R.id.listView);
		
		String pid = getIntent().getExtras().getString("pid");
		
		IGDatabase dbr = new IGDatabase(ListAudio.this, getString(R.string.database_name));
		
		if (pid != null && !pid.equalsIgnoreCase("") && !pid.equalsIgnoreCase("0")) {
			audioFiles = dbr.getFilesByExtension(pid, "mp3");
		} else {
			audioFiles = dbr.getFilesByExtensionNoLocation("mp3");
		}
		
		ShowcaseAdapter adapter = new ShowcaseAdapter(audioFiles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// This guard covers a null or empty file list; position always comes from the
				// adapter built on the same list.
				if (audioFiles != null && audioFiles.size() > 0) {
					ShowCaseFile fileOne = audioFiles.get(position);
					
					try {
						String url = getString(R.string.audio_root_url) + fileOne.get("file_name");
						
						// stop any track that is still playing
						killMediaPlayer();
						// A new MediaPlayer is made for each tap because a released one cannot be
						// reused.
						player = new MediaPlayer();
						player.setDataSource(url);
						// The stream is prepared in the background and starts once it is ready, so
						// the tap does not wait for the network. A bad source is only printed, and a
						// stream that fails to prepare stays silent.
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						player.prepareAsync();
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});
		
		// Get tracker.
        App application = (App) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Set screen name.
        mTracker.setScreenName("Audio List Page");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	/**
	 * Closes the screen; the View parameter lets it be bound as a view's click handler.
	 */
	public void backPressed(View view) {
		finish();
	}
	
/**
 * Releases the current player if there is one; any failure during release is only printed, so the
 * next tap can still create a new player.
 */
private void killMediaPlayer() {
	    
		// player is MediaPlayer object
		if(player != null){
        	try {
        		player.release();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    
}

@Override
protected void onDestroy() {
  super.onDestroy();
  // Releasing here stops any stream still playing once the screen is destroyed.
  killMediaPlayer();
 
}
	
	
	
	/**
	 * Builds one row per audio file, showing its description as the title and its cover image when
	 * "file_cover" is non-empty.
	 */
	private class ShowcaseAdapter extends BaseAdapter 
	{
		private List<ShowCaseFile> items;
		String curFilter;
		LayoutInflater li;
		Typeface font;
		Typeface fontTwo;
		TextView tv;
		ImageView iv;
		
		public ShowcaseAdapter(List<ShowCaseFile> values) 
		{
			items = values;
			curFilter = null;
			font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");
			fontTwo = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
			li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, 
			ViewGroup parent) 
		{
			// A new row is inflated on every call, and convertView is not reused.
			convertView = li.inflate(R.layout.audio_list_item, null);
			tv = (TextView)convertView.findViewById(R.id.title);
			iv = (ImageView)convertView.findViewById(R.id.image);
			ShowCaseFile p = items.get(position);
			String desc = p.get("file_description").toString();
			tv.setText(desc);
			tv.setTypeface(font);
			
			if(iv != null){
				if(!p.get("file_cover").equalsIgnoreCase(""))
					App.imageLoader.DisplayImage(getString(R.string.image_root_url) + p.get("file_cover"), iv);
				
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
