/*
 * Fetches the signed-in user's VRE list on a background thread and hands it to the SelectVre
 * screen. Before the fetch it pins the screen to its current orientation and shows a progress
 * dialog. The fetch reads the servlet address from SelectVre.preferences, calls
 * LoginHandler.getUserVREs with SelectVre.sid and stores the reply in the shared static
 * SelectVre.list_vres. A non-null string result makes onPostExecute call SelectVre.refresh; every
 * failure path shows a ConnectivityService error and yields null.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.VresListingFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

/**
 * The String result works as a flag: "OK" when at least one VRE came back, null for an empty list
 * or any caught failure.
 */
class GetVre extends AsyncTask<Object, Void, String> {

	/**
	 * Created in onPreExecute, so doInBackground and onPostExecute rely on it already existing.
	 */
	ProgressDialog mDialog;
	Context context;

	GetVre(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Locking to the current orientation keeps a rotation from recreating the activity while
		// the task runs.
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

		ServletURLBean conf = Prefs.getServletURL(SelectVre.preferences);

		try {
			// The reply goes straight into the shared static list that SelectVre reads when
			// refreshed.
			SelectVre.list_vres = LoginHandler.getUserVREs(conf, SelectVre.sid);

			// A null reply becomes an empty list, so the size check below and later readers never
			// see null.
			if (SelectVre.list_vres==null)
				SelectVre.list_vres = new ArrayList<>();
			// An empty list means the user has no VREs
			if (SelectVre.list_vres.size()==0)
			{
				mDialog.dismiss();
				ConnectivityService.showError(ConnectivityService.NO_VRE, SelectVre.getvreAct(), true);
				return null;
			}
			else
				return "OK";
		} catch (PropertiesFileRetrievalException e) {
			// Each library failure dismisses the dialog and shows a matching ConnectivityService
			// error, then falls through to return null.
			mDialog.dismiss();
			Log.d("PropertiesFileRetrievalException", e.toString());
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectVre.getvreAct(), true);
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectVre.getvreAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectVre.getvreAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectVre.getvreAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.BAD_REQUEST, SelectVre.getvreAct(), true);
		} catch (VresListingFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.VRE_LIST_FAIL, SelectVre.getvreAct(), true);
		}

		// Reached only after one of the caught exceptions.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();	
		// Refresh happens only when doInBackground returned "OK"; for null the error was already
		// shown.
		if (result != null && SelectVre.list_vres != null)
		{
			SelectVre.refresh();
		}
		else
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// Orientation is released in every outcome.
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
