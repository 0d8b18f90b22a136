/*
 * Stores and reads rows of a recent-message table through an SQLite handle obtained from GSVocoDB.
 * open() must run before any other call, because every query and update uses the handle it
 * assigns, and close() releases both the helper and that handle. Rows are keyed by the message id
 * column: insertEntry skips an id already present, the update methods rewrite columns of the row
 * with that id, and deleteEntryInTableForMsgId removes it. Read methods copy the thirteen columns
 * of mAllColumns, by position, into RecentChatMessageModel objects. Most methods catch and print
 * exceptions, returning an empty or default result instead of failing.
 */
package com.zenrovia.AtKlique.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;
import com.zenrovia.AtKlique.model.User;

import java.util.ArrayList;

public class RecentMessageDataSource {

    private final String TAG = getClass().getSimpleName();

    /**
     * Assigned only by open(); until then it is null, so other methods hit a NullPointerException,
     * which most of them catch and print.
     */
    private SQLiteDatabase mSqLiteDatabase;
    private GSVocoDB mRecentMessageDB;
    /**
     * The order here is a contract with every read method, which fetch by index 0 to 12: indices
     * 7, 8 and 11 (is-seen, is-group, group-exit) are read as ints and the rest as strings.
     * Inserting or reordering an entry shifts every positional getString and getInt call below.
     */
    private String[] mAllColumns = {GSVocoDB.RECENT_MESSAGE_SUBJECT_NAME, GSVocoDB.RECENT_MESSAGE_MESSAGE_ID, GSVocoDB.RECENT_MESSAGE_MESSAGE_TEXT,
            GSVocoDB.RECENT_MESSAGE_MESSAGE_FROM_DESTINATION_SIP, GSVocoDB.RECENT_MESSAGE_TIMESTAMP, GSVocoDB.RECENT_MESSAGE_MEMBERS_NAME,
            GSVocoDB.RECENT_MESSAGE_MEMBERS_DESTINATION_MOBILE, GSVocoDB.RECENT_MESSAGE_IS_SEEN,
            GSVocoDB.RECENT_MESSAGE_ISGROUP, GSVocoDB.RECENT_MESSAGE_GROUPOWNER,
            GSVocoDB.RECENT_MESSAGE_GROUPNAME, GSVocoDB.RECENT_MESSAGE_ISGROUPEXIT, GSVocoDB.RECENT_MESSAGE_ISFILE};

    /**
     * Only builds the helper; no database is opened until open() is called.
     */
    public RecentMessageDataSource(Context context) {
        mRecentMessageDB = new GSVocoDB(context);
    }


