/*
 * Holds the schema of the app's SQLite database as table and column name constants plus CREATE
 * statements, and supplies the SQLiteOpenHelper that creates or migrates the file.
 * ContactsDataSource in this package builds one of these helpers, takes a writable database from
 * it and uses the contacts constants in its queries. Android calls onCreate when the file does not
 * yet exist and onUpgrade when the stored version is below DATABASE_VERSION. Fresh installs get
 * the full CREATE statements, while older files get ALTER TABLE steps that append the same
 * columns.
 */
package com.zenrovia.AtKlique.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 *@category Database helper for all operations related to sql lite tables.
 *
 */
class GSVocoDB extends SQLiteOpenHelper {

	/**
	 * File name given to SQLiteOpenHelper; changing it makes Android open a different, empty
	 * database file, so onCreate would run again and existing rows would not be seen.
	 */
	private static final String GSVOCO_DB = "GSVocoDB.db";
	
	/**
	 * ContactsDataSource addresses columns through these names, except retrieveDistinctAll, which
	 * groups by the literal number, so renaming CONTACTS_COLUMN_NUMBER also needs that query
	 * changed.
	 */
	public static final String CONTACTS_TABLE_NAME = "contacts";
	public static final String CONTACT_ID = "contact_id";
	public static final String CONTACTS_COLUMN_NUMBER = "number";
	public static final String CONTACTS_COLUMN_SIP_ID = "sipid";
	public static final String CONTACTS_COLUMN_NAME = "name";
	public static final String CONTACTS_COLUMN_LAST_NAME = "lname";
	public static final String CONTACTS_COLUMN_ISREGISTER = "isRegister";

	/**
	 * groupOwner, groupName, isGroupExit, isGroup and isFile are the same strings as the
	 * recent-message constants below; each table has its own column of that name.
	 */
	public static final String CHAT_TABLE_NAME = "chat_history";
	public static final String CHAT_MESSAGE_ID = "messageId";
	public static final String CHAT_MESSAGE_FROM = "sendBy";
	public static final String CHAT_MESSAGE_TO = "destination";
	public static final String CHAT_MESSAGE = "message";
	public static final String CHAT_MESSAGE_TIMESTAMP = "timeStamp";
	public static final String CHAT_MESSAGE_PACKETID = "msgPacketId";
	public static final String CHAT_MESSAGE_TO_NUMBER = "toNumber";
	public static final String CHAT_MESSAGE_FROM_NUMBER = "fromNumber";
	public static final String CHAT_MESSAGE_DELIVERED = "isMsgDelivered";
	public static final String CHAT_MESSAGE_NUMBER = "MsgNum";
	public static final String CHAT_MESSAGE_GROUPOWNER = "groupOwner";
	public static final String CHAT_MESSAGE_GROUPNAME = "groupName";
	public static final String CHAT_MESSAGE_ISGROUPEXIT = "isGroupExit";
	public static final String CHAT_MESSAGE_ISGROUP = "isGroup";
	public static final String CHAT_MESSAGE_ISFILE = "isFile";

	public static final String RECENT_MESSAGE_TABLE_NAME = "recent_chat_message";
	public static final String RECENT_MESSAGE_SUBJECT_NAME = "recent_message_subject";
	public static final String RECENT_MESSAGE_MESSAGE_ID = "recent_message_messageId";
	public static final String RECENT_MESSAGE_MESSAGE_TEXT = "recent_messageText";
	public static final String RECENT_MESSAGE_MESSAGE_FROM_DESTINATION_SIP = "recent_message_sendBy";
	public static final String RECENT_MESSAGE_TIMESTAMP = "recent_message_timeStamp";
	public static final String RECENT_MESSAGE_MEMBERS_NAME = "recent_message_members_name";
	public static final String RECENT_MESSAGE_MEMBERS_DESTINATION_MOBILE = "recent_message_members_destMobileNo";
	public static final String RECENT_MESSAGE_IS_SEEN = "recent_message_isSeen";
	public static final String RECENT_MESSAGE_GROUPOWNER = "groupOwner";
	public static final String RECENT_MESSAGE_GROUPNAME = "groupName";
	public static final String RECENT_MESSAGE_ISGROUPEXIT = "isGroupExit";
	public static final String RECENT_MESSAGE_ISGROUP = "isGroup";
	public static final String RECENT_MESSAGE_ISFILE = "isFile";

