/*
 * Signs the user in on a background thread and stores the returned session id in MainActivity.sid.
 * onPreExecute clears any previous sid, pins the orientation and shows a progress dialog.
 * doInBackground reads the servlet address from MainActivity.preferences and calls
 * LoginHandler.signIn with the credentials given to the constructor. Caught library errors are
 * shown through ConnectivityService and leave the result null; onPostExecute stores the result and
 * opens the VRE screen through MainActivity.nextScreen only when it is non-null.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class Login extends AsyncTask<Object, Void, String> {

	ProgressDialog mDialog; 
	String userid;
	String password;
	Context context;

	Login(Context context, String userid, String pass){
		super();
		this.context = context;

		this.userid=userid;
		this.password=pass;

	}

	@Override
	protected void onPreExecute() {
		// Clearing sid first means a failed attempt leaves the app signed out instead of keeping
		// an older session.
		MainActivity.sid = null;
		super.onPreExecute();

		if (MainActivity.getMainAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {

		String sid = null;

		ServletURLBean conf = Prefs.getServletURL(MainActivity.preferences);

		// Logs the endpoint built from the bean's protocol, host and port.
		Log.d("Configuration -- ", conf.getProtocol()+"://"+conf.getHost()+":"+conf.getPort());
		try {
			sid = LoginHandler.signIn(conf, userid, password);

			// Runs only when signIn returned without throwing; it fills a still-unset username
			// from the stored Prefs.usr.
			if (MainActivity.username == null && Prefs.autoLogin) // if this condition, then autoLogIn was executed
				MainActivity.username = Prefs.usr;

		} catch (ServletURLRetrievalException e) {
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, MainActivity.getMainAct(), false);
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, MainActivity.getMainAct(), false);
		} catch (NotFoundException e) {
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, MainActivity.getMainAct(), false);
		}	catch (PropertiesFileRetrievalException e) {
			Log.d("PropertiesFileRetrievalException", e.toString());
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, MainActivity.getMainAct(), false);
		}

		// Still null when any of the exceptions was caught.
		return sid;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mDialog.dismiss();	

		// The result replaces the sid cleared in onPreExecute, so after a failure sid stays null
		// and the login screen remains.
		MainActivity.sid = result;
		if (MainActivity.sid != null)
			MainActivity.getMainAct().nextScreen();

		MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
