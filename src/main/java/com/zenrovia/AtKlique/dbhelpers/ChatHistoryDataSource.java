/*
 * Stores chat messages in a SQLite table and reads them back as ChatMessagesModel objects, using
 * the GSVocoDB helper for the connection. open() must run before any other method, because every
 * query and write uses the database handle it sets. Every reader builds models by column position,
 * so the order of mAllColumns is the contract between the queries and the model constructor.
 * Delivery-status methods look up rows by packet id and rewrite the delivered column. Most methods
 * catch their own exceptions and return an empty list, false, 0 or nothing instead of throwing.
 */
package com.zenrovia.AtKlique.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.User;

import java.util.ArrayList;

public class ChatHistoryDataSource {

	/**
	 * Set only by open(); it stays null until open() succeeds.
	 */
	private SQLiteDatabase mSqLiteDatabase;

	/**
	 * Index order used by every cursor read below: 0 number, 1 isGroup, 2 message id, 3 from, 4
	 * to, 5 text, 6 timestamp, 7 packet id, 8 from number, 9 to number, 10 delivered, 11 group
	 * owner, 12 group name, 13 isGroupExit, 14 isFile. Reordering this array changes which value
	 * each getInt/getString call returns.
	 */
	private String[] mAllColumns = { GSVocoDB.CHAT_MESSAGE_NUMBER, GSVocoDB.CHAT_MESSAGE_ISGROUP, GSVocoDB.CHAT_MESSAGE_ID,
			GSVocoDB.CHAT_MESSAGE_FROM, GSVocoDB.CHAT_MESSAGE_TO, GSVocoDB.CHAT_MESSAGE,
			GSVocoDB.CHAT_MESSAGE_TIMESTAMP,GSVocoDB.CHAT_MESSAGE_PACKETID,GSVocoDB.CHAT_MESSAGE_FROM_NUMBER,
			GSVocoDB.CHAT_MESSAGE_TO_NUMBER,GSVocoDB.CHAT_MESSAGE_DELIVERED,GSVocoDB.CHAT_MESSAGE_GROUPOWNER,GSVocoDB.CHAT_MESSAGE_GROUPNAME,GSVocoDB.CHAT_MESSAGE_ISGROUPEXIT,
			GSVocoDB.CHAT_MESSAGE_ISFILE };
	private final String TAG = getClass().getSimpleName();

	private GSVocoDB mContactsDB = null;

	public ChatHistoryDataSource(Context context) {
		mContactsDB = new GSVocoDB(context);
	}

