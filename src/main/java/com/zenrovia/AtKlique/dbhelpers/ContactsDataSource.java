package com.zenrovia.AtKlique.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.ContactsHelper;
import com.zenrovia.AtKlique.model.ContactModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @category ContactsDataSource Class is used to create object of GSVocoDB
 *           class which extends SQLiteOpenHelper class. It also have several
 *           methods to perform CRUD operations and to check if the contact is
 *           present in database or not.
 */

public class ContactsDataSource {
	/**
	 * Opened by open(); it stays null if open() was never called or failed, so every query below
	 * needs a successful open() first.
	 */
	private SQLiteDatabase mSqLiteDatabase;
	private GSVocoDB mContactsDB;
	/**
	 * Cursor positions used by the retrieve methods follow this order: 0 number, 1 name, 2
	 * isRegister, 3 sipid. Reordering this array changes what those getString(n) calls read.
	 */
	private String mAllColumns[] = { GSVocoDB.CONTACTS_COLUMN_NUMBER,
			GSVocoDB.CONTACTS_COLUMN_NAME, GSVocoDB.CONTACTS_COLUMN_ISREGISTER,
			GSVocoDB.CONTACTS_COLUMN_SIP_ID };

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Method is used to create object of GSVocoDB which extends
	 * SQLiteOpenHelper class.
	 * 
	 * @param context
	 */
	public ContactsDataSource(Context context) {
		mContactsDB = new GSVocoDB(context);
	}

	/**
	 * Method is used to open a writable database connection.
	 */

	public void open() {
		try {
			// On failure the exception is only printed and mSqLiteDatabase keeps its previous
			// value, which may be null.
			mSqLiteDatabase = mContactsDB.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method is used to close database connection if callings methods to
	 * GSVocoDB class.
	 */
	public void close() {
		try {
			// Closing the helper also closes the database it handed out; the second close is then
			// a no-op.
			mContactsDB.close();
			mSqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method is used to check if SQLiteDatabase is open or not, if open method
	 * return TRUE else return FALSE.
	 * 
	 * @return boolean
	 */
	public boolean isDBOpen() {

		boolean result = false;
		// Not wrapped in try, so this throws if open() never produced a database.
		if (mSqLiteDatabase.isOpen()) {
			result = true;
		}
		return result;
	}

	/**
	 * Method is used to insert list of contacts to database.
	 * 
	 * @param insertList
	 */
	public void insertAll(ArrayList<ContactModel> insertList)
			throws SQLException {

		try {
			// Each entry runs its own duplicate check and insert with no shared transaction. Rows
			// inserted before an exception are kept, and the exception reaches the caller.
			for (int i = 0; i < insertList.size(); i++) {
				insertEntry(insertList.get(i));
			}
			Log.d(TAG, "Success");
		} catch (Exception e) {
			Log.d(TAG, "Error!");
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}

	}

	/**
	 * Method is used to insert single entry to database.
	 * 
	 * @param contactModelObj
	 */
	public void insertEntry(ContactModel contactModelObj) {

		Log.d(TAG, "insertEntry ");
		// Entries with an empty number are skipped without an insert.
		if (contactModelObj.getMob().equals("")) {
			return;
		} else {

			// check if number already exist in db
			Cursor cursor = mSqLiteDatabase.query(GSVocoDB.CONTACTS_TABLE_NAME,
					mAllColumns, GSVocoDB.CONTACTS_COLUMN_NUMBER + " = ?",
					new String[] { contactModelObj.getMob() }, null, null, null);

			// Number is the de-duplication key: a second contact with the same number is dropped,
			// not merged.
			if (cursor.getCount() > 0) {
				cursor.close();
				Log.d(TAG, "duplicate");
				return;
			} else {
				cursor.close();
				ContentValues initialValues = new ContentValues();
				// contact_id is always "0" on this path, so it does not identify a row; number
				// does.
				initialValues.put(GSVocoDB.CONTACT_ID, "0");
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_NUMBER,
						contactModelObj.getMob());
				initialValues
						.put(GSVocoDB.CONTACTS_COLUMN_SIP_ID, contactModelObj
								.getSipId());
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_NAME,
						contactModelObj.getName());
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_LAST_NAME,
						contactModelObj.getLastName());
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_ISREGISTER,
						contactModelObj.getIsRegister());
				try {
					// insert() reports failure as -1 rather than throwing.
					if (mSqLiteDatabase.insert(GSVocoDB.CONTACTS_TABLE_NAME,
							null, initialValues) == -1) {
						Log.i(TAG, "Error inserting entry");
						cursor.close();
						return;
					}
					Log.d(TAG, "success");
				} catch (Exception e) {
					Log.e(TAG, "The record probably exists!");
					cursor.close();
				}

			}
		}

	}

