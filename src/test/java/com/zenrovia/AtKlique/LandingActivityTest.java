/*
 * Seeds a stored active user, two recent chats and two cached server contacts, then builds the
 * landing screen and drives it through its action bar, search query and menu. The tab bar and the
 * pager are checked to follow each other in both directions. Search is checked to filter only the
 * list on the page being shown. The menu items are checked to open the profile and invitation
 * screens and to start a server contact fetch. resetApp runs after each test, so the seeded data
 * does not carry over.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.dbhelpers.ServerContactDataSource;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's tabs, search and menu. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * The fragment must already have created its view, or getView returns null and the lookup
	 * throws.
	 */
	private static ListView list(android.support.v4.app.Fragment fragment, int id) {
		return (ListView) fragment.getView().findViewById(id);
	}

	@Test
	public void tabsSwitchThePagerSearchFiltersTheShownTabAndTheMenuOpensScreens() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", mobile, "ann" + mobile + "@landing.example");
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		// Each recent chat and each cached contact share the same id and number, so both lists end
		// up with two rows for the same two people.
		RecentMessageDataSource recent = new RecentMessageDataSource(TestSupport.app());
		recent.open();
		recent.insertEntry(new RecentChatMessageModel("Subject: hi", "c1", "hi", "bob.ray0.2", "1700000000000",
				"Bob Ray", "9800000002", 1, 0, "", "", 0, "0"));
		recent.insertEntry(new RecentChatMessageModel("Subject: yo", "c2", "yo", "cyd.orr0.3", "1700000001000",
				"Cyd Orr", "9800000003", 1, 0, "", "", 0, "0"));
		ServerContactDataSource cached = new ServerContactDataSource(TestSupport.app());
		cached.open();
		cached.bulkInsertContactsInDB(new ArrayList<ContactModel>(Arrays.asList(
				new ContactModel("Bob Ray", "", "9800000002", "bob.ray0.2", "Atklique", "bob@landing.example",
						"unavilable", "landing.example"),
				new ContactModel("Cyd Orr", "", "9800000003", "cyd.orr0.3", "Atklique", "cyd@landing.example",
						"unavilable", "landing.example"))));

		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());

		final ListView chats = list(AtKliqueApplicationClass.getChatFragment(), R.id.recentChatMsgList);
		final ListView contacts = list(AtKliqueApplicationClass.getContactFragment(), R.id.contactList);
		// The lists fill in later, so the test waits for two rows in each before it searches.
		TestSupport.waitUntil("both lists", () -> chats.getCount() == 2 && contacts.getCount() == 2);
		// With page 0 shown, a query narrows only the chats: "cyd" leaves one chat, while contacts
		// stay at two.
		activity.onQueryTextChange("cyd");
		TestSupport.waitUntil("the chats filtered", () -> chats.getCount() == 1);
		assertEquals(2, contacts.getCount());
		activity.onQueryTextChange("");
		TestSupport.waitUntil("all chats back", () -> chats.getCount() == 2);
		// Once page 1 is shown, the query acts on contacts instead, and the chats list stays at
		// the two rows the empty query restored.
		pager.setCurrentItem(1);
		activity.onQueryTextChange("bob");
		TestSupport.waitUntil("the contacts filtered", () -> contacts.getCount() == 1);
		assertEquals(2, chats.getCount());

		shadowOf(activity).clickMenuItem(R.id.menu_editProfile);
		assertEquals(ProfileSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_invite);
		assertEquals(SendAtkliqueInvitationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Counting the existing requests first means only those made after the sync click are
		// searched for the domainContacts token.
		int fetches = TestSupport.records("requests").size();
		shadowOf(activity).clickMenuItem(R.id.menu_sync);
		TestSupport.waitUntil("the server contacts fetched", () -> TestSupport.records("requests").stream()
				.skip(fetches).anyMatch(r -> r.optJSONObject("params").optString("token").equals("domainContacts")));
		// Drains whatever the sync left queued on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
