/*
 * Base of the app's Robolectric tests. Each test class gets one local HTTP search server, started
 * on port 0 and serving data from stubs/server/data.xml. Before each test, the base clears the
 * static state that the screens share and points the saved port setting at the server. Helpers log
 * in through MainActivity and follow the app from screen to screen by building each next activity
 * from the intent the previous one started. They poll the main looper until background tasks have
 * updated the views or shown an alert.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SearchServer;

/**
 * Runs the app's screens under Robolectric against the stand-in service on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and pointSettingsAtServer reads the real port
		// back.
		server = SearchServer.start(0, new File("stubs/server/data.xml"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointSettingsAtServer() {
		// Static fields outlive each test's activities, so without this reset one test's session,
		// results or cached types would carry into the next.
		MainActivity.sid = null;
		MainActivity.username = null;
		Results.allResults = null;
		Results.mimetypes.clear();
		Results.setImagesThread = null;
		DetailedResult.mimeType = null;
		// Only the port is written, and the other connection settings keep their stored or default
		// values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("port", String.valueOf(server.getAddress().getPort())).commit();
	}

	/** Runs the main looper until the condition holds, while the tasks work on their threads. */
	static <T> T waitFor(Supplier<T> condition) {
		// 500 rounds, each with a 20 ms pause, give about ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			// Null and false both mean "not yet", so one helper serves conditions that return an
			// object and conditions that return a boolean.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		return null;
	}

	/** The next screen that the app starts, built from its intent. */
	static <T extends Activity> T next(Class<T> screen) {
		return nextController(screen).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Class<T> screen) {
		// Each started intent is taken off the application's queue, so successive calls see the
		// screens in the order they were started.
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start and resume, so the tasks started in
		// its onResume begin.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The message of the alert shown, leaving the progress dialogs aside. */
	static String alert() {
		AlertDialog dialog = waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs are AlertDialog subclasses, so they are skipped, and the wait goes
			// on until a showing message alert appears.
			return latest instanceof ProgressDialog || latest == null || !latest.isShowing() ? null : latest;
		});
		return shadowOf(dialog).getMessage().toString();
	}

	static MainActivity login(String user, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.username)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		main.findViewById(R.id.loginButton).performClick();
		return main;
	}

	/** Signs alice in and picks the VRE at position vre. */
	static ActivityController<SelectCollections> collections(int vre) {
		login("alice", "alice-secret");
		// The item click runs SetVre for the VRE at that position, and SetVre then starts
		// SelectCollections.
		shadowOf(listed(next(SelectVre.class), R.id.vreList)).performItemClick(vre);
		return nextController(SelectCollections.class);
	}

	static ListView listed(Activity screen, int id) {
		return waitFor(() -> {
			ListView list = (ListView) screen.findViewById(id);
			return list.getAdapter() == null ? null : list;
		});
	}
}
