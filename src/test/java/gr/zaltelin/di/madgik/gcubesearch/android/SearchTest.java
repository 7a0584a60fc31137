/*
 * Runs searches end to end, from the collections screen of alice's first VRE through the search
 * form to the Results screen, whose rows are read back as plain text. The static helpers follow
 * that order and return the next activity or its controller, so tests can also pause, resume or
 * recreate Results. Results arrive asynchronously, so shown waits until the list has rows before a
 * test reads it. Several checks read static members of Results (allResults, getResultsThread,
 * getResultsAct), which hold the search's state apart from any one activity instance.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SearchTest extends AppTestBase {

	/** The search screen of alice's fish and papers collections. */
	static SimpleSearch searchScreen() {
		// Positions 0 and 2 of the first VRE are the Fish species and Papers collections, whose
		// ids, fish and papers, the search then receives. The search button is reached through the
		// list's root view because only the list is at hand.
		ListView list = listed(collections(0).get(), R.id.collectionsList);
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		list.getRootView().findViewById(R.id.searchButton).performClick();
		return next(SimpleSearch.class);
	}

	/**
	 * Returns the controller rather than the activity, so callers can drive Results through its
	 * life cycle.
	 */
	static ActivityController<Results> search(String terms) {
		SimpleSearch search = searchScreen();
		((EditText) search.findViewById(R.id.searchTerms)).setText(terms);
		search.findViewById(R.id.simpleSearchButton).performClick();
		return nextController(Results.class);
	}

	static ActivityController<Results> advancedSearch(String field, String value) {
		SimpleSearch search = searchScreen();
		((EditText) search.findViewById(R.id.fieldName)).setText(field);
		((EditText) search.findViewById(R.id.fieldValue)).setText(value);
		search.findViewById(R.id.advancedSearchButton).performClick();
		return nextController(Results.class);
	}

	/** The texts of the screen's views below root. */
	static String texts(View root) {
		// A TextView, Buttons included since they extend it, gives its text plus a newline and is
		// not descended into. A ViewGroup gives its children's texts in order, and any other view
		// gives the empty string. For a row with a label view "title : " and a value view
		// "Atlantic bluefin tuna" the result is "title : \nAtlantic bluefin tuna\n".
		if (root instanceof TextView)
			return ((TextView) root).getText() + "\n";
		StringBuilder texts = new StringBuilder();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.append(texts(((ViewGroup) root).getChildAt(i)));
		return texts.toString();
	}

	static ViewGroup shown(Results results) {
		ViewGroup list = (ViewGroup) results.findViewById(R.id.ResultsView);
		// waitFor is handed the list only once it has a child; until then the supplier yields
		// null.
		return waitFor(() -> list.getChildCount() > 0 ? list : null);
	}

	@Test
	public void aSimpleSearchListsTheShortRecordsOfTheMatches() {
		String shown = texts(shown(search("tuna").get()));
		// Only the short record is listed, so title and author appear while the description field
		// never does, and the sardine record does not match tuna.
		assertTrue(shown.contains("title : \nAtlantic bluefin tuna\nauthor : \nM. Pappas\n"));
		assertTrue(shown.contains("A survey of tuna stocks"));
		assertFalse(shown.contains("European sardine"));
		assertFalse(shown.contains("description"));
	}

	@Test
	public void anAdvancedSearchListsTheRecordsWhoseFieldHoldsTheValue() {
		// A record matches only if its author field holds lemos, so two records show and the
		// bluefin record, by another author, does not.
		String shown = texts(shown(advancedSearch("author", "lemos").get()));
		assertTrue(shown.contains("European sardine"));
		assertTrue(shown.contains("A survey of tuna stocks"));
		assertFalse(shown.contains("Atlantic bluefin tuna"));
	}

	@Test
	public void noMatchShowsTheNoResultsAlertWithTheTerms() {
		Results results = search("whale").get();
		// The alert is the noResults string with the terms appended right after it, with no
		// separator added.
		assertEquals(results.getString(R.string.noResults) + "whale", alert());
	}

	@Test
	public void noAdvancedMatchShowsItsOwnAlert() {
		Results results = advancedSearch("year", "1999").get();
		assertEquals(results.getString(R.string.noResultsAdvanced), alert());
	}

	@Test
	public void eachResultGetsTheIconOfItsMimeType() {
		shown(search("tuna").get());
		// Icons are filled in after the rows, so the test waits until the second row's icon comes
		// from the html drawable and then expects the first row's to come from txt.
		waitFor(() -> shadowOf(Results.getResultsAct().images[1].getDrawable()).getCreatedFromResId() == R.drawable.html);
		assertEquals(R.drawable.txt, shadowOf(Results.getResultsAct().images[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void iconsNotLoadedWhenAResultIsOpenedLoadWhenTheResultsComeBack() {
		// the search and the screens before it run, the icons' lookup does not
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// The override runs a task on the pool only while Results.allResults is still null, so
			// the tasks of the search and the screens before it run, and later ones, the icon
			// lookups, are dropped and never run. Once a row has been opened and the real executor
			// restored, the resume of Results is the only step left that can load the icons.
			if (Results.allResults == null)
				AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		ActivityController<Results> controller = search("tuna");
		shown(controller.get()).getChildAt(1).performClick();
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// back from the details
		controller.pause().resume();
		waitFor(() -> shadowOf(Results.getResultsAct().images[1].getDrawable()).getCreatedFromResId() == R.drawable.html);
	}

	@Test
	public void rotationShowsTheResultsAgainWithoutANewSearch() {
		ActivityController<Results> controller = search("tuna");
		shown(controller.get());
		// Recreate destroys and rebuilds the activity as a rotation does. The rebuilt screen must
		// show the rows at once, without waiting, and the static getResultsThread must still be
		// the same GetResults object, so no second search was started.
		GetResults search = Results.getResultsThread;
		Results rotated = controller.recreate().get();
		assertTrue(texts(rotated.findViewById(R.id.ResultsView)).contains("Atlantic bluefin tuna"));
		assertSame(search, Results.getResultsThread);
	}
}
