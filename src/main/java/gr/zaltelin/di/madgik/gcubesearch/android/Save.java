package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Save activity for showing a message about a saved file or for downloading a
 * file from a URL
 */
public class Save extends Activity {
	/**
	 * The current Save activity
	 */
	public static Save saveAct = null;
	/**
	 * The session id
	 */
	public static String sid = null;
	/**
	 * The save file state. 0 if the file is not saved or the save of the file
	 * is canceled and 1 if the file is saved
	 */
	public static int saveFileState = 0;
	/**
	 * The path of the file
	 */
	private String fileLocation = null;
	/**
	 * The mime type
	 */
	private String mime = null;
	/**
	 * The button pressed for starting the download
	 */
	private Button downloadBtn;
	/**
	 * The progress dialog
	 */
	private ProgressDialog progressDialog;
	/**
	 * The content url
	 */
	private String contentUrl = null;
	/**
	 * Static variable to store the DownloadFileAsync thread
	 */
	public static DownloadFileAsync downloadFileThread = null;
	/**
	 * A webview for text and image content
	 */
	public WebView webview = null;
	/**
	 * The default preferences map
	 */
	public static SharedPreferences preferences = null;
	/**
	 * The backgroud color of the webview
	 */
	public static final String WEBVIEWCOLOR = "#afd1e5";
	/**
	 * The id of the download progress dialog
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Constructs the activity
	 */
	public Save() {
		// Every new instance replaces the shared static reference used by the inner task and the
		// web view callbacks.
		setSaveAct(this);
	}

	/**
	 * Returns the Save activity
	 * 
	 * @return the Save activity
	 */
	public static Save getSaveAct() {
		return saveAct;
	}

