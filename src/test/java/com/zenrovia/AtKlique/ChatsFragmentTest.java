/*
 * Robolectric tests of the recent-chats tab. Conversations are written straight into the chat
 * history and recent-message tables, and LandingActivity is then built so its chat fragment loads
 * them. One test checks newest-first order, tapping, long-press mail and delete, and how a search
 * filter changes which row a position maps to. The other checks that a stored undelivered message
 * is resent with its old packet id once the connection is up, and that stopping the screen closes
 * the fragment's databases.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.fragments.ChatsFragment;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The recent chats list, its row actions and the re-sending of unsent messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatsFragmentTest {

	private ChatHistoryDataSource mHistory;
	private RecentMessageDataSource mRecent;
	private ActivityController<LandingActivity> mLanding;

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * Writes one history row and one recent row that share the conversation id, so each list row
	 * has messages behind it. The packet id is the id plus "-packet". The delivered argument is
	 * stored as the message's delivery state: 1 for the rows that are only shown, 3 for the
	 * message expected to be resent.
	 */
	private void storeConversation(String id, String with, String name, String text, long time, int delivered) {
		mHistory.insertEntry(new ChatMessagesModel(1, 0, id, TestSupport.pref("com.atKlique.user.sipid"), with, text,
				String.valueOf(time), id + "-packet", "9800000001", "9800000002", delivered, "", "", 0, "0"));
		mRecent.insertEntry(new RecentChatMessageModel("Subject: " + text, id, text, with, String.valueOf(time), name,
				"9800000002", 1, 0, "", "", 0, "0"));
	}

	/**
	 * Must run before storeConversation, which uses both sources.
	 */
	private void openDataSources() {
		mHistory = new ChatHistoryDataSource(TestSupport.app());
		mHistory.open();
		mRecent = new RecentMessageDataSource(TestSupport.app());
		mRecent.open();
	}

	/**
	 * setup() takes the activity to resumed; the fragment is read through the application class's
	 * static accessor rather than from the activity.
	 */
	private ListView openChats() {
		mLanding = Robolectric.buildActivity(LandingActivity.class).setup();
		return (ListView) AtKliqueApplicationClass.getChatFragment().getView().findViewById(R.id.recentChatMsgList);
	}

	@Test
	public void rowsNewestFirstOpenTheChatAndLongPressDeletesOrMails() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		TestSupport.storeUser(TestSupport.registerActiveUser("Ann", "Lee", mobile, "ann" + mobile + "@acme.example"),
				"Ann", "Lee", "ACTIVE");
		openDataSources();
		storeConversation("c1", "bob.ray0.2", "Bob Ray", "old news", 1700000000000L, 1);
		storeConversation("c2", "cyd.orr0.3", "Cyd Orr", "fresh news", 1700000900000L, 1);
		ListView chats = openChats();
		TestSupport.waitUntil("two rows", () -> chats.getCount() == 2);
		// c2's time 1700000900000 is larger than c1's 1700000000000, so Cyd Orr heads the list.
		assertEquals("Cyd Orr", ((TextView) chats.getAdapter().getView(0, null, chats)
				.findViewById(R.id.conversationWithText)).getText().toString());

		// Position 1 is the older row, c1, and the started intent carries that conversation's id
		// and peer.
		chats.performItemClick(null, 1, 1);
		Intent chat = shadowOf(AtKliqueApplicationClass.getChatFragment().getActivity()).getNextStartedActivity();
		assertEquals(DetailChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("c1", chat.getStringExtra("msgId"));
		assertEquals("bob.ray0.2", chat.getStringExtra("sipId"));

		chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0);
		// In the long-press dialog, item 1 mails the chat and item 0 deletes it; the mail intent
		// arrives wrapped in a chooser as its EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(AtKliqueApplicationClass.getChatFragment().getActivity()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Chat with Cyd Orr", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("fresh news"));

		// a search narrows the rows: the row shown is the one tapped and deleted
		ChatsFragment fragment = AtKliqueApplicationClass.getChatFragment();
		fragment.filterContacts("old");
		TestSupport.waitUntil("the search", () -> chats.getCount() == 1);
		// With the filter on, position 0 is c1 rather than c2 as in the unfiltered list; both the
		// click and the delete act on the filtered row.
		chats.performItemClick(null, 0, 0);
		assertEquals("c1", shadowOf(fragment.getActivity()).getNextStartedActivity().getStringExtra("msgId"));
		chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Deleted Successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, chats.getAdapter().getCount());
		assertEquals(0, mHistory.retrieveAllMessagesForMsgID("c1").size());
		// c1's history rows are gone too, and only c2 remains in the recent table.
		assertEquals(1, mRecent.retriveDistinctEntriesForTableColoumn("msgId").size());
		fragment.filterContacts("");
		TestSupport.waitUntil("the search cleared", () -> chats.getCount() == 1);
		assertEquals("c2", ((RecentChatMessageModel) chats.getAdapter().getItem(0)).getMessageId());
	}

	@Test
	public void unsentMessagesAreSentAgainWhenTheConnectionComesUp() throws Exception {
		String annMobile = TestSupport.uniqueMobile();
		String bobMobile = TestSupport.uniqueMobile();
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", annMobile, "ann" + annMobile + "@acme.example");
		JSONObject bob = TestSupport.registerActiveUser("Bob", "Ray", bobMobile, "bob" + bobMobile + "@acme.example");
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		TestSupport.Phone bobPhone = new TestSupport.Phone(bob.getString("username_preference"));
		openDataSources();
		// A message stored with delivery state 3 is the one expected to go out again.
		storeConversation("c3", bob.getString("username_preference"), "Bob Ray", "are you there?", 1700000000000L, 3);

		openChats();
		// Opening the tab alone triggers the resend, and the peer's phone receives it under the
		// stored packet id.
		Message resent = bobPhone.nextMessage();
		assertEquals("c3-packet", resent.getPacketID());
		assertTrue(resent.getBody().contains("are you there?"));
		// Once the peer's client has taken the resend, the stored state becomes 1.
		TestSupport.waitUntil("the delivery mark",
				() -> mHistory.retrieveAllMessagesForMsgID("c3").get(0).getIsMsgDelivered() == 1);
		bobPhone.close();

		// leaving the screen closes the fragment's databases (onResume opens them again)
		ChatsFragment fragment = AtKliqueApplicationClass.getChatFragment();
		// Pause, then stop; the fragment's private data source fields are read through
		// TestSupport.field.
		mLanding.pause().stop();
		assertFalse(((ChatHistoryDataSource) TestSupport.field(fragment, "mChatHistoryDataSrc")).isDBOpen());
		assertFalse(((RecentMessageDataSource) TestSupport.field(fragment, "mRecentMessageDataSrc")).isDBOpen());
	}
}