	/**
	 * SERVER_CONTACT_ID and SERVER_CONTACTS_COLUMN_SIP_ID hold the same strings as CONTACT_ID and
	 * CONTACTS_COLUMN_SIP_ID, but they name columns of a separate table.
	 */
	public static final String SERVER_CONTACTS_TABLE_NAME = "server_contacts";
	public static final String SERVER_CONTACT_ID = "contact_id";
	public static final String SERVER_CONTACTS_COLUMN_NUMBER = "phonenumber";
	public static final String SERVER_CONTACTS_COLUMN_SIP_ID = "sipid";
	public static final String SERVER_CONTACTS_COLUMN_NAME = "name";
	public static final String SERVER_CONTACTS_COLUMN_DOMAIN_NAME = "domainName";
	public static final String SERVER_CONTACTS_COLUMN_EMAIL = "email";
	public static final String SERVER_CONTACTS_COLUMN_USER_PRESENCE = "presenceStatus";
	public static final String SERVER_CONTACTS_COLUMN_ISREGISTER = "IsRegisteredUser";
	public static final String SERVER_CONTACT_LASTSEEN = "last_seen";

	public static final String ACTION_TABLE_NAME = "action";
	public static final String ACTION_COLUMN_ID = "action_id";
	public static final String ACTION_COLUMN_NAME = "action_name";
	
	public static final String MESSAGE_TYPE_TABLE_NAME = "message_type";
	public static final String MESSAGE_TYPE_COLUMN_ID = "message_type_id";
	public static final String MESSAGE_TYPE_COLUMN_NAME = "message_type_name";

	public static final String PERSONAL_CHAT_TABLE_NAME = "personal_chat";
	public static final String PERSONAL_CHAT_COLUMN_ID = "personal_chat_id";	
	public static final String PERSONAL_CHAT_MESSAGE = "personal_chat_message";
	public static final String PERSONAL_CHAT_MESSAGE_TIMESTAMP = "personal_chat_message_timestamp";

	/**
	 * Raising this makes Android call onUpgrade on existing files with the stored and new numbers,
	 * so each increase needs a matching branch there; editing a CREATE statement alone reaches new
	 * installs only.
	 */
	public static final int DATABASE_VERSION = 6;

	/**
	 * Column order is contact_id, number, sipid, name, lname, isRegister. bulkInsertContactsInDB
	 * inserts by position with six placeholders, binding the loop index, number, empty sipid,
	 * name, empty last name and register flag in that order, so adding or reordering columns
	 * breaks it. Every column is not null, so an insert holding null for any of them fails.
	 */
	private static final String CREATE_CONTACTS_TABLE = "create table "
			+ CONTACTS_TABLE_NAME + "(" + CONTACT_ID
			+ " text not null, " + CONTACTS_COLUMN_NUMBER
			+ " varchar not null, " + CONTACTS_COLUMN_SIP_ID
			+ " text not null, " + CONTACTS_COLUMN_NAME
			+ " text not null," + CONTACTS_COLUMN_LAST_NAME
			+ " text not null," + CONTACTS_COLUMN_ISREGISTER
			+ " text not null);";

	/**
	 * groupOwner, groupName, isGroupExit and isFile sit at the end in the same order onUpgrade
	 * appends them, so fresh and upgraded tables share one column order.
	 */
	public static final String CREATE_CHAT_TABLE = "create table "
			+ CHAT_TABLE_NAME + "(" + CHAT_MESSAGE_NUMBER
			+ " integer, " + CHAT_MESSAGE_ISGROUP + " integer, "
			+ CHAT_MESSAGE_ID + " text not null, " + CHAT_MESSAGE_FROM
			+ " text not null, " + CHAT_MESSAGE_TO + " text not null, "
			+ CHAT_MESSAGE + " text not null, " + CHAT_MESSAGE_TIMESTAMP
			+ " text not null, " + CHAT_MESSAGE_PACKETID + " text not null, "
			+ CHAT_MESSAGE_FROM_NUMBER + " text not null, "
			+ CHAT_MESSAGE_TO_NUMBER + " text not null, "
			+ CHAT_MESSAGE_DELIVERED + " integer, "
			+ CHAT_MESSAGE_GROUPOWNER + " text, "
			+ CHAT_MESSAGE_GROUPNAME + " text, "
			+ CHAT_MESSAGE_ISGROUPEXIT + " integer,"+CHAT_MESSAGE_ISFILE+" text );";