	/**
	 * Sets the Save activity
	 * 
	 * @param saveAct
	 *            The Save activity
	 */
	public static void setSaveAct(Save saveAct) {
		Save.saveAct = saveAct;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AndroidMenu.show(item, getSaveAct(), getString(R.string.aboutText), sid);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		// A new screen always starts as not saved, even if an earlier one finished a download.
		saveFileState = 0;
		// get information from the intent
		Intent myIntent = getIntent();
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid");
		mime = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime");
		fileLocation = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath");
		contentUrl = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl");
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		downloadBtn = (Button) findViewById(R.id.startBtn);
		// remove all dialogs
		try {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		} catch (Exception e) {
		}
		// if no file has been saved
		if (saveFileState == 0) {
			// check if the external storage is available
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				updateDownloadText(getBaseContext().getResources().getString(
						R.string.cannotSaveFile));
				downloadBtn.setVisibility(View.GONE);
			} else {
				updateDownloadText(getSaveAct().getBaseContext().getResources()
						.getString(R.string.cannotOpen));
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startDownload(contentUrl);
					}
				});
			}
			// if the mime type contains text or image show a webview
			if (mime.indexOf("text") != -1 || mime.indexOf("image") != -1) {
				ImageView imv = (ImageView) findViewById(R.id.imageView1);
				imv.setVisibility(View.GONE);
				TextView tx = (TextView) findViewById(R.id.messageBox);
				tx.setVisibility(View.GONE);
				showBrowser();
			}
		} else if (saveFileState == 1) { // if a file has been saved
			updateDownloadText("File saved at location: " + fileLocation);
			ScrollView sv = (ScrollView) findViewById(R.id.scrollInternal);
			sv.setVisibility(View.GONE);
			// Unlike the call at the start of onResume, this one is not guarded and throws if no
			// progress dialog was ever shown.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			changeClickListener();
		}
	}

	/**
	 * Loads the webview in case the mime type contains text or image
	 */
	private void showBrowser() {
		// the webview
		webview = new WebView(this);
		// allow javascript
		webview.getSettings().setJavaScriptEnabled(true);
		// allow plugins
		webview.getSettings().setPluginsEnabled(true);
		// show a zoom indicator
		webview.invokeZoomPicker();
		// set the background color
		webview.setBackgroundColor(Color.parseColor(WEBVIEWCOLOR));
		// show built in zoom controls
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setSupportZoom(true);
		ScrollView vw = (ScrollView) findViewById(R.id.scrollInternal);
		vw.addView(webview);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				getSaveAct().setTitle("Loading...");
				// Progress arrives as 0 to 100 and the window progress range is 0 to 10000, so 45
				// becomes 4500.
				getSaveAct().setProgress(progress * 100);
				if (progress == 100) {
					getSaveAct().setTitle(R.string.title_activity_save);
				}
			}
		});
		webview.loadUrl(contentUrl);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setSaveAct(this);
		// saveFileState is static, so restoring it here brings back a finished download as the
		// open file screen after recreation.
		fileLocation = savedInstanceState.getString("fileLocation");
		mime = savedInstanceState.getString("mime");
		sid = savedInstanceState.getString("sid");
		contentUrl = savedInstanceState.getString("contentUrl");
		saveFileState = savedInstanceState.getInt("saveFileState");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("fileLocation", fileLocation);
		savedInstanceState.putString("mime", mime);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("contentUrl", contentUrl);
		savedInstanceState.putInt("saveFileState", saveFileState);
	}

	/**
	 * Change the on click listener after the file has been downloaded
	 */
	public void changeClickListener() {
		downloadBtn.setText(getSaveAct().getBaseContext().getResources()
				.getString(R.string.openSavedFile));
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					// the file location
					File file = new File(fileLocation);
					// set the file and its mime type
					intent.setDataAndType(Uri.fromFile(file), mime);
					// CLEAR_TOP only has an effect if the viewer is already on the back stack;
					// otherwise it starts normally.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					new AlertDialog.Builder(getSaveAct())
							.setTitle("Open error!")
							.setMessage(
									getBaseContext().getResources().getString(
											R.string.noApp))
							.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Updates a progress box with progress info
	 * 
	 * @param message
	 *            The message to be showed
	 */
	protected void updateDownloadText(final String message) {
		getSaveAct().runOnUiThread(new Runnable() {
			public void run() {
				TextView messageBox = (TextView) findViewById(R.id.messageBox);
				messageBox.setText(message);
				messageBox.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Starts the download
	 * 
	 * @param url
	 *            The url to download the file from
	 */
	public void startDownload(String url) {
		// show the error dialog if the connection has been lost
		if (!ConnectivityService.isOnline(this))
			ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, true);
		else {
			// A new task is started on every call, and the static field only refers to the latest
			// one.
			downloadFileThread = new DownloadFileAsync();
			downloadFileThread.execute(url);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// show the progress dialog
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling only sets the cancel flag; the copy loop checks it before each 1024 byte
			// chunk.
			progressDialog.setCancelable(true);
			progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (downloadFileThread != null)
						downloadFileThread.cancel(true);
				}
			});
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		if (downloadFileThread != null)
			downloadFileThread.cancel(true);
		saveFileState = 0;
		finish();
	}

	/**
	 * The back button
	 * 
	 * @param vw
	 *            The view that called it
	 */
	public void back(View vw) {
		onBackPressed();
	}

	/**
	 * Hides the scroll view with the content
	 */
	public void hideContent() {
		ScrollView sv = (ScrollView) findViewById(R.id.scrollInternal);
		sv.setVisibility(View.GONE);
	}

	/**
	 * Downloads the file in the background
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// lock the activity orientation to the current one
			// while the progress dialog is shown
			if (getSaveAct().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				getSaveAct().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				getSaveAct().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.setReadTimeout(10000);
				conexion.setConnectTimeout(15000);
				conexion.connect();
				// this will be useful to display download percentage
				int lenghtOfFile = conexion.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(conexion.getInputStream());
				OutputStream output = new FileOutputStream(fileLocation);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled())
						break;
					total += count;
					// publish the progress, when the length is known
					if (lenghtOfFile > 0)
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
					// write the data into the output
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// A cancelled download leaves a partial file, which is deleted, and the state goes
				// back to not saved.
				if (isCancelled()) {
					File file = new File(fileLocation);
					file.delete(); // delete the current file
					saveFileState = 0;
					runOnUiThread(new Runnable() {
						public void run() {
							dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
							getSaveAct().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					});
				}
				return fileLocation;
			} catch (MalformedURLException mu) {
				// This runs on the background thread, so the dialogs are dismissed and shown on the
				// UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
						new AlertDialog.Builder(getSaveAct())
								.setTitle("Url error")
								.setMessage(
										getBaseContext().getResources().getString(
												R.string.notValidUrl))
								.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
				saveFileState = 0;
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
						new AlertDialog.Builder(getSaveAct())
								.setTitle("Error occcured")
								.setMessage(
										getBaseContext().getResources().getString(
												R.string.downloadError))
								.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				});
				saveFileState = 0;
			}
			return null;
		}

		/**
		 * Takes the percentage string made in doInBackground and moves the dialog bar to it.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed download returns null and leaves the file unsaved.
			if (result != null) {
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				changeClickListener();
				updateDownloadText("File saved at location: " + fileLocation);
				saveFileState = 1;
				getSaveAct().hideContent();
			}
			// release the orientation lock
			getSaveAct().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
}
