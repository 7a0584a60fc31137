package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Results class
 */
public class Results extends Activity implements View.OnClickListener {
	/**
	 * The selected result
	 */
	public static ArrayList<String> selectedResultDetails = new ArrayList<String>();
	/**
	 * The session Id
	 */
	public static String sid = null;
	/**
	 * The username
	 */
	public static String username = null;
	/**
	 * All the search collections id
	 */
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	/**
	 * The search terms
	 */
	public static String searchterms = null;
	/**
	 * All results
	 */
	public static List<ResultBean> allResults = null;
	/**
	 * The GetResults separate thread
	 */
	public static GetResults getResultsThread = null;
	/**
	 * The SetImages separate thread
	 */
	public static SetImages setImagesThread = null;
	/**
	 * The activity
	 */
	public static Results resultsAct;
	/**
	 * All the mime types
	 */
	public static HashMap<String, String> mimetypes = new HashMap<String, String>();
	/**
	 * The images of the results
	 */
	public ImageView[] images;
	/**
	 * Indicates if the user made a simple search or advanced search
	 */
	public boolean simpleSearch = true;
	/**
	 * The default preferences map
	 */
	public static SharedPreferences preferences = null;
	/**
	 * All the advanced search criteria
	 */
	public static List<CriterionBean> criteria = null;

	/**
	 * Constructs the activity
	 */
	public Results() {
		// Every new instance overwrites the shared static reference, so the static helpers always
		// act on the most recently constructed activity.
		setResultsAct(this);
	}

	/**
	 * Returns the activity
	 * 
	 * @return the activity
	 */
	public static Results getResultsAct() {
		return resultsAct;
	}

