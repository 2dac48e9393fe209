package com.evdelor.android.boynevalley;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.DBHelper;
import com.evdelor.android.content.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The host's part for the tests and the start: the content stand-in, a fresh app, the update the
 * app starts, and the screens it opens.
 */
final class ContentFixture {
	private static ContentServer server;

	private ContentFixture() {
	}

	/** Starts the content stand-in once and gives this test a new, empty app state. */
	static void freshApp() throws IOException {
		if (server == null) server = new ContentServer(8765, new File("stubs/content"));
		// Android's URL.getContent() hands back the stream; the JVM's would decode images with AWT.
		if (System.getProperty("host.urlContent") == null) {
			System.setProperty("host.urlContent", "stream");
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		}
		// The process-wide statics outlive one Robolectric test, the database files do not.
		DBHelper.instance = null;
		App.lastUpdate = new Date(1);
		App.isUpdating = false;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Starts the home screen and runs the UpdateService intent that it started. */
	static IGuideboynevalley startHome() {
		IGuideboynevalley home = Robolectric.buildActivity(IGuideboynevalley.class).setup().get();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, update).create().get().onHandleIntent(update);
		idle();
		return home;
	}

	/** The list's items as the text they show. */
	static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i).toString());
		return items;
	}

	/** The text of the view textId in each row of the list. */
	static List<String> rowTexts(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first column of the query's first row, or null. */
	static String query(String sql) {
		Cursor c = DBHelper.instance.getReadableDatabase().rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	static int count(String table, String where) {
		return Integer.parseInt(query("select count(*) from " + table + (where == null ? "" : " where " + where)));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the activity that the given one started last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) throw new AssertionError("not started: " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the home's sector with this id and opens its screen through HeroImage. */
	static <T extends Activity> T openSector(IGuideboynevalley home, String sectorID, Class<T> cls) throws InterruptedException {
		ListView list = home.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (sectorID.equals(home.sectors.get(i).get("sectorID"))) {
				shadowOf(list).performItemClick(i);
				HeroImage hero = next(home, HeroImage.class);
				// HeroImage starts the screen from its own thread once its delay has passed.
				for (int wait = 0; wait < 50 && !hero.isFinishing(); wait++) Thread.sleep(100);
				Thread.sleep(100);
				return next(hero, cls);
			}
		}
		throw new AssertionError("no sector " + sectorID);
	}
}
