/*
 * ContentProvider registered under the contacts authority that answers two kinds of query: the
 * contact list, and one contact's phone number looked up by its id. Contacts live in a static list
 * that install fills, and inserts are recorded in order so tests can assert on them.
 */
package com.zenrovia.AtKlique;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's address book for the tests: contacts with one number each, read as the contacts
 * app serves them, and the rows the app inserts when it adds a contact.
 */
public class FakeAddressBook extends ContentProvider {

	/**
	 * Each entry is {id, name, number}, with ids counting from 1 in install order.
	 */
	static final List<String[]> CONTACTS = new ArrayList<String[]>();
	static final List<ContentValues> INSERTED = new ArrayList<ContentValues>();

	/** Installs the address book with these name and number pairs. */
	static void install(String... namesAndNumbers) {
		CONTACTS.clear();
		INSERTED.clear();
		// Arguments must come in pairs; an odd count fails on the last name's missing number.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			CONTACTS.add(new String[] { String.valueOf(i / 2 + 1), namesAndNumbers[i], namesAndNumbers[i + 1] });
		}
		// Registers this provider under the platform contacts authority.
		Robolectric.setupContentProvider(FakeAddressBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (String[] contact : CONTACTS) {
				// Every contact is reported as having a phone number.
				cursor.addRow(new Object[] { contact[0], contact[1], "1" });
			}
			return cursor;
		}
		// Any other URI is treated as a phone lookup keyed by selectionArgs[0], the contact id, so
		// such a query without selection args fails.
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
		for (String[] contact : CONTACTS) {
			if (contact[0].equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { contact[2] });
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		INSERTED.add(values);
		// The returned row id is the insert count, so the third insert gets id 3.
		return ContentUris.withAppendedId(uri, INSERTED.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
