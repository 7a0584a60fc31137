package gr.zaltelin.di.madgik.gcubesearch.android.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gr.zaltelin.di.madgik.gcubesearch.android.MainActivity;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * The login settings (remember me, auto-login and the remembered user and password), kept in the
 * app's default shared preferences.
 */
public class Prefs {

	public static boolean rememberMe = false;
	public static boolean autoLogin = false;
	public static String usr = null;
	public static String pass = null;

	private static SharedPreferences stored() {
		return PreferenceManager.getDefaultSharedPreferences(MainActivity.getMainAct());
	}

	/*
	 * Reads the settings stored by saveSettings
	 */
	public static void loadSettings() {
		SharedPreferences stored = stored();
		rememberMe = stored.getBoolean("rememberMe", false);
		autoLogin = stored.getBoolean("autoLogin", false);
		usr = stored.getString("usr", null);
		pass = stored.getString("pass", null);
	}

	/*
	 * Stores the settings; the user and the password only while rememberMe holds
	 */
	public static void saveSettings() {
		SharedPreferences.Editor editor = stored().edit()
				.putBoolean("rememberMe", rememberMe)
				.putBoolean("autoLogin", autoLogin);
		if (rememberMe)
			editor.putString("usr", usr).putString("pass", pass);
		else
			editor.remove("usr").remove("pass");
		editor.commit();
	}

	/*
	 * Forgets the remembered user and password
	 */
	public static void resetSettings() {
		rememberMe = false;
		usr = null;
		pass = null;
		saveSettings();
	}

	/*
	 * Where the search service is, from the settings screen's host, port and https_enable
	 */
	public static ServletURLBean getServletURL(SharedPreferences preferences) {
		String host = preferences.getString("host", "NA");
		boolean protocol = preferences.getBoolean("https_enable", false);
		String port = preferences.getString("port", "8888");
		return new ServletURLBean(protocol ? "https" : "http", host, port);
	}
}