	/**
	 * Method is used to insert list of contacts to the database in a single
	 * transaction.
	 * 
	 * @param contactsList
	 */
	
	public void bulkInsertContactsInDB(ArrayList<ContactModel> contactsList) {
		// Positional VALUES, so the binds below must follow the column order of
		// CREATE_CONTACTS_TABLE: contact_id, number, sipid, name, lname, isRegister.
		String sql = "INSERT INTO " + GSVocoDB.CONTACTS_TABLE_NAME
				+ " VALUES (?,?,?,?,?,?);";

		Log.d(TAG, "Start Time : ");
		SQLiteStatement statement = null;
		try {
			statement = mSqLiteDatabase.compileStatement(sql);
			// One transaction around all inserts, so the whole list is committed at once, or,
			// when one insert fails, none of it.
			mSqLiteDatabase.beginTransaction();
			for (int i = 0; i < contactsList.size(); i++) {
				ContactModel contactModelObj = contactsList.get(i);
				Log.d(TAG,
						"##########  Time : " + contactModelObj.getSipId());
				statement.clearBindings();
				// contact_id here is the list index, e.g. 0, 1, 2 for a three-item list. Unlike
				// insertEntry, no duplicate-number check is made.
				statement.bindString(1, Integer.toString(i));
				statement.bindString(2, contactModelObj.getMob());
				// sipid is written as an empty string; lname is too, at index 5.
				statement.bindString(3, "");
				statement.bindString(4, contactModelObj.getName());
				statement.bindString(5, "");
				statement.bindString(6, contactModelObj.getIsRegister());

				statement.execute();
			}
			mSqLiteDatabase.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// the transaction begins right after the statement is compiled
			if (statement != null) {
				mSqLiteDatabase.endTransaction();
				statement.close();
			}
		}
		Log.d(TAG, "END Time : ");

	}

