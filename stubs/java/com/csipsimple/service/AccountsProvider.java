package com.csipsimple.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.csipsimple.api.SipProfile;

/**
 * Stand-in for the SIP stack's accounts provider: keeps the account rows behind
 * SipProfile.ACCOUNT_URI (all rows) and ACCOUNT_ID_URI_BASE/<id> (one row) in a database.
 */
public class AccountsProvider extends ContentProvider {

	private static final String TABLE = "accounts";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// The table holds only this stub's SipProfile columns plus priority, so rows the
				// app writes carry none of the other account columns of the stack's accounts
				// table.
				db.execSQL("CREATE TABLE " + TABLE + " (" + SipProfile.FIELD_ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SipProfile.FIELD_ACC_ID + " TEXT, "
						+ SipProfile.FIELD_REG_URI + " TEXT, " + SipProfile.FIELD_REALM + " TEXT, "
						+ SipProfile.FIELD_USERNAME + " TEXT, " + SipProfile.FIELD_DATA + " TEXT, "
						+ SipProfile.FIELD_PROXY + " TEXT, " + SipProfile.FIELD_DISPLAY_NAME + " TEXT, "
						+ SipProfile.FIELD_PRIORITY + " INTEGER DEFAULT 100)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * A URI ending in a row id selects that row only.
	 */
	private static boolean isRow(Uri uri) {
		return uri.getPathSegments().size() > 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (isRow(uri)) {
			selection = SipProfile.FIELD_ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return rowId < 0 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isRow(uri)) {
			selection = SipProfile.FIELD_ID + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	/**
	 * Deletes no row for any URI or selection and always reports zero rows, whereas the stack's
	 * accounts provider removes the matching accounts.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The app never deletes an account.
		return 0;
	}
}
