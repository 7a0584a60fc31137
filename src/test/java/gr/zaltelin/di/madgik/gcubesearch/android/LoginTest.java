/*
 * Drives the sign-in screen, MainActivity, under Robolectric and checks what each outcome leads
 * to: the VRE screen started with the session, an alert showing a given string resource, or no
 * session at all. Most tests go through the inherited login helper. The session checks read the
 * static MainActivity.sid, which outlives any one activity, so the remember-me test clears it and
 * MainActivity.username itself to play a fresh start of the app. The menu and logout tests check
 * the intent that is started and that sid is null afterwards.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	@Test
	public void signInStartsTheVreScreenWithTheSession() {
		login("alice", "alice-secret");
		SelectVre vre = next(SelectVre.class);
		assertNotNull(MainActivity.sid);
		// The session id handed to SelectVre must be the one stored in MainActivity.sid, and both
		// values travel under these package-qualified extra keys, so renaming either key where the
		// intent is built fails these checks.
		assertEquals(MainActivity.sid,
				vre.getIntent().getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid"));
		assertEquals("alice",
				vre.getIntent().getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username"));
	}

	@Test
	public void blankPasswordShowsTheBlankCredentialsAlert() {
		// A password of two spaces counts as blank, so whitespace-only input gets the blankCreds
		// alert, and the next check proves that no screen was started.
		MainActivity main = login("alice", "  ");
		assertEquals(main.getString(R.string.blankCreds), alert());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheUnauthorizedAlert() {
		MainActivity main = login("alice", "wrong");
		assertEquals(main.getString(R.string.unauthorized), alert());
		// A refused sign-in must leave no session behind.
		assertNull(MainActivity.sid);
	}

	@Test
	public void offlineShowsTheNetworkAlert() {
		// With no active network info the app sees the device as offline, so the same valid
		// credentials now give the noNetwork alert instead of signing in.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = login("alice", "alice-secret");
		assertEquals(main.getString(R.string.noNetwork), alert());
	}

	@Test
	public void settingsPointingNowhereShowTheServerErrorAlert() {
		// Port 1 is written to the default preferences, from which the app builds the service
		// address, and commit stores it synchronously, before the activity starts; the test then
		// expects the sign-in to end in the internalError alert with no session.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("port", "1").commit();
		MainActivity main = login("alice", "alice-secret");
		assertEquals(main.getString(R.string.internalError), alert());
		assertNull(MainActivity.sid);
	}

	@Test
	public void rememberMeFillsTheFormAndAutoLoginSignsIn() {
		// Built by hand instead of through login, because both check boxes must be ticked before
		// the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.username)).setText("alice");
		((EditText) main.findViewById(R.id.password)).setText("alice-secret");
		((CheckBox) main.findViewById(R.id.rememberMe)).setChecked(true);
		((CheckBox) main.findViewById(R.id.autoLogin)).setChecked(true);
		main.findViewById(R.id.loginButton).performClick();
		next(SelectVre.class);

		// the next start of the app
		MainActivity.sid = null;
		MainActivity.username = null;
		// The new activity must refill the username and the autoLogin box from what the first
		// sign-in stored, and with autoLogin on it signs in without a click, so the VRE screen
		// starts and a new sid is set.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("alice", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.autoLogin)).isChecked());
		next(SelectVre.class);
		assertNotNull(MainActivity.sid);
	}

	@Test
	public void theLoggedInScreenContinuesAndLogsOut() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((EditText) main.findViewById(R.id.username)).setText("alice");
		((EditText) main.findViewById(R.id.password)).setText("alice-secret");
		main.findViewById(R.id.loginButton).performClick();
		next(SelectVre.class);
		// Pausing and resuming brings the user back to the form while logged in: the sign-in
		// button is then GONE, Continue reopens the VRE screen, and Logout clears sid and finishes
		// the activity.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.loginButton).getVisibility());
		main.findViewById(R.id.continueButton).performClick();
		next(SelectVre.class);
		main.findViewById(R.id.logoutButton).performClick();
		assertNull(MainActivity.sid);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMenuShowsAboutOpensSettingsAndLogsOut() {
		MainActivity main = login("alice", "alice-secret");
		next(SelectVre.class);
		// clickMenuItem passes the item through the activity's options-menu handling, as a user's
		// choice would.
		shadowOf(main).clickMenuItem(R.id.menu_about);
		assertEquals(main.getString(R.string.aboutText), alert());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Settings settings = next(Settings.class);
		assertNotNull(settings.findPreference("port"));
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		// Logout from the menu must restart the sign-in form with FLAG_ACTIVITY_CLEAR_TOP, which
		// drops the activities above an existing MainActivity from the back stack; the bitwise
		// test allows other flags as well.
		Intent loginForm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), loginForm.getComponent().getClassName());
		assertTrue((loginForm.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(MainActivity.sid);
	}
}
