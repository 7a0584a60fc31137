/*
 * Shows the details of one selected search result and lets the user open or save its content. The
 * session data and the result's label/value list arrive as Intent extras in onCreate and are kept
 * in static fields. Static helpers reach the screen through the instance registered by the
 * constructor. onResume starts a GetMimeType lookup and builds the detail box while the type is
 * unknown, and changeImage later swaps the placeholder icon for one that matches the MIME type.
 * Saved instance state carries every static across recreation, and onBackPressed clears mimeType
 * and username so the next visit fetches again.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DetailedResult extends Activity {

    /**
     * All state is static, so it outlives the Activity instance and is shared by every instance;
     * the values belong to whichever result was opened last.
     */
    public static String sid = null;
    public static String username = null;
    public static ArrayList<String> collectionsid = new ArrayList<String>();
    public static String objectURI = null;
    /**
     * Alternating label and value strings for the selected result, laid out in pairs by refresh.
     */
    public static ArrayList<String> details = new ArrayList<String>();
    /**
     * Null means the type has not been fetched yet; onResume uses this as its trigger and
     * onBackPressed resets it.
     */
    public static String mimeType = null;
    public static String mimeTypeUrl = null;
    public static DetailedResult detailedResultAct = null;
    public static String filePath = null;
    public static String contentUrl = null;

    /**
     * Response header that getFilePath reads to get the server-suggested file name.
     */
    public static final String FILENAME_HEADER = "content_name";
    /**
     * Sentinel compared with the mime argument of getFilePath; it makes the method take the file
     * name from the link instead of from a server header.
     */
    public static final String MIME_FROM_LINK = "FROMLINK";

    public static GetMimeType mimetypeThread;
    /**
     * Icon created by refresh and updated by changeImage; refresh must run first so there is an
     * icon to update.
     */
    public static ImageView image;

    public static SharedPreferences preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_result);

        Intent myIntent = getIntent();

        username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.username");
        sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.sid");
        // Replaces the static lists with the ones carried by the Intent; a missing extra yields
        // null.
        collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.collectionsid");
        objectURI = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.objectURI");
        details = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.Results.selectedResultDetails");
    }

    public static DetailedResult getDetailedAct(){
        return detailedResultAct;
    }

    /** Registers the newly created instance as the current one,
     * so static helpers can reach it.
     */
    public DetailedResult(){
        setDetailedAct(this);
    }

    public static void setDetailedAct(DetailedResult detailedAct) {
        detailedResultAct = detailedAct;
    }

    protected void onResume(){
        super.onResume();

        // Defaults from R.xml.settings are applied without overwriting values the user has already
        // set, because readAgain is false.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
        // Runs on every resume until the type is known. Later resumes, such as returning from
        // Save, skip both the fetch and the rebuild.
        if (mimeType == null) {
            if (!ConnectivityService.isOnline(this)) {
                // When offline the alert does not navigate back, and refresh below still runs, so
                // the details appear with the placeholder icon.
                ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
            } else {
                mimetypeThread = new GetMimeType(this, username, objectURI, sid);

                mimetypeThread.execute();
            }

            refresh();
        }
    }

    protected static void refresh() {
        // Replaces what DetailsView holds with a new box, so the details are shown once however
        // often it runs.
        LinearLayout tableLayout = (LinearLayout) getDetailedAct().findViewById(R.id.DetailsView);
        tableLayout.removeAllViews();

        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        FrameLayout fLay = new FrameLayout(getDetailedAct());
        android.widget.TableLayout.LayoutParams layoutParams =
                new android.widget.TableLayout.LayoutParams(
                        android.widget.TableLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.TableLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.setMargins(0, 5, 0, 5);
        fLay.setBackgroundResource(R.drawable.result_box);
        fLay.setLayoutParams(layoutParams);
        tableLayout.addView(fLay, layoutParams);

        LinearLayout rLay = new LinearLayout(getDetailedAct());
        rLay.setOrientation(LinearLayout.HORIZONTAL);
        rLay.setLayoutParams(lp);
        fLay.addView(rLay);

        image = new ImageView(getDetailedAct());
        image.setLayoutParams(lp);
        // Starts with the icon for unknown; changeImage replaces it once the MIME type is known.
        image.setImageResource(MimeTypeImage.getImageResousceid("unknown"));
        rLay.addView(image);

        LinearLayout rLay2 = new LinearLayout(getDetailedAct());
        rLay2.setOrientation(LinearLayout.VERTICAL);
        rLay2.setLayoutParams(lp);
        rLay.addView(rLay2);

        // Even indices are labels, shown bold with " : " appended; odd indices are their values,
        // with a 5-pixel bottom margin. For example, ["Type", "Image", "Size", "Large"] gives Type
        // : / Image / Size : / Large in one column.
        for (int i = 0; i < details.size(); i++) {
            if (i%2 == 0) {
                TextView txv = new TextView(getDetailedAct());
                txv.setLayoutParams(lp);
                txv.setText(details.get(i) + " : ");
                txv.setTypeface(null, Typeface.BOLD);
                rLay2.addView(txv);
            } else {
                TextView txv = new TextView(getDetailedAct());
                txv.setLayoutParams(lp);
                txv.setText(details.get(i));
                android.widget.LinearLayout.LayoutParams layoutParams2 =
                        new android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                layoutParams2.setMargins(0, 0, 0, 5);
                rLay2.addView(txv, layoutParams2);
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Re-registers this instance first, because refresh and changeImage reach the screen
        // through getDetailedAct.
        setDetailedAct(this);
        sid = savedInstanceState.getString("sid");
        username = savedInstanceState.getString("username");
        objectURI = savedInstanceState.getString("objectURI");
        mimeType = savedInstanceState.getString("mimeType");
        collectionsid = savedInstanceState.getStringArrayList("collectionsid");
        details = savedInstanceState.getStringArrayList("details");
        mimeTypeUrl = savedInstanceState.getString("mimeTypeUrl");
        filePath = savedInstanceState.getString("filePath");
        contentUrl = savedInstanceState.getString("contentUrl");

        // Rebuilds the box and then applies the restored MIME type to its new icon; the order
        // matters because changeImage updates the image that refresh creates.
        refresh();
        changeImage(mimeType);
    }

    /**
     * Saves the session, the selected result's details and the
     * content information so the screen can be restored.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("username", username);
        savedInstanceState.putString("sid", sid);
        savedInstanceState.putString("objectURI", objectURI);
        savedInstanceState.putStringArrayList("collectionsid", collectionsid);
        savedInstanceState.putStringArrayList("details", details);
        savedInstanceState.putString("mimeType", mimeType);
        savedInstanceState.putString("mimeTypeUrl", mimeTypeUrl);
        savedInstanceState.putString("filePath", filePath);
        savedInstanceState.putString("contentUrl", contentUrl);
    }

    public void viewContent(View vw){
        // Starts a new content URL lookup for the current object each time the view button is
        // tapped, passing this activity and the session values.
        GetContentUrl contentUrlThread = new GetContentUrl(this, username, objectURI, sid);

        contentUrlThread.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (username == null || sid == null) {
            // With no user or session the start-screen menu is used; otherwise the menu shared by
            // logged-in screens.
            getMenuInflater().inflate(R.menu.activity_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_allscreens, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to AndroidMenu.show with the about text and the session id, and
        // returning true marks each one as handled here.
        AndroidMenu.show(item, getDetailedAct(), getString(R.string.aboutText), sid);
        return true;
    }

    @Override
    public void onBackPressed(){
        if (mimetypeThread != null) {
            // Cancelling the AsyncTask means its onPostExecute is not called after this screen
            // finishes.
            mimetypeThread.cancel(true);
        }
        username = null;
        // Clearing mimeType makes the next DetailedResult onResume fetch the type again and
        // rebuild the box.
        mimeType = null;
        finish();

    }

    public void backtoResults(View vw){
        onBackPressed();
    }

    public static String getFilePath(String mime, String link) {
        String filename = "unknown";
        String extension = "";
        if (mime.compareTo(MIME_FROM_LINK) == 0) {
            // The name is the text after the last slash, so a link ending in /docs/report.pdf
            // gives report.pdf and no extension is added.
            String [] tmp = link.split("/");
            if (tmp.length != 0) {
                filename = fileNameOnly(tmp[tmp.length-1]);
            }
        } else {
            try {
                URL url = new URL(link);
                // Opens a connection to read the content_name header, so this branch performs
                // network I/O and must not run on Android's UI thread.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                filename = fileNameOnly(conexion.getHeaderField(FILENAME_HEADER));
                if (conexion instanceof HttpURLConnection) {
                    ((HttpURLConnection) conexion).disconnect();
                }
            } catch (MalformedURLException e) {
                // ups!!! cant get the filename, use unknown as filename
                Log.d("URLConnection Error", "Cant get filename, set filename unknown");
            } catch (IOException e) {
                // ups!!! cant get the filename, use unknown as filename
                Log.d("URLConnection Error", "Cant get filename, set filename unknown");
            }

            // get the extension from the mime type (first check to avoid null pointer exception)
            if (MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) != null) {
                // The extension comes from Android's MIME map, so application/pdf gives .pdf; a
                // type the map does not know adds no extension.
                extension = "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            }
            // A missing header, or one that reduces to an empty name, falls back to unknown.
            if (filename == null || filename.length() == 0) {
                filename = "unknown";
            }
        }

        // The result always lies in the public Downloads directory, for example
        // Downloads/report.pdf.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/" + filename + extension;
    }

    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        // File.getName keeps only the last path component, so a value like a/b/c.txt gives c.txt;
        // . and .. name directories rather than files, so they become unknown.
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "unknown";
        }
        return base;
    }

    public static void nextScreen(){
        // Hands the static file path, MIME type, session id and content URL to the Save screen;
        // nothing here computes them, so they must be set before this call.
        Intent internal = new Intent(getDetailedAct(), Save.class);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath", filePath);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime", mimeType);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.sid", sid);
        internal.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl", contentUrl);
        getDetailedAct().startActivity(internal);
    }

    public static void changeImage(final String mime) {
        final ImageView image = DetailedResult.image;
        // Posts to the UI thread so that a worker thread may call this method; the icon is the one
        // captured at call time, not when the Runnable runs.
        getDetailedAct().runOnUiThread(new Runnable() {
            public void run() {
                image.setImageResource(MimeTypeImage.getImageResousceid(mime));
                image.refreshDrawableState();
            }
        });
    }

}