	/**
	 * Method is used to retrieve all contacts present in database sorted by name
	 * and store in ArrayList.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<ContactModel> retrieveAll() {
		ArrayList<ContactModel> searchList = new ArrayList<ContactModel>();
		try {

			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns, null, null,
					null, null, GSVocoDB.CONTACTS_COLUMN_NAME
							+ " COLLATE NOCASE");
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (cursor.moveToFirst()) {
				HashMap<String, String> personalizedNumList = new HashMap<String, String>();
				do {

					ContactModel contacts = new ContactModel(
							cursor.getString(1), "", cursor.getString(0),
							cursor.getString(3), cursor.getString(2),
							Constants.USER_EMAIL_NOT_AVALIABLE, Constants.USER_PRESENCE_OFFLINE_STATUS, "Atklique");
					searchList.add(contacts);
					// Builds a number-to-name map; a repeated number keeps the name from the later
					// row in sort order.
					personalizedNumList.put(cursor.getString(0),
							cursor.getString(1));
				} while (cursor.moveToNext());

				// The shared map is replaced only when at least one row exists; an empty table
				// leaves the previous map in place.
				ContactsHelper
						.setPersonalizedContactsMap(personalizedNumList);

				cursor.close();

			} else {
				Log.d(TAG, "Error fetching entries");
				cursor.close();

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return searchList;
	}
	/**
	 * Method is used to retrieve contacts having distinct numbers.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<ContactModel> retrieveDistinctAll() {
		ArrayList<ContactModel> searchList = new ArrayList<ContactModel>();
		try {

			// one row per number, with every column that the model is built from
			String rawQry = "SELECT * FROM "
					+ GSVocoDB.CONTACTS_TABLE_NAME + " GROUP BY number";
			Cursor cursor = mSqLiteDatabase.rawQuery(rawQry, null);
			Log.d(TAG, "Number of records retriveContactEntry: "
					+ cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					Log.d(TAG, cursor.getString(cursor
							.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_NUMBER)));
					ContactModel contacts = new ContactModel(cursor
							.getString(cursor
									.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_NAME)),
							cursor.getString(cursor
									.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_LAST_NAME)),
							cursor.getString(cursor
									.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_NUMBER)),
							cursor.getString(cursor
									.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_SIP_ID)),
							cursor.getString(cursor
									.getColumnIndex(GSVocoDB.CONTACTS_COLUMN_ISREGISTER)),
							Constants.USER_EMAIL_NOT_AVALIABLE, Constants.USER_PRESENCE_OFFLINE_STATUS, "Atklique");
					searchList.add(contacts);
				} while (cursor.moveToNext());
				cursor.close();

			} else {
				Log.d(TAG, "Error fetching entries");
				cursor.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchList;
	}
	/**
	 * Method is used to retrieve all registered contacts present in database
	 * and store in ArrayList.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<ContactModel> retrieveAllRegisterContacts() {
		ArrayList<ContactModel> searchList = new ArrayList<ContactModel>();
		try {
			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns,
					GSVocoDB.CONTACTS_COLUMN_ISREGISTER + " = ?",
					new String[] { "Atklique" }, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					ContactModel contacts = new ContactModel(
							cursor.getString(1), "", cursor.getString(0),
							cursor.getString(3), cursor.getString(2),
							Constants.USER_EMAIL_NOT_AVALIABLE, Constants.USER_PRESENCE_OFFLINE_STATUS, "Atklique");
					searchList.add(contacts);
				} while (cursor.moveToNext());
				cursor.close();

			} else {
				Log.d(TAG, "Error fetching entries");
				cursor.close();

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return searchList;
	}

	/**
	 * Method is used to get particular entry from database having number
	 * passed to method, set that in ContactModel class object and return the
	 * object back with name for that number present in database.
	 * 
	 * @param model
	 * @return ContactModel
	 */
	public ContactModel retriveContactEntry(ContactModel model) {
		ContactModel activityModel = new ContactModel();
		try {

			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns,
					GSVocoDB.CONTACTS_COLUMN_NUMBER + " = ?",
					new String[] { model.getMob() }, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (cursor.moveToFirst()) {
				// If several rows share the number, the last one read wins. With no match, an
				// empty ContactModel is returned, never null.
				do {
					activityModel.setName(cursor.getString(1));
					activityModel.setMob(cursor.getString(0));
					activityModel.setIsRegister(cursor.getString(2));
				} while (cursor.moveToNext());
				cursor.close();

			} else {
				Log.d(TAG, "Error fetching entries");
				cursor.close();

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return activityModel;
	}

	/**
	 * Method is used to get the names of the members whose comma separated SIP
	 * ids are passed to method. Members not present in database get a name
	 * derived from their SIP id.
	 * 
	 * @param model
	 * @return comma separated member names
	 */
	public String retriveContactEntryForMobileNo(String model, String fromNumber) {

		// SIP ids are comma separated and trimmed one by one; output names keep the input order.
		List<String> membersSipIDList = Arrays.asList(model.split(","));
		ArrayList<String> membersList = new ArrayList<String>();
		String membersName = "";
		try {

			for (String sipID : membersSipIDList) {
				sipID = sipID.trim();
				Cursor cursor = mSqLiteDatabase.query(
						GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns,
						GSVocoDB.CONTACTS_COLUMN_SIP_ID + " = ?",
						new String[] { sipID }, null, null, null);
				Log.d(TAG, "Number of records: " + cursor.getCount());
				if (cursor.moveToFirst()) {

					Log.d(TAG, cursor.getColumnName(0) + ": "
							+ cursor.getString(0) + "  "
							+ cursor.getColumnName(1) + ": "
							+ cursor.getString(1) + " $$$$ "
							+ cursor.getColumnName(3) + ": "
							+ cursor.getString(3));
					// Uses the first matching row only, at cursor index 1, the name.
					membersList.add(cursor.getString(1));
				} else {
					Log.d(TAG, "Error fetching entries");
					String nameNo = "";
					// split takes a regex, so "0." means a zero followed by any character. For
					// "john.doe01" it gives "john.doe", and the next line turns that into "john
					// doe".
					nameNo = sipID.split("0.")[0];
					membersList.add(nameNo.replace(".", " "));
				}
				cursor.close();
			}
			// Joins names with commas, no trailing comma; an empty input list gives "".
			for (int i = 0; i < membersList.size(); i++) {
				if (i == 0) {
					membersName = membersList.get(i);
				} else {
					membersName += "," + membersList.get(i);
				}

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return membersName;
	}

	/**
	 * Method is used to get the phone numbers of the contacts whose comma
	 * separated SIP ids are passed to method. Returns "UnKnown" if any SIP id
	 * is not present in database.
	 * 
	 * @param numberList
	 * @return comma separated phone numbers
	 */
	public String retriveContactEntryForSipId(String numberList) {
		List<String> membersList = Arrays.asList(numberList.split(","));
		String contactName = "";
		String phoneNumList = "";
		ArrayList<String> phoneNumStr = new ArrayList<String>();
		try {

			// Ids are not trimmed here, so " id" and "id" are looked up as different values.
			for (String number : membersList) {

				Cursor cursor = mSqLiteDatabase.query(
						GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns,
						GSVocoDB.CONTACTS_COLUMN_SIP_ID + " = ?",
						new String[] { number }, null, null, null);
				Log.d(TAG, "Number of records: " + cursor.getCount());
				if (cursor.moveToFirst()) {
					do {

						Log.d(TAG, cursor.getColumnName(0) + ": "
								+ cursor.getString(0) + "  "
								+ cursor.getColumnName(1) + ": "
								+ cursor.getString(1));
						contactName += cursor.getString(1);
						// Every row matching a SIP id adds its number, so one id can yield several
						// numbers.
						phoneNumStr.add(cursor.getString(0));
					} while (cursor.moveToNext());
					cursor.close();

				} else {
					Log.d(TAG, "Error fetching entries");
					cursor.close();
					// A single unknown id discards everything already collected.
					return "UnKnown";

				}

			}

			for (int i = 0; i < phoneNumStr.size(); i++) {
				if (i == 0) {
					phoneNumList = phoneNumStr.get(i);
				} else {
					phoneNumList += "," + phoneNumStr.get(i);
				}

			}

			Log.d("## ", contactName + " " + phoneNumList);

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return phoneNumList;
	}

	/**
	 * Method is used to mark the contacts passed to method as registered and
	 * update their SIP ids.
	 * 
	 * @param con
	 */
	public void updateEntry(ArrayList<ContactModel> con) {

		try {
			for (ContactModel contactObj : con) {
				Log.d(TAG,
						"updateEntry Contacts : " + contactObj.getSipId());
				ContentValues initialValues = new ContentValues();
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_ISREGISTER,
						"Atklique");
				initialValues.put(GSVocoDB.CONTACTS_COLUMN_SIP_ID,
						contactObj.getSipId());
				// Rows are matched by number, and SIP id and registered marker are overwritten. A
				// number with no row changes nothing.
				if (mSqLiteDatabase.update(GSVocoDB.CONTACTS_TABLE_NAME,
						initialValues, GSVocoDB.CONTACTS_COLUMN_NUMBER + "=?",
						new String[] { contactObj.getMob() }) == -1) {
					Log.i(TAG, "Error inserting entry");
					break;
				}
				Log.d(TAG, "updateEntry success");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method is used to delete all element from database.
	 */
	public void clearContactsTableData() {
		try {

			String del = "DELETE FROM " + GSVocoDB.CONTACTS_TABLE_NAME;
			mSqLiteDatabase.execSQL(del);

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method is used to check if there are entries present in database or not if
	 * present return true else return false.
	 * 
	 * @return boolean
	 */
	public boolean checkForContacts() {
		boolean result = false;
		try {
			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns, null, null,
					null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			// Also returns false when the query throws.
			if (cursor.getCount() == 0) {
				result = false;
			} else {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Method is used to check if number( that is passed to method as parameter
	 * is present in database or not) if present return true else return false.
	 * 
	 * @param mobNo
	 * @return boolean
	 */
	public boolean checkIfContactPresent(String mobNo) {
		boolean result = false;
		try {
			// Matches the number exactly as stored, with no normalisation of spaces or prefixes.
			Cursor cursor = mSqLiteDatabase.query(
					GSVocoDB.CONTACTS_TABLE_NAME, mAllColumns,
					GSVocoDB.CONTACTS_COLUMN_NUMBER + " = ?",
					new String[] { mobNo }, null, null, null);
			Log.d(TAG, "Number of records: " + cursor.getCount());
			if (cursor.getCount() == 0) {
				result = false;
			} else {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
