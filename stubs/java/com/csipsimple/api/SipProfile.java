package com.csipsimple.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the SIP stack's account: the fields the app writes and reads, and the content
 * URIs of the accounts provider (com.csipsimple.service.AccountsProvider).
 */
public class SipProfile {

	public static final long INVALID_ID = -1;

	public static final String AUTHORITY = "com.csipsimple.accounts";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;

	public static final String FIELD_ID = "id";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_PRIORITY = "priority";

	/**
	 * Only a handful of the stack's account fields are kept here; the other account settings of
	 * the stack's SipProfile have no field, column or content value in this stub.
	 */
	public long id = INVALID_ID;
	public String acc_id;
	public String reg_uri;
	public String realm;
	public String username;
	public String data;
	public String[] proxies;
	public String display_name;

	public SipProfile() {
	}

	/**
	 * Reads the columns the cursor holds; the others keep their defaults.
	 */
	public SipProfile(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(FIELD_ID));
		acc_id = getString(cursor, FIELD_ACC_ID);
		reg_uri = getString(cursor, FIELD_REG_URI);
		realm = getString(cursor, FIELD_REALM);
		username = getString(cursor, FIELD_USERNAME);
		data = getString(cursor, FIELD_DATA);
		String proxy = getString(cursor, FIELD_PROXY);
		proxies = proxy == null ? null : TextUtils.split(proxy, "\\|");
		display_name = getString(cursor, FIELD_DISPLAY_NAME);
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		if (id != INVALID_ID) {
			values.put(FIELD_ID, id);
		}
		values.put(FIELD_ACC_ID, acc_id);
		values.put(FIELD_REG_URI, reg_uri);
		values.put(FIELD_REALM, realm);
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_DATA, data);
		values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join("|", proxies));
		values.put(FIELD_DISPLAY_NAME, display_name);
		return values;
	}
}
