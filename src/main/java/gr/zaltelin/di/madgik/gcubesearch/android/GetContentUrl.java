/*
 * Fetches, off the UI thread, the content URL, the MIME type when it is not already known, and the
 * file path of the object that DetailedResult shows, storing all three in DetailedResult's static
 * fields before DetailedResult.nextScreen moves on. onPreExecute locks the screen to its current
 * orientation and shows a progress dialog. onPostExecute dismisses the dialog, advances only on a
 * non-null result and then releases the orientation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * Asynchronous task (thread) to get the content URL, the MIME type and the file path of
 * DetailedResult's object, and then go on to Save.
 */
class GetContentUrl extends AsyncTask<Object, Void, String> {

	ProgressDialog mDialog;
	Context context;
	String username;
	String objectURI;
	String sid;

	GetContentUrl(Context context, String username, String objectURI, String sid) {
		super();
		this.context = context;
		this.username = username;
		this.objectURI = objectURI;
		this.sid = sid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Pinning the current orientation keeps a rotation from recreating the activity while the
		// task still holds it and its dialog.
		if (DetailedResult.getDetailedAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		ServletURLBean conf = Prefs.getServletURL(DetailedResult.preferences);
		try {
			DetailedResult.contentUrl = SearchHandler.getContentUrl(conf, username, sid, objectURI);
			// A type already fetched, for example by GetMimeType, is reused, which saves one
			// request.
			if (DetailedResult.mimeType == null)
				DetailedResult.mimeType = SearchHandler.getMimeType(conf, username, sid, objectURI);
			// opens a connection to the content for its name
			DetailedResult.filePath = DetailedResult.getFilePath(DetailedResult.mimeType, DetailedResult.contentUrl);
			// The "OK" string only marks success, because onPostExecute tests the result for null
			// and nothing else.
			return "OK";
		} catch (Exception e) {
			mDialog.dismiss();
			ConnectivityService.showError(e, ConnectivityService.CONTENT_INFO_FAIL,
					DetailedResult.getDetailedAct(), false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		if (result != null)
			DetailedResult.nextScreen();
		// Unspecified hands the orientation back to the sensor and the user's settings, after
		// success and after failure alike.
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
