/*
 * Runs the search that Results asks for, off the UI thread, over Results.collectionsid and stores
 * the list in Results.allResults. Results.simpleSearch chooses between a simple search of
 * Results.searchterms and an advanced one of Results.criteria. An empty list or a failure shows
 * its alert and yields null; only "OK" makes onPostExecute call Results.refresh. The orientation
 * stays pinned while the progress dialog is up and is released at the end.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * Asynchronous task (thread) to search the chosen collections, simply with Results' terms or
 * advanced with its criteria, and then show the results.
 */
class GetResults extends AsyncTask<Object, Void, String> {

	ProgressDialog mDialog;
	Results results;

	GetResults(Results results) {
		super();
		this.results = results;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (results.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			results.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			results.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mDialog = new ProgressDialog(results);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		ServletURLBean conf = Prefs.getServletURL(Results.preferences);
		try {
			// Both calls get the same collections, session and user; only the query differs.
			if (results.simpleSearch)
				Results.allResults = SearchHandler.search(conf, Results.username, Results.sid,
						Results.collectionsid, Results.searchterms);
			else
				Results.allResults = SearchHandler.advancedSearch(conf, Results.username, Results.sid,
						Results.collectionsid, Results.criteria);
			// An empty list stays in allResults, but the task returns null and shows the
			// no-results alert, with the advanced wording when criteria were searched.
			if (Results.allResults.size() == 0) {
				mDialog.dismiss();
				ConnectivityService.showError(results.simpleSearch ? ConnectivityService.NO_RESULTS
						: ConnectivityService.NO_ADVANCED_RESULTS, results, true);
				return null;
			}
			return "OK";
		} catch (Exception e) {
			mDialog.dismiss();
			ConnectivityService.showError(e, ConnectivityService.SEARCH_FAIL, results, true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (result != null)
			Results.refresh();
		results.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
