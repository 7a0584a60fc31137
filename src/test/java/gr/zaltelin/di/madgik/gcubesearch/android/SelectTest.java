/*
 * Covers the screens between sign-in and search: the VRE list, the collections of a VRE, and the
 * alerts for a user without VREs, a VRE without collections and a session ended on the server. The
 * data these tests expect: alice has two VREs, the first, OceanVRE, holding three collections and
 * the second none, while bob has none at all. collections(0) and collections(1) reach the
 * collections screens of her first and second VRE.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SelectTest extends AppTestBase {

	@Test
	public void pickingAVreListsItsCollections() {
		login("alice", "alice-secret");
		ListView vres = listed(next(SelectVre.class), R.id.vreList);
		assertEquals(2, vres.getAdapter().getCount());
		assertEquals("OceanVRE", vres.getAdapter().getItem(0));
		// Clicking the first row, OceanVRE, opens its collections screen, which must list the
		// names in this order.
		shadowOf(vres).performItemClick(0);
		ListView collections = listed(next(SelectCollections.class), R.id.collectionsList);
		assertEquals(Arrays.asList("Fish species", "Coastal maps", "Papers"), Arrays.asList(
				collections.getAdapter().getItem(0), collections.getAdapter().getItem(1),
				collections.getAdapter().getItem(2)));
	}

	@Test
	public void aUserWithNoVreGetsTheNoVreAlert() {
		MainActivity main = login("bob", "bob-secret");
		next(SelectVre.class);
		assertEquals(main.getString(R.string.noVRE), alert());
	}

	@Test
	public void aVreWithNoCollectionsGetsTheNoCollectionAlert() {
		SelectCollections select = collections(1).get();
		assertEquals(select.getString(R.string.no_collection), alert());
	}

	@Test
	public void anExpiredSessionShowsTheUnauthorizedAlertAndLogsOut() throws Exception {
		MainActivity main = login("alice", "alice-secret");
		// waitFor holds until sign-in has stored sid. The test then ends that session through the
		// library directly, so the app still holds an id the service no longer accepts, and the
		// VRE screen must report it as unauthorized and clear sid.
		String sid = waitFor(() -> MainActivity.sid);
		LoginHandler.signOut(Prefs.getServletURL(
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())), sid);
		next(SelectVre.class);
		assertEquals(main.getString(R.string.unauthorized), alert());
		assertNull(MainActivity.sid);
	}

	@Test
	public void theCheckedCollectionsAreSearchedAndSurviveRotation() {
		ActivityController<SelectCollections> controller = collections(0);
		ListView list = listed(controller.get(), R.id.collectionsList);
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		// Recreating the activity, as a rotation does, must keep the checked rows. The search then
		// receives the ids of rows 0 and 2, fish and papers, which differ from their shown names.
		SelectCollections rotated = controller.recreate().get();
		ListView restored = listed(rotated, R.id.collectionsList);
		assertTrue(restored.isItemChecked(2));
		rotated.findViewById(R.id.searchButton).performClick();
		SimpleSearch search = next(SimpleSearch.class);
		assertEquals(Arrays.asList("fish", "papers"), search.collectionsid);
	}
}
