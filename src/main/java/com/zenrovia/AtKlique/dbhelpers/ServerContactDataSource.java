/*
 * Keeps a local copy of contacts in the server_contacts table through a GSVocoDB handle that
 * open() must set before any other call. Contacts arrive one at a time through insertEntry, which
 * skips a mobile number already stored, in a loop through insertAll, or in a single transaction
 * through bulkInsertContactsInDB with a compiled statement. retrieveAll reads them back sorted by
 * name. Lookups by mobile number or sip id answer presence and last-seen questions, and
 * updateLastSeen combines a presence lookup with an update of both columns.
 */
package com.zenrovia.AtKlique.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.model.ContactModel;

import java.util.ArrayList;

public class ServerContactDataSource {

	private final String TAG = getClass().getSimpleName();

	// Database fields
	private SQLiteDatabase mSqLiteDatabase;
	private GSVocoDB mServerContactsDB;
	/**
	 * Read methods use positions in this array: index 6 is presence and index 8 is last seen, and
	 * retrieveAll maps indices 3, 1, 2, 7, 5, 6 and 4 into the ContactModel constructor.
	 */
	private String[] mAllColumns = {GSVocoDB.SERVER_CONTACT_ID,
			GSVocoDB.SERVER_CONTACTS_COLUMN_NUMBER,
			GSVocoDB.SERVER_CONTACTS_COLUMN_SIP_ID,
			GSVocoDB.SERVER_CONTACTS_COLUMN_NAME,
			GSVocoDB.SERVER_CONTACTS_COLUMN_DOMAIN_NAME,
			GSVocoDB.SERVER_CONTACTS_COLUMN_EMAIL,
			GSVocoDB.SERVER_CONTACTS_COLUMN_USER_PRESENCE,
			GSVocoDB.SERVER_CONTACTS_COLUMN_ISREGISTER,
			GSVocoDB.SERVER_CONTACT_LASTSEEN};

	/*
	 * Instantiates a new contact controller
	 * 
	 * @param context the context
	 */
	public ServerContactDataSource(Context context) {
		// Only builds the helper; the database handle stays null until open() succeeds.
		mServerContactsDB = new GSVocoDB(context);
	}