	/**
	 * Sets the activity
	 * 
	 * @param resAct
	 *            The activity
	 */
	public static void setResultsAct(Results resAct) {
		resultsAct = resAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		// get information from the intent
		Intent myIntent = getIntent();
		// All extras are read under keys prefixed with the SimpleSearch class name; a sender must
		// use exactly these keys or the fields end up null.
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid");
		collectionsid = myIntent
				.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid");
		searchterms = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms");
		// A null criteria extra means no advanced criteria were sent, so the flag below stays true
		// and the search counts as simple.
		criteria = (List<CriterionBean>) myIntent
				.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.criteria");
		// if no criteria then the search is simple
		if (criteria != null) {
			simpleSearch = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		// if the allResults are null or empty then get
		// the results, otherwise the activity was shown again
		// (e.g. by pressing the back button from DetailedResult)
		// and only the images are set
		if (allResults == null || allResults.size() == 0) {
			// Mime types from a previous search are dropped before a new fetch so they cannot be
			// matched to the new results.
			mimetypes.clear();
			if (!ConnectivityService.isOnline(this))
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			else { // get the results
				getResultsThread = new GetResults(this);
				getResultsThread.execute();
			}
		} else { // set images
			// A non-null image task is still running or finished for this list, so no second one
			// is started.
			if (setImagesThread == null)
				if (!ConnectivityService.isOnline(this))
					ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
				else {
					setImagesThread = new SetImages(getResultsAct());
					setImagesThread.execute();
				}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After a recreation the static reference must point at this new instance before refresh()
		// looks up views through it.
		setResultsAct(this);
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		searchterms = savedInstanceState.getString("searchterms");
		collectionsid = savedInstanceState
				.getStringArrayList("collectionsid");
		allResults = (List<ResultBean>) savedInstanceState
				.getSerializable("allResults");
		mimetypes = (HashMap<String, String>) savedInstanceState
				.getSerializable("mimetypes");
		simpleSearch = savedInstanceState
				.getBoolean("simpleSearch");
		criteria = (List<CriterionBean>) savedInstanceState
				.getSerializable("criteria");
		// The results are rebuilt from the restored list without a new network fetch; refresh()
		// returns early if the list is null or empty.
		refresh();
		// get the scroll position
		final ScrollView SCROLL = ((ScrollView) getResultsAct().findViewById(R.id.scroll));
		final int POS[] = savedInstanceState.getIntArray("scroll");
		if (POS != null) {
			// The scroll is posted so it runs after the rebuilt result views are laid out;
			// scrolling at once would be clamped to the still empty content.
			SCROLL.post(new Runnable() {
				public void run() {
					SCROLL.scrollTo(POS[0], POS[1]);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putStringArrayList("collectionsid",
				collectionsid);
		// The cast assumes the list is an ArrayList, or null; any other List type throws a
		// ClassCastException here.
		savedInstanceState.putSerializable("allResults",
				(ArrayList<ResultBean>) allResults);
		ScrollView scroll = ((ScrollView) getResultsAct().findViewById(R.id.scroll));
		savedInstanceState
				.putIntArray("scroll", new int[] { scroll.getScrollX(),
						scroll.getScrollY() });
		savedInstanceState.putSerializable("mimetypes", mimetypes);
		savedInstanceState.putBoolean("simpleSearch", simpleSearch);
		savedInstanceState.putSerializable("criteria",
				(Serializable) criteria);
		// The image task is cancelled and cleared so the next onResume or refresh starts a fresh
		// one bound to the new activity.
		if (setImagesThread != null)
			setImagesThread.cancel(true);
		setImagesThread = null;
	}

	/**
	 * Shows all the results and starts loading their images
	 */
	public static void refresh() {
		LinearLayout tableLayout = ((LinearLayout) getResultsAct().findViewById(
				R.id.ResultsView));
		if (allResults == null || allResults.size() == 0)
			return;
		// The array index matches the position in allResults, which changeImage relies on to find
		// the view for a result.
		getResultsAct().images = new ImageView[allResults.size()];
		for (int i = 0; i < allResults.size(); i++) {
			ResultBean result = allResults.get(i);
			// find the short record and all its fields
			List<FieldBean> fields = result.getShortResultRecord();
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = ViewPager.LayoutParams.WRAP_CONTENT;
			lp.height = ViewPager.LayoutParams.WRAP_CONTENT;
			FrameLayout fLay = new FrameLayout(getResultsAct());
			fLay.setOnClickListener(getResultsAct());
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 5, 0, 5);
			fLay.setBackgroundResource(R.drawable.result_box);
			fLay.setLayoutParams(layoutParams);
			tableLayout.addView(fLay, layoutParams);
			// The position is kept as hidden text tagged "pos" so onClick can find which result
			// was tapped, e.g. "3" for the fourth result.
			TextView pos = new TextView(getResultsAct());
			pos.setText(i + "");
			pos.setTag("pos");
			pos.setVisibility(View.GONE);
			fLay.addView(pos);
			LinearLayout rLay = new LinearLayout(getResultsAct());
			rLay.setOrientation(LinearLayout.HORIZONTAL);
			rLay.setLayoutParams(lp);
			fLay.addView(rLay);
			ImageView imv = new ImageView(getResultsAct());
			imv.setLayoutParams(lp);
			// Every result shows the "unknown" image until the image task reports its mime type.
			imv.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
			getResultsAct().images[i] = imv;
			rLay.addView(imv);
			LinearLayout rLay2 = new LinearLayout(getResultsAct());
			rLay2.setOrientation(LinearLayout.VERTICAL);
			rLay2.setLayoutParams(lp);
			rLay.addView(rLay2);
			// Each field adds a bold "name : " line followed by its value as the id, with a 5
			// pixel bottom margin.
			for (int j = 0; j < fields.size(); j++) {
				FieldBean field = fields.get(j);
				TextView txv = new TextView(getResultsAct());
				txv.setLayoutParams(lp);
				txv.setText(field.getName() + " : ");
				txv.setTypeface(null, Typeface.BOLD);
				rLay2.addView(txv);
				TextView txv2 = new TextView(getResultsAct());
				txv2.setLayoutParams(lp);
				txv2.setText(field.getId());
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams2.setMargins(0, 0, 0, 5);
				rLay2.addView(txv2, layoutParams2);
			}
		}
		// at last set the images
		if (!ConnectivityService.isOnline(getResultsAct()))
			ConnectivityService.showError(ConnectivityService.NO_NETWORK, getResultsAct(), false);
		else {
			setImagesThread = new SetImages(getResultsAct());
			setImagesThread.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, getResultsAct(), getString(R.string.aboutText), sid);
		return true;
	}

	/**
	 * Creates the list of names and values of all the fields of a result
	 * 
	 * @param i
	 *            The position of the selected result
	 * @return The list with the name followed by the value of every field
	 */
	public ArrayList<String> createList(int i) {
		ArrayList<String> ret = new ArrayList<String>();
		// get the selected result
		ResultBean result = allResults.get(i);
		// for every field add it to the list
		for (FieldBean r : result.getResultRecord()) {
			ret.add(r.getName());
			ret.add(r.getId());
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		TextView txv = (TextView) v.findViewWithTag("pos");
		// Relies on the hidden "pos" text added in refresh(); any other view with this listener
		// fails here.
		int position = Integer.parseInt(txv.getText().toString());
		Intent detailed = new Intent(this, DetailedResult.class);
		// Create the list for the detailed result
		selectedResultDetails = createList(position);
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails",
				selectedResultDetails);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid", sid);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username", username);
		detailed.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI", allResults.get(position)
				.getObjectURI());
		detailed.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid", collectionsid);
		// The image task is cancelled and cleared, so onResume restarts it when this screen comes
		// back.
		if (setImagesThread != null)
			setImagesThread.cancel(true);
		setImagesThread = null;
		startActivity(detailed);
	}

	/**
	 * The back to search button
	 * 
	 * @param vw
	 *            The view that called it
	 */
	public void backtoSearch(View vw) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (setImagesThread != null)
			setImagesThread.cancel(true);
		if (getResultsThread != null)
			getResultsThread.cancel(true);
		setImagesThread = null;
		allResults = null;
		finish();
	}

	/**
	 * Changes the image of a result according to the mime type
	 * 
	 * @param i
	 *            The position of the result to change its image
	 * @param mime
	 *            The new mime type
	 */
	public static void changeImage(int i, final String mime) {
		final ImageView image = getResultsAct().images[i];
		getResultsAct().runOnUiThread(new Runnable() {
			public void run() {
				image.setImageResource(MimeTypeImage.getImageResousceid(mime));
				image.refreshDrawableState();
			}
		});
	}

}
