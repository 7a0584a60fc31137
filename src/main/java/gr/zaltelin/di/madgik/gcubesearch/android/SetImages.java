/*
 * Walks Results.allResults in order, off the UI thread, and calls Results.changeImage with each
 * result's index and MIME type. The type comes from the Results.mimetypes cache, or else from the
 * service, and the answer is then cached. A failed lookup is logged and skipped, so that result
 * keeps its icon. Cancelling stops the loop before the next result and before any further icon
 * change.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.List;

/**
 * Asynchronous task (thread) to show each result's type icon, in order, from its MIME type; a
 * failed lookup leaves the result's unknown icon.
 */
class SetImages extends AsyncTask<Object, Void, String> {

	Results results;

	SetImages(Results results) {
		super();
		this.results = results;
	}

	@Override
	protected String doInBackground(Object... params) {
		ServletURLBean conf = Prefs.getServletURL(Results.preferences);
		List<ResultBean> allResults = Results.allResults;
		// The null test lets the loop end at once when the results have been cleared, for example
		// by logout.
		for (int i = 0; allResults != null && i < allResults.size() && !isCancelled(); i++) {
			String objectURI = allResults.get(i).getObjectURI();
			String mime = Results.mimetypes.get(objectURI);
			if (mime == null) {
				try {
					mime = SearchHandler.getMimeType(conf, Results.username, Results.sid, objectURI);
					Results.mimetypes.put(objectURI, mime);
				} catch (Exception e) {
					Log.d("Mime type", e.toString());
					continue;
				}
			}
			if (!isCancelled())
				Results.changeImage(i, mime);
		}
		return null;
	}
}
