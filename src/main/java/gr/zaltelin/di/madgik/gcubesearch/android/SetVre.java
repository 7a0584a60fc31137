/*
 * Sets, off the UI thread, the VRE tapped in SelectVre as the VRE of SelectVre.sid's session, at
 * the service named in SelectVre's settings, and then has SelectVre open the collections screen.
 * While it runs, the orientation is pinned and a progress dialog shows. A failure shows the
 * set-VRE error, returns null and leaves the user on the VRE list to try again.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

/**
 * Asynchronous task (thread) to set the VRE picked in SelectVre as the session's VRE, then go on
 * to its collections.
 */
class SetVre extends AsyncTask<Object, Void, String> {

	ProgressDialog mDialog;
	Context context;
	String vre;

	SetVre(Context context, String vre) {
		super();
		this.context = context;
		this.vre = vre;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (SelectVre.getvreAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			LoginHandler.setVRE(Prefs.getServletURL(SelectVre.preferences), SelectVre.sid, vre);
			return "OK";
		} catch (Exception e) {
			mDialog.dismiss();
			ConnectivityService.showError(e, ConnectivityService.SET_VRE_FAIL, SelectVre.getvreAct(), false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		// Only a non-null result, the "OK" of a call that did not throw, moves on.
		if (result != null)
			SelectVre.nextScreen();
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