	/**
	 * The timestamp column is filled by SQLite with the current UTC time as text when an insert
	 * leaves it out; the closing group and file columns match the order onUpgrade appends them in.
	 */
	public static final String CREATE_RECENT_MESSAGE_TABLE = "create table "
			+ RECENT_MESSAGE_TABLE_NAME + "(" + RECENT_MESSAGE_SUBJECT_NAME
			+ " text not null, " + RECENT_MESSAGE_MESSAGE_ID
			+ " text not null, " + RECENT_MESSAGE_MESSAGE_TEXT
			+ " text not null, " + RECENT_MESSAGE_MESSAGE_FROM_DESTINATION_SIP
			+ " text not null, " + RECENT_MESSAGE_TIMESTAMP
			+ " DATETIME DEFAULT CURRENT_TIMESTAMP, "
			+ RECENT_MESSAGE_MEMBERS_NAME + " text not null, "
			+ RECENT_MESSAGE_MEMBERS_DESTINATION_MOBILE + " text not null, "
			+ RECENT_MESSAGE_IS_SEEN + " integer, " + RECENT_MESSAGE_ISGROUP
			+ " integer, " + RECENT_MESSAGE_GROUPOWNER + " text, "
			+ RECENT_MESSAGE_GROUPNAME + " text, " + RECENT_MESSAGE_ISGROUPEXIT
			+ " integer,"+RECENT_MESSAGE_ISFILE+" text);";

	/**
	 * last_seen is last here, matching where onUpgrade appends it to older files.
	 */
	private static final String CREATE_SERVER_CONTACTS_TABLE = "create table "
			+ SERVER_CONTACTS_TABLE_NAME + "(" + SERVER_CONTACT_ID
			+ " text not null, " + SERVER_CONTACTS_COLUMN_NUMBER
			+ " varchar not null, " + SERVER_CONTACTS_COLUMN_SIP_ID
			+ " varchar not null, " + SERVER_CONTACTS_COLUMN_NAME
			+ " text not null," + SERVER_CONTACTS_COLUMN_DOMAIN_NAME
			+ " text not null," + SERVER_CONTACTS_COLUMN_EMAIL
			+ " varchar not null," + SERVER_CONTACTS_COLUMN_USER_PRESENCE
			+ " varchar not null," + SERVER_CONTACTS_COLUMN_ISREGISTER
			+ " text not null," + SERVER_CONTACT_LASTSEEN
			+ " text not null);";

	/**
	 * action_id is an autoincrement primary key, so SQLite assigns it when an insert leaves it
	 * out.
	 */
	public static final String CREATE_ACTION_TABLE = "create table " + ACTION_TABLE_NAME
			+ "(" + ACTION_COLUMN_ID + " integer primary key autoincrement, "
			+ ACTION_COLUMN_NAME + " text not null);";
	
	public static final String CREATE_MESSAGE_TYPE_TABLE = "create   " + MESSAGE_TYPE_TABLE_NAME
			+ "(" + MESSAGE_TYPE_COLUMN_ID + " integer primary key autoincrement, "
			+ MESSAGE_TYPE_COLUMN_NAME + " text not null);";

	/**
	 * Each personal_chat row refers to an action row through its action_id column.
	 */
	public static final String CREATE_PERSONAL_CHAT_TABLE = "create table " + PERSONAL_CHAT_TABLE_NAME
			+ "(" + PERSONAL_CHAT_COLUMN_ID + " integer primary key autoincrement, "+ACTION_COLUMN_ID
			+ " integer, FOREIGN KEY ("+ACTION_COLUMN_ID+") REFERENCES "+ACTION_TABLE_NAME+"("+ ACTION_COLUMN_ID+"), "+MESSAGE_TYPE_COLUMN_ID
			+ " integer, FOREGIN KEY("+MESSAGE_TYPE_COLUMN_ID+") REFERENCES "+MESSAGE_TYPE_TABLE_NAME+"("+ MESSAGE_TYPE_COLUMN_ID+"), "
			+ PERSONAL_CHAT_MESSAGE + " varchar long not null, "
			+ PERSONAL_CHAT_MESSAGE_TIMESTAMP + " TIMESTAMP);";

