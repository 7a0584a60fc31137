package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * The options menu of every screen: About, Settings and, when logged in, Logout.
 */
public class AndroidMenu {

	/**
	 * Handles a selected item of the activity_main or activity_allscreens menu.
	 *
	 * @param item      : the selected item
	 * @param act       : the activity showing the menu
	 * @param aboutText : the text of the About alert
	 * @param sid       : the session id, for Logout
	 */
	public static void show(MenuItem item, Activity act, String aboutText, String sid) {
		if (item.getItemId() == R.id.menu_about) {
			new AlertDialog.Builder(act)
					.setTitle("About")
					.setMessage(aboutText)
					.setPositiveButton(R.string.OK, null)
					.show();
		} else if (item.getItemId() == R.id.menu_settings) {
			act.startActivity(new Intent(act, Settings.class));
		} else if (item.getItemId() == R.id.menu_logout) {
			logout(sid, act);
			// back to the login form, closing the screens above it
			Intent main = new Intent(act, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			act.startActivity(main);
		}
	}

	/**
	 * Ends the session: signs it out at the service, off the UI thread, and clears the login and
	 * the screens' state, so that the next user's screens load anew.
	 *
	 * @param sid : the session id, null when there is no session to sign out
	 * @param act : the activity whose settings say where the service is
	 */
	public static void logout(final String sid, Activity act) {
		if (sid != null) {
			final ServletURLBean conf = Prefs.getServletURL(PreferenceManager.getDefaultSharedPreferences(act));
			new Thread(new Runnable() {
				public void run() {
					try {
						LoginHandler.signOut(conf, sid);
					} catch (Exception e) {
						Log.d("Logout", e.toString());
					}
				}
			}).start();
		}
		MainActivity.sid = null;
		MainActivity.username = null;
		Prefs.autoLogin = false;
		Prefs.saveSettings();
		Results.allResults = null;
		DetailedResult.mimeType = null;
	}
}
