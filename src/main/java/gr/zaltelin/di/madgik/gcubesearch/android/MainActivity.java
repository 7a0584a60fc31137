/*
 * Runs the login screen and shares session state through public static fields that the background
 * tasks and other screens read. onResume shows either the signed-in view with logout and continue
 * buttons or the credentials form, and may start an automatic sign-in from stored Prefs values.
 * The login button checks input and connectivity, then starts a Login task. On success that task
 * calls nextScreen, which saves settings and opens SelectVre with sid and username as extras. sid
 * and username survive recreation through the saved instance state bundle.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;

public class MainActivity extends Activity {

	/**
	 * Set by each new instance's constructor and again on restore, so Login and dialogs reach the
	 * latest instance.
	 */
	public static MainActivity mainAct = null;
	/**
	 * Null means signed out; it picks the menu, the view shown in onResume and whether logout
	 * acts.
	 */
	public static String sid = null;
	public static String username = null;
	/**
	 * Held between login and nextScreen, which copies it into Prefs.pass.
	 */
	public static String password = null;
	/**
	 * Assigned in onResume, so it stays null until the first resume.
	 */
	public static SharedPreferences preferences = null;
	
	public MainActivity(){
		setMainAct(this);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loads Prefs before onResume reads autoLogin, usr and pass.
        Prefs.loadSettings();
    }
	
	/*
	 * To be executed at screen rotation or restart
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With false, the defaults from the settings XML are applied only if they have never been
        // applied before.
        PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		
		//reload
		if (sid != null && MainActivity.username != null)
			loginScreen(0);
		else
			loginScreen(1); //first login
		
		// Auto-login runs only without a session, so returning here after signing in does not sign
		// in again.
		if (Prefs.autoLogin && Prefs.usr!=null && Prefs.pass!=null && sid == null )
			login(getMainAct().getCurrentFocus());
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		// Reads back the keys written in onSaveInstanceState.
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		setMainAct(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
	}

	@Override
    public boolean onPrepareOptionsMenu (Menu menu){
		
		// The menu is rebuilt on each prepare, so it switches between the signed-out and signed-in
		// menu as sid changes.
		menu.clear();
		if (sid == null)
			getMenuInflater().inflate(R.menu.activity_main, menu);
		else
		{
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		}
			
		return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	AndroidMenu.show(item, getMainAct(), getString(R.string.aboutText), sid);
    	return true;
    }

	/**
	 * Status 0 shows the signed-in view and 1 shows the form; any other value logs and returns
	 * with the layout unchanged.
	 */
	public void loginScreen(int status) {
		
		int logoutstat= 0, loginstat=0;
		if (status == 0) {
			logoutstat=View.VISIBLE; loginstat=View.GONE;
		} else if (status == 1) {
			logoutstat=View.GONE; loginstat=View.VISIBLE;
		} else {
			Log.d("Error", "Argument error");
			return;
		}

		// Inflating the layout again resets every view, so the greeting below starts from the
		// layout's text each time. For example, a layout text of "Logged in as" and username
		// "user1" gives "Logged in as user1" without repeats.
		setContentView(R.layout.activity_main);
		
		TextView tx = (TextView)findViewById(R.id.textView1);
		tx.setVisibility(loginstat);
		
		tx = (TextView)findViewById(R.id.textView2);
		tx.setVisibility(loginstat);

		EditText et = (EditText)findViewById(R.id.username);
		
		EditText pt = (EditText)findViewById(R.id.password);
		// Hides the soft keyboard when the field loses focus.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (!hasFocus) {
			            InputMethodManager keyboard = (InputMethodManager) getSystemService(
			                              Context.INPUT_METHOD_SERVICE);
			            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        }
			    }
		});
		et.setVisibility(loginstat);
		
		CheckBox cbr = (CheckBox)findViewById(R.id.rememberMe);
		CheckBox cba = (CheckBox)findViewById(R.id.autoLogin);
		TextView txr = (TextView)findViewById(R.id.Remember);
		TextView txa = (TextView)findViewById(R.id.AutoLogin);
		cbr.setVisibility(loginstat); cba.setVisibility(loginstat);
		txr.setVisibility(loginstat); txa.setVisibility(loginstat);
		// Prefills the form and ticks the boxes only when remember-me is on and both stored
		// credentials exist.
		if (Prefs.rememberMe && Prefs.usr !=null && Prefs.pass!=null)
		{
			et.setText(Prefs.usr);
			pt.setText(Prefs.pass);
			cbr.setChecked(true);
			if (Prefs.autoLogin)
				cba.setChecked(true);
		}
		
		pt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		            InputMethodManager keyboard = (InputMethodManager) getSystemService(
		                              Context.INPUT_METHOD_SERVICE);
		            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		    }
		});
		pt.setVisibility(loginstat);
		
		Button bt = (Button) findViewById(R.id.loginButton);
		bt.setVisibility(loginstat);
		
		bt = (Button) findViewById(R.id.logoutButton);
		bt.setVisibility(logoutstat);

		bt = (Button) findViewById(R.id.continueButton);
		bt.setVisibility(logoutstat);

		tx = (TextView)findViewById(R.id.loggedin);
		tx.setText(tx.getText() + " " + username);
		tx.setVisibility(logoutstat);
	}

	/*
	 * The Login button's onClick callback attribute 
	 */
	public void login(View view) {
		

		EditText user = (EditText)findViewById(R.id.username);
		EditText pwd = (EditText)findViewById(R.id.password);
		// Trimming makes input of only spaces count as blank in the check below.
		String usr = user.getText().toString().trim();
		String pass = pwd.getText().toString().trim();
		
		CheckBox cba = (CheckBox)findViewById(R.id.autoLogin);
		CheckBox cbr = (CheckBox)findViewById(R.id.rememberMe);

		// An unticked box turns auto-login off before the attempt.
		if(!cba.isChecked())
			Prefs.autoLogin=false;
		
		// Unticking remember-me resets the stored settings even if the input then fails
		// validation.
		if (!cbr.isChecked())
			Prefs.resetSettings();
		// Blank input shows a dialog and returns without starting a task.
		if (usr == null || pass == null || usr.length() == 0 || pass.length() ==0)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					MainActivity.getMainAct());
 
				// set title
				alertDialogBuilder.setTitle("Username and/or password error");
				
				alertDialogBuilder
					.setMessage(R.string.blankCreds)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
					}
				});
				
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			return;
		}
		else
		{
			// Stored before the task runs so nextScreen can save them after a successful sign-in.
			MainActivity.username = usr;
			MainActivity.password = pass;
	
			// When offline, only the error is shown and no task starts.
			if (!ConnectivityService.isOnline(this)) {
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			} else {
	
				Login loginThread = new Login(this, usr, pass);
				loginThread.execute();
			}
		}
	}
	
	/*
	 * The "previous" button's onClick callback attribute
	 */
	public void onBackPressed(View view) {
	  // A button callback that takes a View, separate from the system back key, and just closes
	  // the activity.
	  finish();
	}
	
	/*
	 * The Logout button's onClick callback attribute 
	 */
	public void logout(View view) {
		
		// Acts only when signed in; it saves auto-login as off so the next launch does not sign in
		// by itself.
		if (sid != null) {
			sid = null;
			username = null;
			Prefs.autoLogin = false;
			Prefs.saveSettings();
			finish();	
		}
	}
	
	/**
	 * Called by Login.onPostExecute after success and by the continue button; the checkbox states
	 * at that moment become the saved settings.
	 */
	public void nextScreen() {
			
		// Save the settings
		CheckBox cbr = (CheckBox)findViewById(R.id.rememberMe);
		Prefs.rememberMe = cbr.isChecked();
		CheckBox cba = (CheckBox)findViewById(R.id.autoLogin);
		Prefs.autoLogin = cba.isChecked();	
		Prefs.usr = username;
		Prefs.pass = password;
		Prefs.saveSettings();
		
		Intent vre = new Intent(MainActivity.getMainAct(), SelectVre.class);
		// The extras are keyed by fully qualified names, which the receiving screen must read back
		// unchanged.
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid", sid);
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username", username);
		MainActivity.getMainAct().startActivity(vre);
		
	}
	
	/*
	 * The Continue button's onClick callback attribute 
	 */
	public void nextScreenButton(View vw) {
		nextScreen();
	}
	
	/*
	 * This Activity's singleton attribute
	 */
	public static MainActivity getMainAct() {
		return mainAct;
	}
	public static void setMainAct(MainActivity mainAct) {
		MainActivity.mainAct = mainAct;
	}
}
