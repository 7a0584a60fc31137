/*
 * Screen that lists, with check boxes, the collections of the VRE set for the session, and sends
 * the ids of the checked ones, with the user and session, to SimpleSearch. The session id, user
 * and list live in static fields: onCreate fills them from SelectVre's intent, and the constructor
 * points collectionsAct at the newest instance. This lets the static refresh, called here or by
 * GetCollections, reach the screen on display. onResume starts GetCollections only while the list
 * is null, and the saved state carries the list across recreation so it is not fetched again.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the collections of the session's VRE (GetCollections) with check boxes; the checked ones
 * are searched in SimpleSearch.
 */
public class SelectCollections extends Activity {

	public static SelectCollections collectionsAct = null;
	public static String sid = null;
	public static String username = null;
	/**
	 * The VRE's collections; null until GetCollections lists them
	 */
	public static List<CollectionBean> collections = null;
	public static SharedPreferences preferences = null;

	/**
	 * Each new instance becomes the one the static methods act on, so a recreated screen replaces
	 * the old one.
	 */
	public SelectCollections() {
		collectionsAct = this;
	}

	public static SelectCollections getCollectionsAct() {
		return collectionsAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_collections);
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.sid");
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectVre.username");
		// A new screen forgets any earlier VRE's collections, so onResume fetches the collections
		// for this one.
		collections = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With readAgain false, the defaults from the settings resource are written only the first
		// time, which keeps values the user has changed.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// When offline, the error is shown and nothing is fetched; coming back to the screen tries
		// again, because the list is still null.
		if (collections == null) {
			if (!ConnectivityService.isOnline(this))
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			else
				new GetCollections(this, username, sid).execute();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		collectionsAct = this;
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		// The value is whatever onSaveInstanceState stored, and it is null when the list had not
		// arrived yet.
		collections = (List<CollectionBean>) savedInstanceState.getSerializable("collections");
		// the list is filled before the views' state, its checked collections, comes back
		if (collections != null)
			refresh();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("username", username);
		// A null list is stored as null and comes back as null, which leaves the fetch to
		// onResume.
		savedInstanceState.putSerializable("collections", (Serializable) collections);
	}

	/**
	 * Shows the collections' names with check boxes
	 */
	public static void refresh() {
		// Names are added in the list's order, so row i of the ListView stands for
		// collections.get(i).
		List<String> names = new ArrayList<String>();
		for (CollectionBean collection : collections)
			names.add(collection.getName());
		ListView list = (ListView) getCollectionsAct().findViewById(R.id.collectionsList);
		list.setAdapter(new ArrayAdapter<String>(getCollectionsAct(),
				android.R.layout.simple_list_item_multiple_choice, names));
	}

	/*
	 * The Search button's onClick callback attribute: searches the checked collections
	 */
	public void nextScreen(View vw) {
		ArrayList<String> collectionsid = new ArrayList<String>();
		// The sparse array can also hold positions that were checked and then unchecked, with the
		// value false, and the loop keeps only the true ones. For example, entries {0:true,
		// 2:false, 3:true} give the ids of collections 0 and 3.
		SparseBooleanArray checked = ((ListView) findViewById(R.id.collectionsList)).getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++)
			if (checked.valueAt(i))
				collectionsid.add(collections.get(checked.keyAt(i)).getId());
		// With nothing checked, the id list is empty and SimpleSearch still starts.
		Intent search = new Intent(this, SimpleSearch.class);
		search.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username", username);
		search.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid", sid);
		search.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid",
				collectionsid);
		startActivity(search);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, including items that AndroidMenu does not act on.
		AndroidMenu.show(item, getCollectionsAct(), getString(R.string.aboutText), sid);
		return true;
	}
}
