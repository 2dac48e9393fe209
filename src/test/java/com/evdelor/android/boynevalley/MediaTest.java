/*
 * Exercises the media screens opened from home sectors 15, 16 and 17: the gallery grid and its
 * pager, the video list and the audio list. setUp gives every test a freshly started home. The
 * gallery test drives Gallery with synthetic touch events to move between images. The audio tests
 * register a ShadowMediaPlayer media entry for each URL under audio_root_url and record every
 * MediaPlayer created, in order, so players.get(n) is the nth player a tap made.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main gallery, its place and postcard page; the videos and the audio guides. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Each audio file's data source is this resource string followed by the file name, so serve
	 * and the assertions build the same URL the app uses.
	 */
	private static String audio() {
		return RuntimeEnvironment.getApplication().getString(R.string.audio_root_url);
	}
	/**
	 * Set freshly by setUp for each test.
	 */
	private IGuideboynevalley home;

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
		home = ContentFixture.startHome();
	}

	@Test
	public void galleryImageOpensItsPlaceAndThePostcardPage() throws Exception {
		MainGalleryGrid grid = ContentFixture.openSector(home, "15", MainGalleryGrid.class);
		GridView cells = (GridView) grid.findViewById(R.id.imagegrid);
		assertEquals(3, cells.getCount());
		// Taps the second of the three cells, which opens MainGallery at that image.
		shadowOf(cells).performItemClick(1);
		MainGallery gallery = ContentFixture.next(grid, MainGallery.class);
		ContentFixture.idle();
		assertEquals("The mill race", text(gallery, R.id.caption));
		// A short drag builds the next image beside the one shown; the shown one stays selected.
		Gallery images = (Gallery) gallery.findViewById(R.id.gallery1);
		// All the events share down time t. The moves at t+50 and t+100 take x from 200 to 100, a
		// 100 px drag to the left.
		long t = SystemClock.uptimeMillis();
		images.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		images.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		images.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// The drag has built the next image beside the current one, but selection and caption
		// still belong to position 1.
		assertEquals(2, images.getChildCount());
		assertEquals(1, images.getSelectedItemPosition());
		assertEquals("The mill race", text(gallery, R.id.caption));

		gallery.findViewById(R.id.bLocation).performClick();
		ProductForm place = ContentFixture.next(gallery, ProductForm.class);
		// The location button opens ProductForm for the shown image's place, with pid "103".
		assertEquals("103", place.getIntent().getStringExtra("pid"));
		assertEquals("Old Mill Gardens", text(place, R.id.conText3));

		gallery.findViewById(R.id.bPcard).performClick();
		IGWebView postcard = ContentFixture.next(gallery, IGWebView.class);
		assertEquals("Send a Post Card", text(postcard, R.id.title));
		WebView web = (WebView) postcard.findViewById(R.id.web);
		assertEquals("http://guide.example/appsubpages/sendpostcard.php?id=602", shadowOf(web).getLastLoadedUrl());

		// Dragged on past the middle, the next image is selected and takes the caption and buttons.
		images.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 0, 200, 0));
		assertEquals(2, images.getSelectedItemPosition());
		assertEquals("Kayaks on the river", text(gallery, R.id.caption));
		gallery.findViewById(R.id.bLocation).performClick();
		assertEquals("105", ContentFixture.next(gallery, ProductForm.class).getIntent().getStringExtra("pid"));
	}

	@Test
	public void videoRowsOpenTheirYoutubeLinks() throws Exception {
		ListVideos videos = ContentFixture.openSector(home, "16", ListVideos.class);
		ListView lv = videos.getListView();
		assertEquals(2, lv.getCount());
		assertEquals("Abbey video", ((TextView) FavouritesTest.row(lv, 1).findViewById(R.id.title)).getText().toString());
		shadowOf(lv).performItemClick(1);
		Intent watch = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		// A video row opens its YouTube URL through ACTION_VIEW.
		assertEquals("https://www.youtube.com/watch?v=video000002", watch.getDataString());
	}

	@Test
	public void videoListShowsItsSectorsFooterImage() throws Exception {
		ListVideos videos = ContentFixture.openSector(home, "16", ListVideos.class);
		ImageView footer = (ImageView) videos.findViewById(R.id.bWeb);
		// The footer of sector 16 loads off the main thread. The loop waits up to 50 rounds of
		// idling plus 100 ms each for a BitmapDrawable.
		for (int i = 0; i < 50 && !(footer.getDrawable() instanceof BitmapDrawable); i++) {
			ContentFixture.idle();
			Thread.sleep(100);
		}
		assertTrue("the footer image", footer.getDrawable() instanceof BitmapDrawable);
	}

	private static List<MediaPlayer> recordPlayers() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each call sets a new create listener and a new list, so only players created after this
		// call are recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	private static void serve(String file) {
		// MediaInfo(60000, 0) gives a 60-second track with no preparation delay, so preparing
		// completes as soon as the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio() + file), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void audioSectorListsEveryGuideAndARowPlaysIt() throws Exception {
		ListAudio audio = ContentFixture.openSector(home, "17", ListAudio.class);
		ListView lv = (ListView) audio.findViewById(R.id.listView);
		// refID 0: every live mp3, whatever its place.
		assertEquals(3, lv.getCount());
		assertEquals("Abbey audio guide", ((TextView) FavouritesTest.row(lv, 2).findViewById(R.id.title)).getText().toString());

		List<MediaPlayer> players = recordPlayers();
		serve("abbey_guide.mp3");
		shadowOf(lv).performItemClick(2);
		ContentFixture.idle();
		// The first player created after recording began must point at abbey_guide.mp3 and be
		// playing.
		assertEquals(DataSource.toDataSource(audio() + "abbey_guide.mp3"), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void aSlowStreamDoesNotHoldTheTap() throws Exception {
		ListAudio audio = ContentFixture.openSector(home, "17", ListAudio.class);
		List<MediaPlayer> players = recordPlayers();
		// A 5000 ms preparation delay: the track cannot start until five seconds of looper time
		// have passed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio() + "abbey_guide.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 5000));
		long tap = SystemClock.uptimeMillis();
		shadowOf((ListView) audio.findViewById(R.id.listView)).performItemClick(2);
		// The clock has not moved across the click, so the tap handler returned without waiting
		// for the five-second preparation.
		assertEquals(tap, SystemClock.uptimeMillis());
		// Advancing the main looper by five seconds completes the preparation, after which the
		// player must be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void newAudioRowStopsTheLastTrackAndAFailingFileIsOnlyReported() throws Exception {
		ListAudio audio = ContentFixture.openSector(home, "17", ListAudio.class);
		ListView lv = (ListView) audio.findViewById(R.id.listView);
		List<MediaPlayer> players = recordPlayers();
		serve("castle_tour.mp3");
		serve("abbey_guide.mp3");
		// Setting this file as a data source throws the IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(audio() + "castle_legend.mp3"), new IOException("unreachable"));

		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(1);
		// The second tap has released the first player, bringing it to END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// The second tap's player never plays, and the activity stays open rather than finishing
		// on the failure.
		assertFalse(players.get(1).isPlaying());
		assertFalse(audio.isFinishing());
		shadowOf(lv).performItemClick(2);
		ContentFixture.idle();
		// The third tap still releases the player from the failed tap before playing
		// abbey_guide.mp3.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertTrue(players.get(2).isPlaying());
	}
}