	public void open() throws SQLException {
		try {
			// Any failure is swallowed, so the handle keeps its previous value, null on a first
			// call.
			mSqLiteDatabase = mContactsDB.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	public void close() {
		try {
			// Closes the helper first and then the handle obtained from it. An exception from
			// either call is only printed.
			mContactsDB.close();
			mSqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isDBOpen() {
		boolean isDBOpen = false;
		// Reads the handle directly, so it assumes open() has set it.
		if (mSqLiteDatabase.isOpen()) {
			isDBOpen = true;
		}
		return isDBOpen;
	}

	/**
	 * Returns 1 when a row was added, 0 when the packet id already exists or the insert threw, and
	 * -1 when insert reports failure with -1. The packet id acts as the uniqueness key: a second
	 * message with the same id is logged and skipped.
	 */
	public int insertEntry(ChatMessagesModel chatModel) {

		int returnCode = 0;

		// This lookup sits outside the try block, so an exception here reaches the caller instead
		// of becoming a return code.
		Cursor c = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns, GSVocoDB.CHAT_MESSAGE_PACKETID + "=?",
				new String[] { chatModel.getMsgPacketId() }, null, null, null);
		Log.d(TAG, "Number of records: " + c.getCount());
		if (c.getCount() > 0) {
			c.close();
			Log.d(TAG, "duplicate");
		} else {
			c.close();
			ContentValues values = new ContentValues();
			values.put(GSVocoDB.CHAT_MESSAGE_NUMBER, chatModel.getMsgNum());
			values.put(GSVocoDB.CHAT_MESSAGE_ISGROUP, chatModel.getIsGroup());
			values.put(GSVocoDB.CHAT_MESSAGE_ID, chatModel.getChatMessageId());
			values.put(GSVocoDB.CHAT_MESSAGE_FROM, chatModel.getChatMessageFrom());
			values.put(GSVocoDB.CHAT_MESSAGE_TO, chatModel.getChatMessageTo());
			values.put(GSVocoDB.CHAT_MESSAGE, chatModel.getChatMessageText());
			values.put(GSVocoDB.CHAT_MESSAGE_TIMESTAMP,chatModel.getChatMessageTimeStamp());
			values.put(GSVocoDB.CHAT_MESSAGE_PACKETID,chatModel.getMsgPacketId());
			values.put(GSVocoDB.CHAT_MESSAGE_FROM_NUMBER,chatModel.getMsgFromNumber());
			values.put(GSVocoDB.CHAT_MESSAGE_TO_NUMBER,chatModel.getMsgToNumber());
			values.put(GSVocoDB.CHAT_MESSAGE_DELIVERED,chatModel.getIsMsgDelivered());
			values.put(GSVocoDB.CHAT_MESSAGE_GROUPOWNER,chatModel.getGroupOwner());
			values.put(GSVocoDB.CHAT_MESSAGE_GROUPNAME,chatModel.getGroupName());
			values.put(GSVocoDB.CHAT_MESSAGE_ISGROUPEXIT,chatModel.getIsGroupExit());
			values.put(GSVocoDB.CHAT_MESSAGE_ISFILE,chatModel.getIsFile());
			try {
				long insertId = mSqLiteDatabase.insert(GSVocoDB.CHAT_TABLE_NAME, null, values);
				if (insertId == -1) {
					Log.i(TAG, "%%%% Error inserting entry");
					returnCode = -1;
				} else {
					returnCode = 1;
					Log.d(TAG, "success");
				}
			} catch (Exception e) {
				Log.e(TAG,"CHAT OBJECT : " + chatModel);
				Log.e(TAG,"EXCEPTION INSERTING RECORD..!! " + e.getMessage());
			}
		}
		return returnCode;
	}
	
	/**
	 * Returns every row of one conversation (message id), oldest first, as full models; with no
	 * match the list is empty.
	 */
	public ArrayList<ChatMessagesModel> retrieveAllMessagesForMsgID(String msgID ) {
		ArrayList<ChatMessagesModel> contactList = new ArrayList<ChatMessagesModel>();


		try {
			Cursor resultset = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
					GSVocoDB.CHAT_MESSAGE_ID + " =?",
					new String[] { msgID}, null, null, "timeStamp ASC");

			Log.d(TAG, "Number of records: " + resultset.getCount());
			ChatMessagesModel msgsDataModel = null;
			if (!resultset.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				resultset.close();
			} else {
				do {
					Log.d(TAG, resultset.getColumnName(0) + ": " + resultset.getString(0) + "  "
							+ resultset.getColumnName(1) + ": " + resultset.getString(1));

					// Constructor arguments follow the mAllColumns positions: int reads at 0, 1,
					// 10 and 13, string reads elsewhere.
					msgsDataModel = new ChatMessagesModel(resultset.getInt(0),
							resultset.getInt(1), resultset.getString(2),
							resultset.getString(3), resultset.getString(4),
							resultset.getString(5),resultset.getString(6),
							resultset.getString(7) ,
							resultset.getString(8),resultset.getString(9),
					        resultset.getInt(10),resultset.getString(11),
					        resultset.getString(12),resultset.getInt(13),resultset.getString(14));
					contactList.add(msgsDataModel);
				} while (resultset.moveToNext());
				resultset.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactList;

	}
	
	/**
	 * Collects only the packet id (index 7) of each row of a conversation, newest first, because
	 * the sort is on timestamp descending.
	 */
	public ArrayList<String> retriveListOfPacketIdsForMsdID(String msgID){
		ArrayList<String> packetIdList = new ArrayList<String>();
		try {
			Cursor resultset = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
					GSVocoDB.CHAT_MESSAGE_ID + " =?",
					new String[] { msgID}, null, null, "timeStamp DESC");

			Log.d(TAG, "Number of records: " + resultset.getCount());
			if (!resultset.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				resultset.close();
			} else {
				do {
					Log.d(TAG, resultset.getColumnName(0) + ": " + resultset.getString(0) + "  "
							+ resultset.getColumnName(1) + ": " + resultset.getString(1));
					packetIdList.add(resultset.getString(7));
					
				} while (resultset.moveToNext());
				resultset.close();
				// keep only the 25 newest packet ids
				if(packetIdList.size()>25){
					// With 40 matching rows, subList(25, 40).clear() drops positions 25 to 39 of
					// the list itself, leaving positions 0 to 24.
					packetIdList.subList(25, packetIdList.size()).clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packetIdList;
	}

	/**
	 * Returns nothing unless User.isUserSet() holds. A row matches when sentBy equals the from
	 * column or destination equals the to column. Grouping by message id then reduces the matches
	 * to one row per conversation.
	 */
	public ArrayList<ChatMessagesModel> retriveContactEntry(String sentBy, String destination) {
		ArrayList<ChatMessagesModel> contactList = new ArrayList<ChatMessagesModel>();
		try {
			if (User.isUserSet()) {
				// One row per conversation (messageId), with every column that the model is
				// built from.
				Cursor resultset = mSqLiteDatabase.query(true, GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
						GSVocoDB.CHAT_MESSAGE_FROM + " =?" + " OR " + GSVocoDB.CHAT_MESSAGE_TO + " =?",
						new String[] { String.valueOf(sentBy), String.valueOf(destination) },
						GSVocoDB.CHAT_MESSAGE_ID, null, null, null);

				Log.d(TAG, "Number of records retriveContactEntry: " + resultset.getCount());
				ChatMessagesModel msgsDataModel = null;
				if (!resultset.moveToFirst()) {
					Log.d(TAG, "Error fetching entries");
					resultset.close();
				} else {
					do {

						// Looks the message id column up by name; the model below still reads by
						// position.
						Log.d(TAG, resultset.getString(resultset.getColumnIndex(GSVocoDB.CHAT_MESSAGE_ID)));

						msgsDataModel = new ChatMessagesModel(resultset.getInt(0),
								resultset.getInt(1), resultset.getString(2),
								resultset.getString(3), resultset.getString(4),
								resultset.getString(5),resultset.getString(6),
								resultset.getString(7),resultset.getString(8),
								resultset.getString(9),resultset.getInt(10),
								resultset.getString(11),resultset.getString(12),resultset.getInt(13),resultset.getString(14));
						contactList.add(msgsDataModel);
					} while (resultset.moveToNext());
					resultset.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactList;
	}

	/**
	 * Returns one model per distinct value of the named column, grouped over the whole table. Only
	 * the from column, the to column and "msgId" are recognised. Any other name leaves the cursor
	 * null, the call on it throws, the catch prints it, and the list comes back empty.
	 */
	public ArrayList<ChatMessagesModel> retriveDistinctEntriesForTableColoumn(String columnName) {
		ArrayList<ChatMessagesModel> contactList = new ArrayList<ChatMessagesModel>();
		try {
			if (User.isUserSet()) {
				Cursor resultset = null;
				if (columnName.equals(GSVocoDB.CHAT_MESSAGE_FROM)) {
					resultset = mSqLiteDatabase.query(true, GSVocoDB.CHAT_TABLE_NAME, mAllColumns, null, null,
							GSVocoDB.CHAT_MESSAGE_FROM, null, null, null, null);
				} else if (columnName.equals(GSVocoDB.CHAT_MESSAGE_TO)) {
					resultset = mSqLiteDatabase.query(true, GSVocoDB.CHAT_TABLE_NAME, mAllColumns, null, null,
							GSVocoDB.CHAT_MESSAGE_TO, null, null, null, null);
				} else if (columnName.equals("msgId")) {
					resultset = mSqLiteDatabase.query(true, GSVocoDB.CHAT_TABLE_NAME, mAllColumns, null, null,
							GSVocoDB.CHAT_MESSAGE_ID, null, null, null, null);
				}
				Log.d(TAG, "Number of records: " + resultset.getCount());
				ChatMessagesModel msgsDataModel = null;
				if (!resultset.moveToFirst()) {
					Log.d(TAG, "Error fetching entries");
					resultset.close();
				} else {
					do {
						msgsDataModel = new ChatMessagesModel(resultset.getInt(0),
								resultset.getInt(1), resultset.getString(2),
								resultset.getString(3), resultset.getString(4),
								resultset.getString(5),resultset.getString(6),
								resultset.getString(7),resultset.getString(8),
								resultset.getString(9),resultset.getInt(10),
								resultset.getString(11),resultset.getString(12),resultset.getInt(13),resultset.getString(14));
						contactList.add(msgsDataModel);
					} while (resultset.moveToNext());
					resultset.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactList;
	}

	/**
	 * Rewrites only the text and recipient of the rows whose packet id matches; every other column
	 * keeps its stored value.
	 */
	public void updateEntry(ChatMessagesModel chatModel) {
		try {
			ContentValues values = new ContentValues();
			values.put(GSVocoDB.CHAT_MESSAGE, chatModel.getChatMessageText());
			values.put(GSVocoDB.CHAT_MESSAGE_TO, chatModel.getChatMessageTo());
			long insertId = mSqLiteDatabase.update(GSVocoDB.CHAT_TABLE_NAME, values, GSVocoDB.CHAT_MESSAGE_PACKETID + "=?",
					new String[] { chatModel.getMsgPacketId() });
			// update returns the number of rows changed, so a value below 1 means no row had this
			// packet id.
			if (insertId < 1) {
				Log.i(TAG, "Error inserting entry");
			} else {
				Log.d(TAG, "updateEntry success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the delivered column for one packet id, unless the earliest matching row already
	 * holds the delivered-to-destination status. A delivered message therefore keeps that status,
	 * whatever is passed in.
	 */
	public void updateDeliveryStatusForMsgPacketId(String packetId , String deliveryStatus){
		try {
			Cursor resultset = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
					GSVocoDB.CHAT_MESSAGE_PACKETID + " =?",
					new String[] { packetId}, null, null, "timeStamp ASC");

			Log.d(TAG, "Number of records: " + resultset.getCount());
			if (!resultset.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				resultset.close();
			} else {
				// Index 10 is the delivered column; the constant is a string, so it is parsed to
				// compare it with the stored int.
				if (resultset.getInt(10) != Integer.parseInt(Constants.MESSAGE_DELIVERED_TO_DESTINATION)) {
					ContentValues values = new ContentValues();
					values.put(GSVocoDB.CHAT_MESSAGE_DELIVERED, deliveryStatus);
					// The update covers every row with this packet id, although only the first row
					// was checked.
					long insertId = mSqLiteDatabase.update(GSVocoDB.CHAT_TABLE_NAME, values,
							GSVocoDB.CHAT_MESSAGE_PACKETID + "=?", new String[] { packetId });
					if (insertId == -1) {
						Log.i(TAG, "Error inserting entry");
						return;
					}
					Log.d(TAG, "updateEntry success");
				}
				resultset.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the timestamp of the row with the given packet id as a cutoff. Each row stamped at or
	 * before it, in any conversation, that is not yet delivered to its destination is marked
	 * MESSAGE_SENDING_FAILED.
	 */
	public void updateDeliveryStatusForUndeliveredPacketId(String packetId){
		try {
			Cursor resultset = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
					GSVocoDB.CHAT_MESSAGE_PACKETID + " =?",
					new String[] { packetId}, null, null, null);

			if (!resultset.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				resultset.close();
			} else {
				Log.d(TAG, "########## ------- Msg : "+resultset.getString(5)+" Packet : "+resultset.getString(7));
				Log.d(TAG, "####### Number of records: " + resultset.getCount() +" PacketId : "+resultset.getString(6));
				// mark every earlier, not yet delivered message as undelivered
				Cursor resultsetforundeliveredMSg = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
						GSVocoDB.CHAT_MESSAGE_TIMESTAMP + " <=?",
						new String[] { resultset.getString(6)}, null, null, "timeStamp DESC");
				
				Log.e(TAG, "#### Number of records: " + resultsetforundeliveredMSg.getCount());
				if (!resultsetforundeliveredMSg.moveToFirst()) {
					Log.d(TAG, "Error fetching entries");
					resultsetforundeliveredMSg.close();
				} else {
					do {
						Log.e(TAG, "########## ********** Msg : "+resultsetforundeliveredMSg.getString(5)+" Packet : "+resultsetforundeliveredMSg.getString(7));
						// Rows already at the delivered-to-destination status are skipped, so only
						// pending or failed rows change.
						if(resultsetforundeliveredMSg.getInt(10)!=Integer.parseInt(Constants.MESSAGE_DELIVERED_TO_DESTINATION)){
							ContentValues values = new ContentValues();
							values.put(GSVocoDB.CHAT_MESSAGE_DELIVERED, Constants.MESSAGE_SENDING_FAILED);
							long insertId = mSqLiteDatabase.update(GSVocoDB.CHAT_TABLE_NAME, values,
									GSVocoDB.CHAT_MESSAGE_PACKETID + "=?", new String[] { resultsetforundeliveredMSg.getString(7)});
							if (insertId == -1) {
								Log.i(TAG, "Error inserting entry");
								return;
							} 
						}
					} while(resultsetforundeliveredMSg.moveToNext());
						
					Log.d(TAG, "updateEntry success");
					resultset.close();
					resultsetforundeliveredMSg.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public ArrayList<ChatMessagesModel> retriveMessageEntryForUnSendMessages() {
		ArrayList<ChatMessagesModel> unSendMsgsList = new ArrayList<ChatMessagesModel>();
		try {
			// Selects rows whose delivered column holds 3 or 4. SELECT * returns columns in the
			// table's declared order, and the positional reads below follow mAllColumns, so the
			// two orders must agree.
			String query = "SELECT * FROM " + GSVocoDB.CHAT_TABLE_NAME
					+ " WHERE " + GSVocoDB.CHAT_MESSAGE_DELIVERED + " =4 OR " + GSVocoDB.CHAT_MESSAGE_DELIVERED + " =3";
			Cursor resultset = mSqLiteDatabase.rawQuery(query, null);

			Log.d(TAG, "Number of records retriveMessageEntryForUnSendMessages: " + resultset.getCount());
			ChatMessagesModel msgsDataModel = null;
			if (!resultset.moveToFirst()) {
				Log.d(TAG, "Error fetching entries");
				resultset.close();
			} else {
				do {

					Log.d(TAG, resultset.getString(resultset.getColumnIndex(GSVocoDB.CHAT_MESSAGE_ID)));

					msgsDataModel = new ChatMessagesModel(resultset.getInt(0),
							resultset.getInt(1), resultset.getString(2),
							resultset.getString(3), resultset.getString(4),
							resultset.getString(5),resultset.getString(6),
							resultset.getString(7),resultset.getString(8),
							resultset.getString(9),resultset.getInt(10),resultset.getString(11),
							resultset.getString(12),resultset.getInt(13),resultset.getString(14));
					unSendMsgsList.add(msgsDataModel);
				} while (resultset.moveToNext());
				resultset.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return unSendMsgsList;
	}
	
	/**
	 * Returns true when at least one row has this packet id; an empty table, no match or an
	 * exception all give false.
	 */
	public boolean checkIfPacketIdPresent(String packetId) {
		boolean returnValue = false;
		try {
			Cursor resultset = mSqLiteDatabase.query(GSVocoDB.CHAT_TABLE_NAME, mAllColumns,
					GSVocoDB.CHAT_MESSAGE_PACKETID + " = ?",
					new String[] { packetId }, null, null, null);

			Log.d(TAG, "Packet of records: " + resultset.getCount());
			if (resultset.getCount() == 0)
				returnValue = false;
			else
				returnValue = true;
			resultset.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Removes every row of the conversation with this message id. Failures are ignored without
	 * logging, so the caller cannot tell whether anything was deleted.
	 */
	public void deleteEntryInTableForMsgId(String msgID) {
		try {
			mSqLiteDatabase.delete(GSVocoDB.CHAT_TABLE_NAME, GSVocoDB.CHAT_MESSAGE_ID + "=?",
					new String[] { msgID });
		 
		} catch (Exception e) {
		}
	}
	

}