	/**
	 * Creates the helper for the application database.
	 * 
	 * @param context
	 *            Context
	 */
	public GSVocoDB(Context context) {
		// The null factory gives the default cursor; nothing is opened or created until
		// getWritableDatabase or getReadableDatabase is called.
		super(context, GSVOCO_DB, null, DATABASE_VERSION);
	}

	/**
	 * OnCreate method for creation of database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(this.getClass().getSimpleName(), "############ Setting up DB!");
		// The four statements run inside the transaction SQLiteOpenHelper opens for onCreate, so a
		// failure in any of them leaves no tables and onCreate runs again on the next open.
		db.execSQL(CREATE_CONTACTS_TABLE);
		db.execSQL(CREATE_CHAT_TABLE);
		db.execSQL(CREATE_RECENT_MESSAGE_TABLE);
		db.execSQL(CREATE_SERVER_CONTACTS_TABLE);
	}

	/**
	 * Database upgrade method. 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Logged for every upgrade, before any branch is chosen.
		Log.e("TAG", "!!!!!!!!!!!!!! Old version : " + oldVersion
				+ " New Version : " + newVersion);

		// Only one branch runs. A file at version 4 takes the first branch, which also adds the
		// isFile columns, so the second branch is needed only for files already at version 5.
		if (oldVersion < 5) {

			// ALTER TABLE ADD COLUMN appends at the end, and these run in the order the CREATE
			// statements list the same columns.
			db.execSQL("ALTER TABLE " + CHAT_TABLE_NAME + " ADD COLUMN "
					+ CHAT_MESSAGE_GROUPOWNER + " text DEFAULT " + "NA");
			db.execSQL("ALTER TABLE " + CHAT_TABLE_NAME + " ADD COLUMN "
					+ CHAT_MESSAGE_GROUPNAME + " text DEFAULT " + "NA");
			db.execSQL("ALTER TABLE " + CHAT_TABLE_NAME + " ADD COLUMN "
					+ CHAT_MESSAGE_ISGROUPEXIT + " integer DEFAULT " + 0);
			db.execSQL("ALTER TABLE " + RECENT_MESSAGE_TABLE_NAME + " ADD COLUMN "
					+ RECENT_MESSAGE_GROUPOWNER + " text DEFAULT " + "NA");
			db.execSQL("ALTER TABLE " + RECENT_MESSAGE_TABLE_NAME + " ADD COLUMN "
					+ RECENT_MESSAGE_GROUPNAME + " text DEFAULT " + "NA");
			db.execSQL("ALTER TABLE " + RECENT_MESSAGE_TABLE_NAME + " ADD COLUMN " +
					RECENT_MESSAGE_ISGROUPEXIT + " integer DEFAULT " + 0);
			// SQLite accepts a new not null column only with a non-null default, which is why this
			// one carries one.
			db.execSQL("ALTER TABLE " + SERVER_CONTACTS_TABLE_NAME + " ADD COLUMN "+ SERVER_CONTACT_LASTSEEN
					+ " text not null DEFAULT " + "NA");
			db.execSQL("ALTER TABLE " + CHAT_TABLE_NAME + " ADD COLUMN "
					+ CHAT_MESSAGE_ISFILE + " text DEFAULT "+"\"0\"");
			db.execSQL("ALTER TABLE " + RECENT_MESSAGE_TABLE_NAME + " ADD COLUMN "
					+ RECENT_MESSAGE_ISFILE + " text DEFAULT "+"\"0\"");
		} else if (oldVersion == 5) {
			// Version 5 files already have the group columns, so only the two isFile columns are
			// appended here.
			db.execSQL("ALTER TABLE " + CHAT_TABLE_NAME + " ADD COLUMN "
					+ CHAT_MESSAGE_ISFILE + " text DEFAULT "+"\"0\"");
			db.execSQL("ALTER TABLE " + RECENT_MESSAGE_TABLE_NAME + " ADD COLUMN "
					+ RECENT_MESSAGE_ISFILE + " text DEFAULT "+"\"0\"");
		}
	}
}
