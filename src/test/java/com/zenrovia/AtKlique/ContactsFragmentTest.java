/*
 * Robolectric tests of the contacts tab, seen by a user who shares an e-mail domain with exactly
 * one other registered user, the single server contact. They check that contact's caching in the
 * database and in preferences, search filtering, and the databases closing on pause and reopening
 * on resume. They also check presence colours following the peer's phone, the phone-book view
 * built from FakeAddressBook with letter sections and registration marks, the per-contact dialogs,
 * and ContactsActivity's own phone-book view.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovia.AtKlique.adapters.ContactListAdapter;
import com.zenrovia.AtKlique.dbhelpers.ServerContactDataSource;
import com.zenrovia.AtKlique.fragments.ContactsFragment;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.ContactsSectionModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The @klique and phone-book views of the contacts tab, its search and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	/**
	 * Set by openAsAnnWithBob, which every test except the last calls first.
	 */
	private ContactsFragment mFragment;
	private ListView mList;
	private JSONObject mBob;
	private String mBobMobile;

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/** Ann and Bob share an e-mail domain; Ann's phone shows the contacts tab. */
	private ActivityController<LandingActivity> openAsAnnWithBob() throws Exception {
		String annMobile = TestSupport.uniqueMobile();
		mBobMobile = TestSupport.uniqueMobile();
		// Both addresses use a domain built from a fresh mobile number, so the server list is
		// expected to hold exactly one contact.
		String domain = "c" + annMobile + ".example";
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", annMobile, "ann@" + domain);
		mBob = TestSupport.registerActiveUser("Bob", "Ray", mBobMobile, "bob@" + domain);
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
		mFragment = AtKliqueApplicationClass.getContactFragment();
		mList = (ListView) mFragment.getView().findViewById(R.id.contactList);
		// The list is filled asynchronously, hence the wait.
		TestSupport.waitUntil("the server contacts", () -> mList.getCount() == 1);
		return landing;
	}

	/**
	 * Builds a fresh view for row 0 and returns its status text colour, so each call reflects the
	 * current presence.
	 */
	private int statusColour() {
		TextView status = (TextView) mList.getAdapter().getView(0, null, mList)
				.findViewById(R.id.contactRegisterStatusText);
		return status.getCurrentTextColor();
	}

	@Test
	public void serverContactsAreFetchedCachedSearchedAndColouredByPresence() throws Exception {
		ActivityController<LandingActivity> landing = openAsAnnWithBob();
		ContactModel bob = (ContactModel) mList.getAdapter().getItem(0);
		assertEquals("Bob Ray", bob.getName());
		assertEquals(mBob.getString("username_preference"), bob.getSipId());
		ServerContactDataSource cache = new ServerContactDataSource(TestSupport.app());
		cache.open();
		assertEquals(mBobMobile, cache.retrieveAll().get(0).getMob());
		// The fetched list is kept twice: in the ServerContactDataSource table and as JSON in the
		// com.atKlique.user preferences.
		assertTrue(TestSupport.app().getSharedPreferences("com.atKlique.user", Context.MODE_PRIVATE)
				.getString("com.atKlique.user.server.contactsJson", "").contains(bob.getSipId()));

		mFragment.filterContacts("zed");
		TestSupport.waitUntil("no match", () -> mList.getCount() == 0);
		mFragment.filterContacts("");
		TestSupport.waitUntil("all back", () -> mList.getCount() == 1);
		// the same list handed again keeps its rows
		ContactListAdapter adapter = (ContactListAdapter) mList.getAdapter();
		// Hands the adapter its own current array back, tagged as the Server source.
		adapter.updateContactsList(adapter.getMlistOfContactsArray(), "Server");
		assertEquals(1, mList.getCount());

		// a pause closes the tab's databases and the resume opens them again
		landing.pause();
		// Reads the fragment's private data source through TestSupport.field.
		assertFalse(((ServerContactDataSource) TestSupport.field(mFragment, "mServerContactDataSrc")).isDBOpen());
		landing.resume();
		assertTrue(((ServerContactDataSource) TestSupport.field(mFragment, "mServerContactDataSrc")).isDBOpen());

		// The status is red (#FF0000) while the peer has no connection, turns green (#00FF00) once
		// his phone logs in, and goes red again after it closes.
		assertEquals(Color.parseColor("#FF0000"), statusColour());
		TestSupport.Phone bobPhone = new TestSupport.Phone(bob.getSipId());
		TestSupport.waitUntil("Bob online", () -> statusColour() == Color.parseColor("#00FF00"));
		bobPhone.close();
		TestSupport.waitUntil("Bob offline", () -> statusColour() == Color.parseColor("#FF0000"));
	}

	@Test
	public void phoneBookListsTheAddressBookUnderLettersAndOnlyRegisteredOnesChat() throws Exception {
		openAsAnnWithBob();
		// Bob's book number carries a "+91 " prefix and Zed's is punctuated, so both the matching
		// and the normalising of numbers are exercised.
		FakeAddressBook.install("Bob Ray", "+91 " + mBobMobile, "Zed Pym", "(981) 111-1111");
		mFragment.getView().findViewById(R.id.localContactsButton).performClick();
		// Runs pending main-thread work so the sync progress dialog is showing before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog syncing = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(TestSupport.app().getString(R.string.action_sync_contacts), shadowOf(syncing).getMessage());
		// Two contacts give 28 rows here and one contact gives 27 in the last test, so 26 rows
		// besides the contacts are section rows, such as the "B" before Bob.
		TestSupport.waitUntil("the phone book", () -> mList.getCount() == 28);
		TestSupport.waitUntil("the sync", () -> !syncing.isShowing());

		int bobAt = -1;
		int zedAt = -1;
		// Finds each contact's position by name, since the section rows shift them.
		for (int i = 0; i < mList.getCount(); i++) {
			ContactModel row = (ContactModel) mList.getAdapter().getItem(i);
			bobAt = row.getName().equals("Bob Ray") ? i : bobAt;
			zedAt = row.getName().equals("Zed Pym") ? i : zedAt;
		}
		assertEquals("B", ((ContactModel) mList.getAdapter().getItem(bobAt - 1)).getName());
		assertTrue(mList.getAdapter().getItem(bobAt - 1) instanceof ContactsSectionModel);
		// Bob is marked "Atklique" even though his book number had a prefix; the unregistered
		// contact is marked "Mobile", and "(981) 111-1111" comes out as the digits 9811111111.
		assertEquals("Atklique", ((ContactModel) mList.getAdapter().getItem(bobAt)).getIsRegister());
		assertEquals("9811111111", ((ContactModel) mList.getAdapter().getItem(zedAt)).getMob());
		assertEquals("Mobile", ((ContactModel) mList.getAdapter().getItem(zedAt)).getIsRegister());

		// Tapping the unregistered row only shows a toast; the registered row opens the chat with
		// his sip id.
		mList.performItemClick(null, zedAt, zedAt);
		assertEquals("This user is currently not registered with @Klique.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mFragment.getActivity()).getNextStartedActivity());
		mList.performItemClick(null, bobAt, bobAt);
		Intent chat = shadowOf(mFragment.getActivity()).getNextStartedActivity();
		assertEquals(DetailChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(mBob.getString("username_preference"), chat.getStringExtra("sipId"));
	}

	@Test
	public void contactDialogsOpenTheChatAndAddToThePhoneBook() throws Exception {
		openAsAnnWithBob();
		// An empty book also clears INSERTED, so the indexes read below count only this test's
		// inserts.
		FakeAddressBook.install();
		ContactModel bob = (ContactModel) mList.getAdapter().getItem(0);

		mFragment.showAlertDialouge(bob);
		// Item 0 of the contact dialog opens the chat.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chat = shadowOf(mFragment.getActivity()).getNextStartedActivity();
		assertEquals(DetailChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Bob Ray", chat.getStringExtra("personName"));

		mFragment.addToPhoneBook(bob);
		// Item 0 of the add dialog inserts the contact; the second inserted row holds the name and
		// the third holds the number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Contact added successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("Bob Ray", FakeAddressBook.INSERTED.get(1)
				.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		assertEquals(mBobMobile, FakeAddressBook.INSERTED.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
	}

	@Test
	public void theContactsActivityFillsItsPhoneBookViewToo() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", mobile, "ann" + mobile + "@activity.example");
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		FakeAddressBook.install("Zed Pym", "9811111111");
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.contactList);
		activity.findViewById(R.id.localContactsButton).performClick();
		// One contact gives 27 rows, with the contact last, at position 26, after the section
		// rows.
		TestSupport.waitUntil("the phone book", () -> list.getCount() == 27);
		assertEquals("Mobile", ((ContactModel) list.getAdapter().getItem(26)).getIsRegister());
	}
}
