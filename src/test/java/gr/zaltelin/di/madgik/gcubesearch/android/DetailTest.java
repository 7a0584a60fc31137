/*
 * Robolectric tests of the details screen and the content flow. A search of the fish collection
 * opens a result's details, and the content button leads to Save with the content URL, MIME type
 * and download path as intent extras. The tests check the listed fields and the type icon. They
 * check that a recreated or resumed details screen shows its fields only once while the type
 * lookup never finishes. They check the web view load, a download into the public Downloads folder
 * and its opening, the no-viewer alert, and the state after a download fails because the session
 * was signed out.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DetailTest extends AppTestBase {

	@Before
	public void mountStorage() {
		// Marks external storage as mounted, because the download tests save into the public
		// Downloads folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The details of the result at position of a search of the fish collection for terms. */
	static DetailedResult details(String terms, int position) {
		SimpleSearch search = SearchTest.searchScreen();
		((EditText) search.findViewById(R.id.searchTerms)).setText(terms);
		search.findViewById(R.id.simpleSearchButton).performClick();
		ViewGroup results = SearchTest.shown(next(Results.class));
		results.getChildAt(position).performClick();
		return next(DetailedResult.class);
	}

	static Save content(String terms) {
		DetailedResult details = details(terms, 0);
		details.findViewById(R.id.viewContentButton).performClick();
		return next(Save.class);
	}

	@Test
	public void theDetailsListAllFieldsAndTheIconOfTheType() {
		DetailedResult details = details("sardine", 0);
		String shown = SearchTest.texts(details.findViewById(R.id.DetailsView));
		assertTrue(shown.contains("description : \nA photo of a small fish of the Mediterranean sea\n"));
		// Waits for the type lookup to set the PNG drawable, then checks the type that was stored.
		waitFor(() -> shadowOf(DetailedResult.image.getDrawable()).getCreatedFromResId() == R.drawable.png);
		assertEquals("image/png", DetailedResult.mimeType);
	}

	@Test
	public void theDetailsAreShownOnceWhenTheScreenTurnsOrComesBackBeforeTheTypeIsKnown() {
		SearchTest.shown(SearchTest.search("sardine").get()).getChildAt(0).performClick();
		// the type lookup does not finish
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		ActivityController<DetailedResult> details = nextController(DetailedResult.class);
		details.recreate();
		assertEquals(1, ((ViewGroup) details.get().findViewById(R.id.DetailsView)).getChildCount());
		// Removing the active network takes the device offline before the screen pauses and
		// resumes.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		details.pause().resume();
		// The details view must still hold a single child, so resuming has not added the fields a
		// second time.
		assertEquals(1, ((ViewGroup) details.get().findViewById(R.id.DetailsView)).getChildCount());
	}

	@Test
	public void viewingTextContentOpensItInTheWebView() {
		Save save = content("bluefin");
		Intent intent = save.getIntent();
		String url = intent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.contentUrl");
		// The URL must point at the content endpoint on the local server's port, which shows that
		// the saved port setting was used.
		assertTrue(url.startsWith("http://localhost:" + server.getAddress().getPort() + "/content?"));
		assertEquals("text/plain", intent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.mime"));
		// The expected path joins the public Downloads folder with the file name tuna.txt.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/tuna.txt",
				intent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.DetailedResult.filePath"));
		assertEquals(url, shadowOf(save.webview).getLastLoadedUrl());
	}

	@Test
	public void aDownloadSavesTheContentInDownloadsAndOpensIt() throws Exception {
		Save save = content("sardine");
		save.findViewById(R.id.startBtn).performClick();
		Button open = (Button) save.findViewById(R.id.startBtn);
		// The button's label turns to the open-file text once the download finishes, so waiting on
		// the label waits for the file.
		waitFor(() -> open.getText().equals(save.getString(R.string.openSavedFile)));
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"sardine.png");
		// The saved bytes must equal, byte for byte, the expected content decoded from Base64.
		assertArrayEquals(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQqziBFTEMLQkABkZXgW0sEx8AAAAASUVORK5CYII="),
				Files.readAllBytes(saved.toPath()));
		open.performClick();
		// Opening the file must start an ACTION_VIEW intent that carries the file's path as data
		// and its MIME type as type.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		assertEquals(saved.getPath(), view.getData().getPath());
	}

	@Test
	public void withNoViewerOpeningTheSavedFileShowsTheNoAppAlert() {
		Save save = content("survey");
		save.findViewById(R.id.startBtn).performClick();
		Button open = (Button) save.findViewById(R.id.startBtn);
		waitFor(() -> open.getText().equals(save.getString(R.string.openSavedFile)));
		// With activity checking on, startActivity fails for an intent that no activity resolves,
		// just as on a device without a viewer for the type.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		open.performClick();
		assertEquals(save.getString(R.string.noApp), alert());
	}

	@Test
	public void aFailedDownloadShowsTheDownloadErrorAndSavesNothing() throws Exception {
		Save save = content("sardine");
		// Signing the session out directly at the service makes the next content request fail.
		LoginHandler.signOut(Prefs.getServletURL(Results.preferences), MainActivity.sid);
		save.findViewById(R.id.startBtn).performClick();
		assertEquals(save.getString(R.string.downloadError), alert());
		// The task must finish before the button label and saveFileState are checked, so that the
		// reset after the failure is the state being seen.
		waitFor(() -> Save.downloadFileThread.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(save.getString(R.string.download), ((Button) save.findViewById(R.id.startBtn)).getText());
		// 0 is the state that is expected after a failed download.
		assertEquals(0, Save.saveFileState);
	}
}