    // open
    public void open() throws SQLException {
        try {
            // A failure is printed and swallowed, so the handle keeps its previous value (null on
            // a first call) and the declared SQLException never leaves this method.
            mSqLiteDatabase = mRecentMessageDB.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // close
    public void close() {
        try {
            // If open() never set the handle, the NullPointerException from closing it is caught
            // and printed after the helper is already closed.
            mRecentMessageDB.close();
            mSqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDBOpen() {
        boolean isDBOpen = false;
        // Not guarded: throws NullPointerException when open() has not assigned a handle.
        if (mSqLiteDatabase.isOpen())
            isDBOpen = true;

        return isDBOpen;
    }


    /**
     * Returns 1 when a row is inserted, 0 when a row with the same message id already exists or
     * insert throws, and -1 when insert reports failure. For example, two calls with message id
     * "m1" return 1 and then 0, because the second call's lookup finds one row.
     */
    public int insertEntry(RecentChatMessageModel recentMessageModel) {

        int returnStatus = 0;

        Log.d(TAG, "insertEntry: " + recentMessageModel.getMessageId());

        String selection = "recent_message_messageId=?";
        String[] whereArgs = {
                recentMessageModel.getMessageId()
        };

        // This lookup is outside any try block, so a closed or null handle makes the exception
        // reach the caller.
        Cursor cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, mAllColumns, selection,
                whereArgs, null, null, null);


        Log.d(TAG, "Number of records: " + cursor.getCount());
        // The duplicate check and the insert are two separate statements, so uniqueness of the
        // message id relies on callers not inserting the same id concurrently.
        if (cursor.getCount() > 0) {
            cursor.close();
            Log.d(TAG, "duplicate");
            returnStatus = 0;

        } else {
            cursor.close();

            ContentValues contentValues = new ContentValues();
            contentValues.put(GSVocoDB.RECENT_MESSAGE_SUBJECT_NAME, recentMessageModel.getMsgSubject());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MESSAGE_ID, recentMessageModel.getMessageId());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MESSAGE_TEXT, recentMessageModel.getMessage());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MESSAGE_FROM_DESTINATION_SIP, recentMessageModel.getSource());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_TIMESTAMP, recentMessageModel.getTimeStamp());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MEMBERS_NAME, recentMessageModel.getMembers());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MEMBERS_DESTINATION_MOBILE, recentMessageModel.getMembersDestinationMobileNo());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_IS_SEEN, recentMessageModel.getMsgIsSeen());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISGROUP, recentMessageModel.getIsGroupConversation());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_GROUPOWNER, recentMessageModel.getGroupOwner());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_GROUPNAME, recentMessageModel.getGroupName());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISGROUPEXIT, recentMessageModel.getIsGroupExit());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISFILE, recentMessageModel.getIsFile());

            try {

                long insertId = mSqLiteDatabase.insert(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, null, contentValues);
                // Set before checking insertId, so only the -1 result replaces the success value.
                returnStatus = 1;

                Log.d(TAG, "InsertId : " + insertId);
                if (insertId == -1) {
                    Log.i(TAG, "Error inserting entry");
                    returnStatus = -1;
                    cursor.close();
                } else {
                    Log.d(TAG, "insertEntry success");
                }

            } catch (Exception e1) {
                Log.e(TAG, "The record probably exists!");
                returnStatus = 0;
                cursor.close();
            }
            cursor.close();
        }
        return returnStatus;
    }

    /**
     * Returns every row whose message id equals msgId. The list is empty when User.isUserSet() is
     * false, when nothing matches, or when the query throws.
     */
    public ArrayList<RecentChatMessageModel> retrieveAllMessagesForMsgID(String msgId) {

        ArrayList<RecentChatMessageModel> msgList = new ArrayList<RecentChatMessageModel>();
        Cursor cursor = null;

        try {
                if (User.isUserSet()) {

                    String selection = "recent_message_messageId =?";
                    String[] whereArgs = { msgId };

                    cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME,
                            mAllColumns, selection, whereArgs, null, null, null);

                    Log.d(TAG, "Number of records: " + cursor.getCount());
                    if (!cursor.moveToFirst()) {
                        Log.d(TAG, "Error fetching entries");
                        cursor.close();
                    } else {
                        do {
                            // Arguments follow the column order of mAllColumns, so index 4 is the
                            // timestamp and index 12 is the is-file column read as a string.
                            msgList.add(new RecentChatMessageModel(cursor.getString(0), cursor.getString(1),
                                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                    cursor.getString(5), cursor.getString(6), cursor.getInt(7),
                                    cursor.getInt(8), cursor.getString(9), cursor.getString(10),
                                    cursor.getInt(11), cursor.getString(12)));

                        } while (cursor.moveToNext());

                        cursor.close();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgList;
    }

    /**
     * Only the value "msgId" selects a query. Any other name leaves cursor null, the getCount call
     * throws a NullPointerException that is caught, and an empty list is returned. Rows come back
     * ordered by isGroup descending and then by recent_message_timeStamp descending, so within
     * equal isGroup values the largest timestamp comes first.
     */
    public ArrayList<RecentChatMessageModel> retriveDistinctEntriesForTableColoumn(String coloumnName) {

        Cursor cursor = null;

        Log.d(TAG, "retriveDistinctEntriesForTableColoumn : " + coloumnName);

        ArrayList<RecentChatMessageModel> msgList = new ArrayList<RecentChatMessageModel>();

        try {

            if (coloumnName.equals("msgId")) {
                cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME,
                        mAllColumns, null, null, null, null,
                        "isGroup DESC,recent_message_timeStamp DESC");
            }

            Log.d(TAG, "Number of records: " + cursor.getCount());
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Error fetching entries");
                cursor.close();
            } else {
                do {

                    // Index 4 is the timestamp column, so this logs each row's timestamp rather
                    // than a count.
                    Log.d(TAG, "Number of records  $$$$ : " + cursor.getString(4));
                    msgList.add(new RecentChatMessageModel(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getString(9), cursor.getString(10),
                            cursor.getInt(11), cursor.getString(12)));

                } while (cursor.moveToNext());

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return msgList;
    }

    /**
     * Returns a model filled from the matching row. If several rows match, each pass overwrites
     * the same object, so the last row wins. With no match or on an exception, the model from the
     * no-argument constructor is returned unchanged.
     */
    public RecentChatMessageModel retriveEntryForMsgId(String msgId) {
        Log.d(TAG, "RecentChatMessageModel : " + msgId);
        Cursor cursor;

        RecentChatMessageModel recentMesssageObject = new RecentChatMessageModel();

        try {

            String selection = "recent_message_messageId =?";
            String[] whereArgs = {msgId};

            cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, mAllColumns,
                    selection, whereArgs, null, null, null);
            Log.d(TAG, "Number of records: " + cursor.getCount());
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Error fetching entries");
                cursor.close();
            } else {
                do {

                    recentMesssageObject.setMsgSubject(cursor.getString(0));
                    recentMesssageObject.setMessageId(cursor.getString(1));
                    recentMesssageObject.setMessage(cursor.getString(2));
                    recentMesssageObject.setSource(cursor.getString(3));
                    recentMesssageObject.setTimeStamp(cursor.getString(4));
                    recentMesssageObject.setMembers(cursor.getString(5));
                    recentMesssageObject.setMembersDestinationMobileNo(cursor.getString(6));
                    recentMesssageObject.setMsgIsSeen(cursor.getInt(7));
                    recentMesssageObject.setIsGroupConversation(cursor.getInt(8));
                    recentMesssageObject.setGroupOwner(cursor.getString(9));
                    recentMesssageObject.setGroupName(cursor.getString(10));
                    recentMesssageObject.setIsGroupExit(cursor.getInt(11));
                    recentMesssageObject.setIsFile(cursor.getString(12));

                } while (cursor.moveToNext());

                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return recentMesssageObject;
    }

    /**
     * True when the table has at least one row; false when it is empty or the query throws.
     */
    public boolean checkForRecentEntries() {

        boolean flag;
        Cursor cursor = null;

        try {

            cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, mAllColumns,
                    null, null, null, null, null);
            Log.d(TAG, "Number of records: " + cursor.getCount());
            if (cursor.getCount() == 0) {
                flag = false;
            } else {
                flag = true;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * Rewrites the row with the message's id. The subject and message id columns are never
     * changed. Because update returns the number of affected rows, an id with no row changes
     * nothing and still logs success.
     */
    public void updateEntry(RecentChatMessageModel msg) {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MESSAGE_TEXT, msg.getMessage());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_TIMESTAMP, msg.getTimeStamp());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_IS_SEEN, msg.getMsgIsSeen());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISGROUP, msg.getIsGroupConversation());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_GROUPOWNER, msg.getGroupOwner());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_GROUPNAME, msg.getGroupName());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISGROUPEXIT, msg.getIsGroupExit());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_ISFILE, msg.getIsFile());



            // The members name is written only for group conversations (value 1), so a one-to-one
            // row keeps its stored members name while its mobile number and source are replaced.
            if (msg.getIsGroupConversation() == 1) {
                contentValues.put(GSVocoDB.RECENT_MESSAGE_MEMBERS_NAME, msg.getMembers());
            }
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MEMBERS_DESTINATION_MOBILE, msg.getMembersDestinationMobileNo());
            contentValues.put(GSVocoDB.RECENT_MESSAGE_MESSAGE_FROM_DESTINATION_SIP, msg.getSource());

            String selection = "recent_message_messageId=?";
            String[] selectionArgs = {msg.getMessageId()};

            long return_status = mSqLiteDatabase.update(GSVocoDB.RECENT_MESSAGE_TABLE_NAME,
                    contentValues, selection, selectionArgs);
            if (return_status == -1) {
                Log.i(TAG, "Error inserting entry");
            } else {
                Log.d(TAG, "updateEntry success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the members name column with the contact's name wherever that column currently
     * holds the contact's mobile number. For example, a row whose members name is "98765", given a
     * contact with mobile "98765" and name "N", ends up with "N". The count query only decides
     * whether the update, which uses the same condition, runs at all.
     */
    public void updateMemberNameInTable(ContactModel newContactModel) {

        Cursor cursor = null;

        try {



            String selection = "recent_message_members_name =?";
            String[] selectionArgs = {newContactModel.getMob()};

            cursor = mSqLiteDatabase.query(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, mAllColumns,
                    selection, selectionArgs, null, null, null);

            int noOfRows = cursor.getCount();
            if (noOfRows != 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(GSVocoDB.RECENT_MESSAGE_MEMBERS_NAME, newContactModel.getName());

                String whereClause = "recent_message_members_name=?";
                String[] whereArgs = {newContactModel.getMob()};
                long return_status = mSqLiteDatabase.update(GSVocoDB.RECENT_MESSAGE_TABLE_NAME,
                        contentValues, whereClause, whereArgs);
                if (return_status == -1) {
                    Log.i(TAG, "Error inserting entry");
                } else {
                    Log.d(TAG, "Member Coloumn update success");
                }
            }
            // Reached only when no exception occurred; the catch block closes the cursor on the
            // failure path.
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Changes only the is-seen column of the row with this message id; the other fields of msg are
     * ignored.
     */
    public void updateMsIsSeenColoumn(RecentChatMessageModel msg) {

        try {
            Log.d(TAG, "updateEntry Message : " + msg.getMessage());
            ContentValues contentValues = new ContentValues();
            contentValues.put(GSVocoDB.RECENT_MESSAGE_IS_SEEN, msg.getMsgIsSeen());

            String selection = "recent_message_messageId=?";
            String[] selectionArgs = {msg.getMessageId()};
            long return_status = mSqLiteDatabase.update(GSVocoDB.RECENT_MESSAGE_TABLE_NAME,
                    contentValues, selection, selectionArgs);
            if (return_status == -1) {
                Log.i(TAG, "Error inserting entry");
            } else {
                Log.d(TAG, "updateEntry success");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every row with this message id; any exception is swallowed without logging.
     */
    public void deleteEntryInTableForMsgId(String msgID) {

        try {

            String whereClause = "recent_message_messageId=?";
            String[] whereArgs = {msgID};

            mSqLiteDatabase.delete(GSVocoDB.RECENT_MESSAGE_TABLE_NAME, whereClause, whereArgs);

        } catch (Exception e) {

        }

    }

}
