/*
 * Screen that lists the user's VREs and, on a tap, has SetVre set the picked one as the session's
 * VRE. SetVre then calls nextScreen, which opens SelectCollections with the session id and user.
 * The session, user and VRE list are kept in static fields, and vreAct points at the newest
 * instance, so refresh and nextScreen, called from the tasks, reach the screen on display.
 * onResume runs GetVre only while list_vres is null, and the saved state brings the list back
 * after recreation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's VREs (GetVre) and sets the one picked as the session's VRE (SetVre).
 */
public class SelectVre extends Activity {

	public static SelectVre vreAct = null;
	public static String sid = null;
	public static String username = null;
	/**
	 * The user's VREs; null until GetVre lists them
	 */
	public static List<String> list_vres = null;
	public static SharedPreferences preferences = null;

	public SelectVre() {
		vreAct = this;
	}

	public static SelectVre getvreAct() {
		return vreAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_vre);
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username");
		// Clearing the list on each creation makes onResume fetch the VREs for the session that
		// was just passed in.
		list_vres = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// When offline, the error is shown instead of a fetch; the next resume tries again while
		// the list is still null.
		if (list_vres == null) {
			if (!ConnectivityService.isOnline(this))
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			else
				new GetVre(this).execute();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Here super runs first: a single-choice-free list has no checked state that must land on
		// filled rows.
		super.onRestoreInstanceState(savedInstanceState);
		vreAct = this;
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		list_vres = savedInstanceState.getStringArrayList("list_vres");
		if (list_vres != null)
			refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("username", username);
		// A null list is left out, so getStringArrayList gives null on restore. The copy gives
		// putStringArrayList the ArrayList it requires, whatever List class GetVre supplied.
		if (list_vres != null)
			savedInstanceState.putStringArrayList("list_vres", new ArrayList<String>(list_vres));
	}

	/**
	 * Shows the VREs; a tap on one sets it as the session's VRE
	 */
	public static void refresh() {
		ListView list = (ListView) getvreAct().findViewById(R.id.vreList);
		list.setAdapter(new ArrayAdapter<String>(getvreAct(), android.R.layout.simple_list_item_1, list_vres));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list_vres directly, because the adapter shows that same
				// list in the same order.
				new SetVre(getvreAct(), list_vres.get(position)).execute();
			}
		});
	}

	/**
	 * Goes on to the collections of the VRE set
	 */
	public static void nextScreen() {
		// The session id and user come from the static fields, which hold the values of the latest
		// onCreate or restore.
		Intent collections = new Intent(getvreAct(), SelectCollections.class);
		collections.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid", sid);
		collections.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username", username);
		getvreAct().startActivity(collections);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, getvreAct(), getString(R.string.aboutText), sid);
		return true;
	}
}