	/**
	 * opens the database for writing
	 */
	public void open() {
		try {
			// A failure is printed and swallowed, leaving the handle null on a first call, so
			// later calls fail with NullPointerException.
			mSqLiteDatabase = mServerContactsDB.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * closes the database connection
	 */
	public void close() {
		try {
			mServerContactsDB.close();
			mSqLiteDatabase.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not guarded: throws NullPointerException if open() never assigned a handle.
	 */
	public boolean isDBOpen() {
		boolean isDBOpen = false;
		if (mSqLiteDatabase.isOpen())
			isDBOpen = true;

		return isDBOpen;
	}

	/**
	 * One failing entry stops the loop, and its exception reaches the caller. Entries already
	 * inserted stay, because nothing here runs in a transaction.
	 */
	public void insertAll(ArrayList<ContactModel> contactModel) throws SQLException {
		try {
			for (int i = 0; i < contactModel.size(); i++)
				insertEntry(contactModel.get(i));

			Log.d(TAG, "Success");
		}

		catch (Exception e) {
			Log.d(TAG, "Error!");
			e.printStackTrace();
			// Any failure, including a NullPointerException from a null list entry or a null
			// mobile number, is rethrown as android.database.SQLException, with the original
			// exception kept as its cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Inserts the contact unless one with the same mobile number exists
	 * 
	 * @param contactModel
	 */
	public void insertEntry(ContactModel contactModel) {
		Log.d(TAG, "insertEntry ");

		// A contact with an empty mobile number is skipped silently; a null one throws here.
		if (!contactModel.getMob().equals("")) {
			String whereClause = "phonenumber = ?";
			String[] whereArgs = { contactModel.getMob() };
			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns, whereClause, whereArgs,
					null, null, null);
			if (cursor.getCount() > 0) {
				cursor.close();
				Log.d(TAG, "duplicate");
			} else {
				cursor.close();
				/**
				 * Preparing the values to insert
				 */
				ContentValues values = new ContentValues();
				// Every row inserted this way gets "0" as its id and an empty last-seen value.
				// bulkInsertContactsInDB instead stores the list index and "NA".
				values.put(GSVocoDB.SERVER_CONTACT_ID, "0");
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_NUMBER, contactModel.getMob());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_SIP_ID, contactModel.getSipId());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_NAME, contactModel.getName());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_DOMAIN_NAME, contactModel.getRegisteredWithDomainName());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_EMAIL, contactModel.getUserEmail());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_ISREGISTER, contactModel.getIsRegister());
				values.put(GSVocoDB.SERVER_CONTACTS_COLUMN_USER_PRESENCE,contactModel.getUserPresenceStatus());
				values.put(GSVocoDB.SERVER_CONTACT_LASTSEEN, "");
				try {
					long return_status = mSqLiteDatabase.insert(
							GSVocoDB.SERVER_CONTACTS_TABLE_NAME, null, values);
					if (return_status == -1) {
						Log.i(TAG, "Error inserting entry");
						cursor.close();
					} else {
						Log.d(TAG, "success");
					}
				} catch (Exception e) {
					Log.e(TAG, "The record probably exists!");
					cursor.close();
				}
			}
		}
	}

	/**
	 * Has no duplicate check, unlike insertEntry. Values are bound by position into the table's
	 * declared column order rather than by column name, with the loop index as the id and "NA" as
	 * last seen.
	 */
	public void bulkInsertContactsInDB(ArrayList<ContactModel> contactModelList){
	    Log.d(TAG, "Start Time : ");
	    SQLiteStatement statement = null;
	    try {
	        String sql = "INSERT INTO server_contacts VALUES (?,?,?,?,?,?,?,?,?);";
	        statement = mSqLiteDatabase.compileStatement(sql);
	        mSqLiteDatabase.beginTransaction();
	        for (int i = 0, count = contactModelList.size(); i < count; i++) {
	            ContactModel contactModel = contactModelList.get(i);
	            statement.clearBindings();

	            statement.bindString(1, Integer.toString(i));
	            // bindString throws on a null value. One contact with a null field aborts the loop
	            // before the transaction is marked successful, and the whole list is rolled back.
	            statement.bindString(2, contactModel.getMob());
	            statement.bindString(3, contactModel.getSipId());
	            statement.bindString(4, contactModel.getName());
	            statement.bindString(5, contactModel.getRegisteredWithDomainName());
	            statement.bindString(6, contactModel.getUserEmail());
	            statement.bindString(7, contactModel.getUserPresenceStatus());
	            statement.bindString(8, contactModel.getIsRegister());
	            statement.bindString(9, "NA");

	            statement.execute();
	        }
	        // Reached only after every contact's row has executed, so the transaction commits all
	        // rows or none.
	        mSqLiteDatabase.setTransactionSuccessful();
	    }catch (Exception e){
	        e.printStackTrace();
	    } finally {
	        // the transaction begins right after the statement is compiled
	        if (statement != null) {
	            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
	            // back every row inserted during this call.
	            mSqLiteDatabase.endTransaction();
	            statement.close();
	        }
	    }


	    Log.d(TAG, "END Time : ");
    }

	/**
	 * Returns all contacts ordered by name without regard to case, or an empty list when the table
	 * is empty or the query throws. The second constructor argument is always an empty string.
	 */
	public ArrayList<ContactModel> retrieveAll() {

		Cursor cursor = null;
		ArrayList<ContactModel> serverContactList = new ArrayList<ContactModel>();

		try {

			cursor = mSqLiteDatabase.query(
					GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns, null, null,
					null, null, "name COLLATE NOCASE");
			Log.d(TAG, "Number of records: " + cursor.getCount());

			if (!cursor.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				cursor.close();
			} else {
				do {
					serverContactList.add(new ContactModel(cursor
							.getString(3), "", cursor.getString(1), cursor
							.getString(2), cursor.getString(7), cursor
							.getString(5), cursor.getString(6), cursor
							.getString(4)));
				} while (cursor.moveToNext());

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverContactList;
	}

	/**
	 * This method clear the user data table. It removes all the rows from this
	 * table.
	 * 
	 */

	public void clearServerContactsTableData() {
		try {

			String strSQL = "DELETE FROM server_contacts";
			// A DELETE without a WHERE clause removes every row but leaves the table in place.
			mSqLiteDatabase.execSQL(strSQL);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one contact row exists; false when the table is empty or the query
	 * throws.
	 */
	public boolean checkForContacts() {

		boolean flag=false;
		Cursor cursor = null;

		try {

			cursor = mSqLiteDatabase.query(
					GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns, null, null,
					null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (cursor.getCount() == 0) {
				flag = false;
			} else {
				flag = true;
			}
			cursor.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return flag;

	}
	
	/**
	 * Check the contact is present by using mobile number in the server
	 * contacts table
	 * 
	 * @param mobileNo
	 * @return true if contact is present in table
	 */
	public boolean checkIfContactPresent(String mobileNo) {
		boolean flag=false;
		Cursor cursor = null;

		try {

			String selection = "phonenumber = ?";
			String[] selectionArgs = { mobileNo };

			cursor = mSqLiteDatabase.query(
					GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns,
					selection, selectionArgs, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());

			if (cursor.getCount() == 0) {
				flag = false;
			} else {
				flag = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * Expects a bare sip id, since no "@" suffix is stripped here. Returns the presence column of
	 * the first matching row, or "" when there is no match or an exception occurs.
	 */
	public String retrivePresenceStatusForSipId(String sipId) {

		Cursor cursor = null;

		try {

			String selection = "sipid =?";
			String[] selectionArgs = { sipId };

			cursor = mSqLiteDatabase.query(
					GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns, selection,
					selectionArgs, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (!cursor.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				cursor.close();
				return "";
			}
			String presenceStatus = cursor.getString(6);
			cursor.close();
			return presenceStatus;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
public String retriveLastSeenForSipId(String sipId) {
		
		Cursor cursor = null;
		
		try {
			
			// Keeps only the part before the first "@": "u1@d" becomes "u1", and an id with no "@"
			// is used whole.
			String sip[] = sipId.split("@");
			
			String selection = "sipid =?";
			String[] selectionArgs = { sip[0] };
			
			cursor = mSqLiteDatabase.query(GSVocoDB.SERVER_CONTACTS_TABLE_NAME, mAllColumns, 
					selection, selectionArgs, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (!cursor.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				cursor.close();
				return "";

			}
			String lastSeen = cursor.getString(8);
			cursor.close();
			return lastSeen;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	
	/**
	 * Skips the update only when both the new status and the stored presence are "0". For example,
	 * new "0" with stored "1" writes a fresh timestamp, while new "0" with stored "0" keeps the
	 * timestamp recorded at the earlier change. An unknown sip id gives a stored presence of "",
	 * so the update runs but matches no row.
	 */
	public void updateLastSeen(String sipID,String status) {

		try {
			
			String sip[] = sipID.split("@");
			
			String prevStatus = retrivePresenceStatusForSipId(sip[0]);
			
			if (!"0".equals(status) || !"0".equals(prevStatus)) {

				ContentValues contentValues = new ContentValues();
				contentValues.put(GSVocoDB.SERVER_CONTACT_LASTSEEN, UIHelper.getCurrentTimstamp());
				contentValues.put(GSVocoDB.SERVER_CONTACTS_COLUMN_USER_PRESENCE, status);
				String selection = "sipid=?";
				String[] selectionArgs = { sip[0] };
				long return_status = mSqLiteDatabase.update(GSVocoDB.SERVER_CONTACTS_TABLE_NAME, contentValues,
						selection, selectionArgs);
				if (return_status == -1) {
					Log.i(TAG, "Error inserting entry");
				} else {
					Log.d(TAG, "updateEntry success");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
