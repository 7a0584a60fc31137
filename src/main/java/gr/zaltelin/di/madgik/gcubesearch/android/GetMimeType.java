/*
 * Looks up, off the UI thread, the MIME type of the object that DetailedResult shows. On the UI
 * thread it stores the type in DetailedResult.mimeType and switches the icon. A failed lookup
 * shows the content-info error and returns null, so the stored type and the icon stay as they
 * were.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;

/**
 * Asynchronous task (thread) to get the MIME type of DetailedResult's object and show its icon.
 */
class GetMimeType extends AsyncTask<Object, Void, String> {

	Context context;
	String username;
	String objectURI;
	String sid;

	GetMimeType(Context context, String username, String objectURI, String sid) {
		super();
		this.context = context;
		this.username = username;
		this.objectURI = objectURI;
		this.sid = sid;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return SearchHandler.getMimeType(Prefs.getServletURL(DetailedResult.preferences), username, sid,
					objectURI);
		} catch (Exception e) {
			ConnectivityService.showError(e, ConnectivityService.CONTENT_INFO_FAIL,
					DetailedResult.getDetailedAct(), false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String mime) {
		super.onPostExecute(mime);
		if (mime != null) {
			DetailedResult.mimeType = mime;
			DetailedResult.changeImage(mime);
		}
	}
}
