/*
 * Exercises the SQLite data sources the chat and contact screens read. The conversation list must
 * give one row per conversation the user takes part in, and the distinct contact list one row per
 * number. A bulk insert that throws partway must leave nothing committed and must not block the
 * next insert. Each test opens its data sources on Robolectric's application, which Robolectric
 * builds afresh for every test.
 */
package com.zenrovia.AtKlique.dbhelpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.User;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables the chats and contacts rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only the conversation id, sender, recipient, text and packet id vary between rows; the
	 * timestamp, numbers and flags stay fixed.
	 */
	private static ChatMessagesModel message(String conversation, String from, String to, String text, String packet) {
		return new ChatMessagesModel(1, 0, conversation, from, to, text, "1700000000000", packet, "9800000001",
				"9800000002", 0, "", "", 0, "0");
	}

	@Test
	public void readersReturnOneRowPerConversationOrNumberWithItsColumns() {
		User.setUserFlag(true);
		ChatHistoryDataSource history = new ChatHistoryDataSource(context);
		history.open();
		history.insertEntry(message("c1", "ann.lee0.1", "bob.ray0.2", "hi", "p1"));
		history.insertEntry(message("c1", "bob.ray0.2", "ann.lee0.1", "hello", "p2"));
		history.insertEntry(message("c2", "ann.lee0.1", "cyd.orr0.3", "hey", "p3"));
		history.insertEntry(message("c3", "dan.fox0.4", "cyd.orr0.3", "yo", "p4"));
		// Of the four rows, c1 holds two messages with ann and c3 holds none. That leaves two
		// conversations: c1 once despite its two rows, and c2, whose row keeps its recipient
		// cyd.orr0.3.
		ArrayList<ChatMessagesModel> conversations = history.retriveContactEntry("ann.lee0.1", "ann.lee0.1");
		assertEquals(2, conversations.size());
		assertEquals("c1", conversations.get(0).getChatMessageId());
		assertEquals("c2", conversations.get(1).getChatMessageId());
		assertEquals("cyd.orr0.3", conversations.get(1).getChatMessageTo());

		ContactsDataSource contacts = new ContactsDataSource(context);
		contacts.open();
		contacts.insertEntry(new ContactModel("Bob", "Ray", "9800000002", "bob.ray0.2", "Atklique", "", "", ""));
		contacts.insertEntry(new ContactModel("Zed", "Pym", "9811111111", "NA", "Mobile", "", "", ""));
		// Both contacts come back with Bob first, and his SIP id and registration type are read
		// back from the inserted row.
		ArrayList<ContactModel> distinct = contacts.retrieveDistinctAll();
		assertEquals(2, distinct.size());
		assertEquals("Bob", distinct.get(0).getName());
		assertEquals("bob.ray0.2", distinct.get(0).getSipId());
		assertEquals("Atklique", distinct.get(0).getIsRegister());
	}

	@Test
	public void aBulkInsertThatFailsLeavesNoTransactionOpen() {
		ContactModel bob = new ContactModel("Bob", "", "9800000002", "bob.ray0.2", "Atklique", "bob@acme.example",
				"unavilable", "acme.example");
		// the server's reply had no e-mail address for Cyd
		ContactModel cyd = new ContactModel("Cyd", "", "9800000003", "cyd.orr0.3", "Atklique", null, "unavilable",
				"acme.example");
		ServerContactDataSource server = new ServerContactDataSource(context);
		server.open();
		// The final count of 1 shows that the list holding Cyd's null e-mail committed nothing and
		// that the following insert of Bob alone committed one row. Had the first insert kept Bob
		// or left its transaction open, the count would differ.
		server.bulkInsertContactsInDB(new ArrayList<ContactModel>(Arrays.asList(bob, cyd)));
		server.bulkInsertContactsInDB(new ArrayList<ContactModel>(Arrays.asList(bob)));
		server.close();
		server.open();
		assertEquals(1, server.retrieveAll().size());

		ContactsDataSource contacts = new ContactsDataSource(context);
		contacts.open();
		contacts.bulkInsertContactsInDB(new ArrayList<ContactModel>(Arrays.asList(bob, new ContactModel(null, "",
				"9800000003", "NA", "Mobile", "", "", ""))));
		contacts.bulkInsertContactsInDB(new ArrayList<ContactModel>(Arrays.asList(bob)));
		contacts.close();
		contacts.open();
		assertEquals(1, contacts.retrieveAll().size());
	}
}
