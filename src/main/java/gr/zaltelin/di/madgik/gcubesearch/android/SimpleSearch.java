/*
 * Search screen that takes the user, session and chosen collection ids from SelectCollections'
 * intent and starts Results with them and the query. The simple button sends the trimmed terms
 * with null criteria. The advanced button sends a single criterion, built from a field name and a
 * value, with null terms, so exactly one of the two query extras is non-null.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;

import java.util.ArrayList;

/**
 * The search screen: a simple search of terms, or an advanced one of a field's value, in the
 * collections chosen in SelectCollections. Results shows what they find.
 */
public class SimpleSearch extends Activity {

	/**
	 * These are instance fields, unlike the static fields of the other screens, so each search
	 * screen keeps its own session and collections.
	 */
	public String sid = null;
	public String username = null;
	public ArrayList<String> collectionsid = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_search);
		Intent myIntent = getIntent();
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid");
		collectionsid = myIntent
				.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid");
	}

	/*
	 * The Search button's onClick callback attribute
	 */
	public void search(View vw) {
		// Trimming turns input of spaces only into an empty string, not null, so the terms extra
		// is still set.
		String terms = ((EditText) findViewById(R.id.searchTerms)).getText().toString().trim();
		showResults(terms, null);
	}

	/*
	 * The advanced Search button's onClick callback attribute
	 */
	public void advancedSearch(View vw) {
		ArrayList<CriterionBean> criteria = new ArrayList<CriterionBean>();
		// Both fields are trimmed and may be empty; exactly one criterion is built.
		criteria.add(new CriterionBean(((EditText) findViewById(R.id.fieldName)).getText().toString().trim(),
				((EditText) findViewById(R.id.fieldValue)).getText().toString().trim()));
		showResults(null, criteria);
	}

	private void showResults(String searchterms, ArrayList<CriterionBean> criteria) {
		Intent results = new Intent(this, Results.class);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
		results.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid",
				collectionsid);
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms", searchterms);
		// The list goes through the putExtra overload for Serializable values, and a null list is
		// stored as null.
		results.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria", criteria);
		startActivity(results);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes this screen itself, since the screen has no static reference like the others.
		AndroidMenu.show(item, this, getString(R.string.aboutText), sid);
		return true;
	}
}
