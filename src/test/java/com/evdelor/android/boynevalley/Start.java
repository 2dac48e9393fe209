package com.evdelor.android.boynevalley;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): starts the content stand-in on loopback and launches the launcher
 * activity in Robolectric, the host. It does the host's part only: grants the permissions a user
 * would, runs the UpdateService intent that the app started, then prints the home's sectors.
 * Run with `mvn -q test-compile exec:java`.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		// The content stand-in and the app's image loader threads would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void run() throws Exception {
			ContentFixture.freshApp();
			IGuideboynevalley home = ContentFixture.startHome();
			ListView list = home.getListView();
			System.out.println("Home screen lists " + list.getCount() + " sectors:");
			for (int i = 0; i < list.getCount(); i++) System.out.println("  " + list.getItemAtPosition(i));
		}
	}
}
