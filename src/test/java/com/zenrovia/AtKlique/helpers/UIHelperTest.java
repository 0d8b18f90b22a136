/*
 * Sends a chat message through UIHelper's JSON body and stores it with
 * InsertMessageIntoLocalDBHelper as the receiving phone would. It checks the history row, the
 * recent-chat row and its seen flag, and how repeated packet ids, batches and missing packet ids
 * are counted. It also checks that writeActualDate picks its format from the key and the date, and
 * which strings isValidEmail accepts. The helper works through its own static data sources, so
 * each storing run is bracketed by openDataSource and closeDataSource.
 */
package com.zenrovia.AtKlique.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the chat rests on: the message body both sides exchange, dates, e-mail checks. */
@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aSentBodyIsStoredWholeOnTheReceivingSideOnce() {
		// The body is built and stored with this profile in place, and the recent row below
		// expects its members to be this first and last name.
		context.getSharedPreferences("com.zenrovia.atKlique", Context.MODE_PRIVATE).edit()
				.putString("com.atKlique.user.firstname", "Ann").putString("com.atKlique.user.lastname", "Lee")
				.putString("com.atKlique.user.mobile", "9800000002").commit();
		// The quotes, comma and braces in the text check that the JSON body escapes them and that
		// the stored text comes back unchanged.
		ChatMessagesModel sent = new ChatMessagesModel(3, 0, "ann.lee0.1_bob.ray0.2", "ann.lee0.1",
				"bob.ray0.2", "Hi \"Bob\", {ok}?", "1", "p1", "9800000001", "9800000002", 4, "", "", 0, "0");
		String body = UIHelper.convertMessageObjToJSONString(sent);

		// stored as Bob's phone would store it, first while another conversation is on screen
		InsertMessageIntoLocalDBHelper.openDataSource();
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(body, "packet-9");
		// The same body and packet id arrive twice, yet the history keeps one row, so a
		// redelivered packet is not stored again.
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(body, "packet-9");
		InsertMessageIntoLocalDBHelper.closeDataSource();

		ChatHistoryDataSource history = new ChatHistoryDataSource(context);
		history.open();
		ArrayList<ChatMessagesModel> stored = history.retrieveAllMessagesForMsgID("ann.lee0.1_bob.ray0.2");
		assertEquals(1, stored.size());
		ChatMessagesModel received = stored.get(0);
		assertEquals(3, received.getMsgNum());
		assertEquals("ann.lee0.1", received.getChatMessageFrom());
		assertEquals("bob.ray0.2", received.getChatMessageTo());
		assertEquals("Hi \"Bob\", {ok}?", received.getChatMessageText());
		assertEquals("packet-9", received.getMsgPacketId());
		assertEquals("9800000001", received.getMsgFromNumber());
		// The received copy is stored with its delivered flag at 0.
		assertEquals(0, received.getIsMsgDelivered());

		RecentMessageDataSource recent = new RecentMessageDataSource(context);
		recent.open();
		// While no conversation id is stored as on screen, this row's seen flag is 1. Once this
		// conversation's id is stored below, the next message turns it to 0.
		RecentChatMessageModel row = recent.retriveDistinctEntriesForTableColoumn("msgId").get(0);
		assertEquals("Subject: Hi \"Bob\", {ok}?", row.getMsgSubject());
		assertEquals("ann.lee0.1", row.getSource());
		assertEquals("Ann Lee", row.getMembers());
		assertEquals(1, row.getMsgIsSeen());

		// the same conversation on screen: the next message is stored as seen
		context.getSharedPreferences("CHAT_MESSAGE_SEEN", Context.MODE_PRIVATE).edit()
				.putString("MESSAGE_ID", "ann.lee0.1_bob.ray0.2").commit();
		InsertMessageIntoLocalDBHelper.openDataSource();
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(body, "packet-10");
		InsertMessageIntoLocalDBHelper.closeDataSource();
		assertEquals(0, recent.retriveDistinctEntriesForTableColoumn("msgId").get(0).getMsgIsSeen());
		// The new packet id adds a second history row.
		assertEquals(2, history.retrieveAllMessagesForMsgID("ann.lee0.1_bob.ray0.2").size());

		// a batch of two messages, delivered twice, then two batches that carry no packet id
		String batch = body.replace("[", "[" + body.substring(12, body.length() - 2) + ",");
		InsertMessageIntoLocalDBHelper.openDataSource();
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(batch, "packet-11");
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(batch, "packet-11");
		// Two messages delivered twice add two rows, not four: 2 + 2 = 4.
		assertEquals(4, history.retrieveAllMessagesForMsgID("ann.lee0.1_bob.ray0.2").size());
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(body, null);
		InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(body, null);
		InsertMessageIntoLocalDBHelper.closeDataSource();
		// With a null packet id both deliveries are stored, 4 + 2 = 6, so duplicates are caught
		// only through the packet id.
		assertEquals(6, history.retrieveAllMessagesForMsgID("ann.lee0.1_bob.ray0.2").size());
	}

	@Test
	public void datesFollowTheKeyTheyAreWrittenFor() throws Exception {
		long now = System.currentTimeMillis();
		// The date is parsed in the default time zone, and the expected strings assume
		// writeActualDate formats in that same zone.
		long lastYear = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("24/12/2025 18:30").getTime();
		// The "Email" key gives day/month/year with 12-hour time. The RecentChatListActivity key
		// gives day and month for an older date but only the time for now. An empty key gives day,
		// month, year and time.
		assertEquals("24/12/2025 06:30 PM", UIHelper.writeActualDate(lastYear, "Email"));
		assertEquals("24 Dec", UIHelper.writeActualDate(lastYear, "com.zenrovia.gsvoco.RecentChatListActivity"));
		assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(now)),
				UIHelper.writeActualDate(now, "com.zenrovia.gsvoco.RecentChatListActivity"));
		assertEquals("24 Dec 2025, 06:30 PM", UIHelper.writeActualDate(lastYear, ""));
	}

	@Test
	public void onlyWholeAddressesAreValidEmails() {
		assertTrue(UIHelper.isValidEmail("ann.lee@example.com"));
		// Addresses without a domain, with a space, or empty are all rejected.
		assertFalse(UIHelper.isValidEmail("ann.lee@"));
		assertFalse(UIHelper.isValidEmail("ann lee@example.com"));
		assertFalse(UIHelper.isValidEmail(""));
	}
}
