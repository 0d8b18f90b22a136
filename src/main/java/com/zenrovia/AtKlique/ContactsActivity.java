/*
 * Shows the user's contacts in one list that switches between contacts known to the server and
 * contacts read from the device address book, and opens a chat when a registered contact is
 * tapped. Server contacts come from a local table when it has rows and otherwise from a network
 * request whose reply is parsed, stored in that table, merged into the local contacts table and
 * shown. Address-book contacts are read on a background thread the first time that view is chosen,
 * stored, shown, and posted to the server, whose reply marks which of them are registered. The
 * shared lists and the mGetServerContacts flag tie the network callbacks to the progress dialog.
 * Lifecycle methods open and close the three data sources and the XMPP connection around
 * foreground use.
 */
package com.zenrovia.AtKlique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zenrovia.AtKlique.adapters.ContactListAdapter;
import com.zenrovia.AtKlique.connectionhelper.FetchServerContactsHelper;
import com.zenrovia.AtKlique.connectionhelper.SyncContactsHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ContactsDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.dbhelpers.ServerContactDataSource;
import com.zenrovia.AtKlique.helpers.ContactsHelper;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IFetchServerContactsListener;
import com.zenrovia.AtKlique.listeners.ISyncContactsListener;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.ContactsSectionModel;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for list rows, segment buttons, search and menu actions, and both network
 * helpers, so every reply and click lands in a method of this activity.
 */
public class ContactsActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, ISyncContactsListener,
		MenuItem.OnActionExpandListener, View.OnClickListener,
		IFetchServerContactsListener, SearchView.OnQueryTextListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Set in onCreate, onStart and onPause; gates new-message notifications and whether the
	 * background address-book sync goes on to display and post.
	 */
	private boolean isActivityOnForeGround;
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private ListView mContactsListView;
	/**
	 * Replaced by each reload from the contacts table, then filled with 26 letter section rows
	 * before being handed to the adapter.
	 */
	private ArrayList<ContactModel> mListOfValidContacts;
	private ContactListAdapter mContactListAdapter;
	private ContactsDataSource mContactDataSource;
	private RecentMessageDataSource mRecentMessageDataSrc;
	/**
	 * Stays null until syncContactsWithAddressBook builds it, so a null value means the address
	 * book has not yet been read in this activity instance.
	 */
	private String contactsJson;
	/**
	 * Chooses the progress dialog text; it must be set before SHOW_PROGRESS is sent, since the
	 * handler reads it when the message is handled.
	 */
	private boolean mGetServerContacts;
	private ProgressDialog mLoadingDialog;
	/**
	 * True from the start of the background address-book read until its result is displayed.
	 */
	private boolean isInHardSyncProcess;

	private Button mServerContactsButton;
	private Button mLocalContactsButton;
	/**
	 * Either the phonebook or the server display mode, passed to the adapter with every list
	 * update.
	 */
	private String mContactsOnListView;

	private SyncContactsHelper mSyncContactsHelper;
	private FetchServerContactsHelper mFetchServerContactsHelper;

	/**
	 * Loaded in onCreate from shared preferences, where onFetchServerContactsRequestSuccess stores
	 * the raw server reply; here it is only logged.
	 */
	private String serverContactsJson;
	private ServerContactDataSource mServerContactDataSrc;
	private SearchView searchView;
	private static final int NOTIFICATION_ID = 1;


	final int packetReplyTimeout = 500;

	/**
	 * Built in the constructor, which runs on the main thread, so dialog show and dismiss messages
	 * are handled on the UI thread even when sent from network callbacks.
	 */
	private Handler mHandler;

	/**
	 * Handles SHOW_PROGRESS and DISMISS_PROGRESS; any other message returns false so the handler
	 * does not consume it.
	 */
	public ContactsActivity() {
		mHandler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.SHOW_PROGRESS:
					try {
						// With mGetServerContacts true the dialog names the server fetch,
						// otherwise the address-book sync.
						if (ismGetServerContacts()) {
							mLoadingDialog = ProgressDialog
									.show(ContactsActivity.this,
											"",
											getString(R.string.action_get_server_contacts));
						} else {
							mLoadingDialog = ProgressDialog
									.show(ContactsActivity.this,
											"",
											getString(R.string.action_sync_contacts));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;

				// Dismisses whichever dialog SHOW_PROGRESS last created.
				case Constants.DISMISS_PROGRESS:
					mLoadingDialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		setTheme(THEME);
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.themeColor)));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		// Marks this screen as the foreground one in the application class, which onPause resets
		// to the background value.
		setActivityOnForeGround(true);
		AtKliqueApplicationClass
				.setmForegroundActivity(Constants.CONTACTS_ACTIVITY);

		// The first progress dialog shown for a local sync uses the sync text because this starts
		// false.
		setmGetServerContacts(false);
		mContactsOnListView = Constants.PHONEBOOK_CONTACTS_DISPLAYED;

		mServerContactsButton = (Button) findViewById(R.id.serverContactsButton);
		mServerContactsButton.setOnClickListener(this);
		mServerContactsButton.setText("@klique");

		mLocalContactsButton = (Button) findViewById(R.id.localContactsButton);
		mLocalContactsButton.setOnClickListener(this);

		mSyncContactsHelper = new SyncContactsHelper(this);
		mFetchServerContactsHelper = new FetchServerContactsHelper(this);

		mContactDataSource = new ContactsDataSource(this);
		mContactDataSource.open();

		mServerContactDataSrc = new ServerContactDataSource(this);
		mServerContactDataSrc.open();

		mRecentMessageDataSrc = new RecentMessageDataSource(this);

		mContactsListView = (ListView) findViewById(R.id.contactList);
		mContactsListView.setOnItemClickListener(this);

		mListOfValidContacts = new ArrayList<ContactModel>();

		// The adapter starts with an empty list; every later update passes a new list and the
		// current display mode.
		mContactListAdapter = new ContactListAdapter(this,
				mListOfValidContacts, mContactsOnListView);
		mContactListAdapter.set_listClickListener(this);

		mContactsListView.setAdapter(mContactListAdapter);

		// Failures reading the stored server reply are caught so the screen still opens.
		try {
			serverContactsJson = SharedPrefHelpers
					.getValueFromStoredSharedPrefrence(
							this,
							Constants.SHARED_PREF_USER,
							Constants.SHARED_PREF_SERVER_CONTACTS_JSON);
			Log.d(TAG, "ServerList : " + serverContactsJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On Honeycomb and later, forcing the private sHasPermanentMenuKey field to false makes
		// the action bar show its overflow button even on devices with a menu key; any reflection
		// failure is ignored.
		int DEVICE_VERSION = android.os.Build.VERSION.SDK_INT;
		if (DEVICE_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {

			}
		}

	}

	public boolean isActivityOnForeGround() {
		return isActivityOnForeGround;
	}

	public void setActivityOnForeGround(boolean isActivityOnForeGround) {
		this.isActivityOnForeGround = isActivityOnForeGround;
	}

	public boolean ismGetServerContacts() {
		return mGetServerContacts;
	}

	public void setmGetServerContacts(boolean mGetServerContacts) {
		this.mGetServerContacts = mGetServerContacts;
	}

	/**
	 * Reopens data sources closed by onPause, opens the recent-message source that onCreate only
	 * built, and then shows the server-contacts view each time the screen starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (!mContactDataSource.isDBOpen()) {
				mContactDataSource.open();
			}
			if (!mServerContactDataSrc.isDBOpen()) {
				mServerContactDataSrc.open();
			}
			mRecentMessageDataSrc.open();
			// Runs after the data sources are open because it may read the server contacts table.
			serverContactButtonPressed();
			setActivityOnForeGround(true);
			AtKliqueApplicationClass
					.setmForegroundActivity(Constants.CONTACTS_ACTIVITY);
			UIHelper.CancelNotification(getApplicationContext(), NOTIFICATION_ID);
			
			// searchView exists only after onCreateOptionsMenu, so the first onStart skips
			// clearing the query.
			if(searchView != null) {
				searchView.setQuery("", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives local broadcasts
	 * while the activity is resumed.
	 */
	private final BroadcastReceiver mOnNewContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mOnNewContactReceiver:" + intent.getAction());
			if (intent.getAction().equalsIgnoreCase(Constants.NEW_CONTACT_IDENTIFIER)) {
			}
			// A message broadcast without a "Message" string extra is ignored.
			if (intent.getAction().equalsIgnoreCase(Constants.NEW_MESSAGE_IDENTIFIER) && isActivityOnForeGround()) {
				String msg = intent.getExtras().getString("Message");
				if(msg == null) {
					return;
				}
				UIHelper.createNotifications(msg);			
			} 
			// A presence change only asks the adapter to refresh presence, without reloading
			// contacts.
			if (intent.getAction().equalsIgnoreCase(Constants.USER_PRESENCE_CHANGED_IDENTIFIER)) {
				mContactListAdapter.updateListforPresence();
			} 
			
			
		}
	};

	/**
	 * Pairs with onPause: registers the receiver, connects XMPP and reopens any data source that
	 * onPause closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "On Resume");
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.NEW_CONTACT_IDENTIFIER);
			filter.addAction(Constants.NEW_MESSAGE_IDENTIFIER);
			filter.addAction(Constants.USER_PRESENCE_CHANGED_IDENTIFIER);
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mOnNewContactReceiver, filter);
			XMPPManagerClass.connectXMPPConnection();
			// onPause closed the data sources: open them again
			if (!mContactDataSource.isDBOpen()) {
				mContactDataSource.open();
			}
			if (!mRecentMessageDataSrc.isDBOpen()) {
				mRecentMessageDataSrc.open();
			}
			if (!mServerContactDataSrc.isDBOpen()) {
				mServerContactDataSrc.open();
			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		setActivityOnForeGround(false);
		AtKliqueApplicationClass.setmForegroundActivity(Constants.APPLICATION_IS_BACKGROUND);
		try {
			// Each open database is closed here, and onResume opens it again.
			if (mContactDataSource.isDBOpen()) {
				mContactDataSource.close();
			}
			if (mRecentMessageDataSrc.isDBOpen()) {
				mRecentMessageDataSrc.close();
			}
			if (mServerContactDataSrc.isDBOpen()) {
				mServerContactDataSrc.close();
			}
			
			// XMPP is disconnected only when the whole application moved to the background, not
			// when another of its screens covers this one.
			if(UIHelper.isApplicationSentToBackground(this)){
				
				XMPPManagerClass.disconnectXMPPConnection();
				
			}
			
			if (mOnNewContactReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(
						mOnNewContactReceiver);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		setActivityOnForeGround(false);
	}

	/**
	 * Closes any data source still open, for the case where onPause did not close it.
	 */
	@Override
	public void onDestroy() {
		try {
			if (mContactDataSource.isDBOpen()) {
				mContactDataSource.close();
			}
			if (mRecentMessageDataSrc.isDBOpen()) {
				mRecentMessageDataSrc.close();
			}
			if (mServerContactDataSrc.isDBOpen()) {
				mServerContactDataSrc.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		Log.d(TAG, "On DESTROY:");
	}

	public boolean isInHardSyncProcess() {
		return isInHardSyncProcess;
	}

	public void setInHardSyncProcess(boolean isInHardSyncProcess) {
		this.isInHardSyncProcess = isInHardSyncProcess;
	}

	public String genSipId() {
		String sipId = null;
		try {
			sipId = "sip:"
					+ SharedPrefHelpers
							.getValueFromStoredSharedPrefrence(
									getApplicationContext(),
									Constants.SHARED_PREF_FILENAME,
									Constants.SHARED_PREF_USER_SIP_ID)
					+ "@"
					+ SharedPrefHelpers
							.getValueFromStoredSharedPrefrence(
									getApplicationContext(),
									Constants.SHARED_PREF_FILENAME,
									Constants.SHARED_PREF_DOMAIN);
			Log.d("User", sipId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sipId;
	}

	/**
	 * Runs on the background thread started by fetchContacts. It reads the address book, sorts it
	 * by name, replaces the contacts table with it, saves its JSON form as contactsJson and in
	 * preferences, and copies each contact's name into the recent-message table.
	 */
	public void syncContactsWithAddressBook() {
		Log.d(TAG, "syncContactsWithAddressBook : ");

		try {

			ArrayList<ContactModel> arrayListOfContactFromAddressBook = new ArrayList<ContactModel>();
			arrayListOfContactFromAddressBook = ContactsHelper
					.getContacts(this);

			Log.d(TAG, "syncContactsWithAddressBook arrayListOfContactFromAddressBook count: "
					+ arrayListOfContactFromAddressBook.size());

			// Sorting before the insert stores the rows in name order.
			Collections.sort(arrayListOfContactFromAddressBook,
					new CustomComparator());

			mContactDataSource.checkForContacts();
			// Clearing before the bulk insert replaces the table rather than adding duplicates on
			// a second sync.
			mContactDataSource.clearContactsTableData();
			mContactDataSource
					.bulkInsertContactsInDB(arrayListOfContactFromAddressBook);

			// If anything above threw, contactsJson stays null and syncContactsAndDisplay later
			// does nothing.
			contactsJson = ContactsHelper
					.createJsonOfContacts(arrayListOfContactFromAddressBook);
			SharedPrefHelpers.storeValuesInSharedPreference(this,
					Constants.SHARED_PREF_USER, Constants.SHARED_PREF_CONTACTS_JSON,contactsJson, null);

			for (ContactModel contact : arrayListOfContactFromAddressBook) {
				mRecentMessageDataSrc.updateMemberNameInTable(contact);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the stored address-book contacts, then posts their JSON with the user's stored mobile
	 * number; the reply comes back through onSyncContactsSuccess or onSyncContactsError, which
	 * dismiss the progress dialog.
	 */
	public void syncContactsAndDisplay() {

		Log.d("TAG", "syncContactsAndDisplay : ");

		try {

			if (contactsJson != null) {

				displayContacts();

				// Without a network the local list stays shown and only the dialog is dismissed.
				if (!NetworkHelper.isNetworkConnceted(getApplicationContext())) {
					Log.d("TAG", "NETOWRK NOT AVALIABLE : ");
					mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
				} else {

					mSyncContactsHelper
							.postSyncContacts(
									contactsJson,
									SharedPrefHelpers
											.getValueFromStoredSharedPrefrence(
													this,
													Constants.SHARED_PREF_FILENAME,
													Constants.SHARED_PREF_MOBILE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates the menu, hooks the search view to this activity's query and expand listeners, and
	 * styles its text field white.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.registration, menu);

		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);
		searchItem.collapseActionView();

		AutoCompleteTextView searchPlate = (AutoCompleteTextView) searchView
				.findViewById(R.id.abs__search_src_text);
		searchPlate.setTextColor(Color.WHITE);

		try {
			// Setting mCursorDrawableRes to 0 makes the cursor draw in the text colour, here
			// white.
			Field mCursorDrawableRes = TextView.class
					.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchPlate, 0);
		} catch (Exception e) {
		} // reflection on a hidden TextView field may fail; ignore

		searchItem.setOnActionExpandListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the search query each time the menu is prepared, so a reopened menu starts with no
	 * filter text.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("", false);
      return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_editProfile:
			Intent intent1 = new Intent(this, ProfileSettingActivity.class);
			startActivity(intent1);
			return true;
		// The sync action fetches server contacts, not the address book.
		case R.id.menu_sync:
			try {
				requestToFetchContactsFromServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads the address book off the UI thread and, back on the UI thread, displays and posts it.
	 */
	private void fetchContacts() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				setInHardSyncProcess(true);
				syncContactsWithAddressBook();
				return "";
			}

			// When the activity has left the foreground by the time the read finishes, neither the
			// display nor the server post runs and isInHardSyncProcess stays true.
			protected void onPostExecute(String msg) {
				if (isActivityOnForeGround) {
					syncContactsAndDisplay();
					setInHardSyncProcess(false);
				}

			}
		}.execute(null, null, null);
	}

	/**
	 * Sets the flag before sending SHOW_PROGRESS so the dialog shows the server-fetch text; sends
	 * the stored domain emails and user SIP id, and the reply arrives in
	 * onFetchServerContactsRequestSuccess or onFetchServerContactsRequestError.
	 */
	public void requestToFetchContactsFromServer() {
		try {
			setmGetServerContacts(true);
			mHandler.sendEmptyMessage(Constants.SHOW_PROGRESS);

			mFetchServerContactsHelper
					.getServerRegisteredContacts(
							SharedPrefHelpers
									.getValueFromStoredSharedPrefrence(
											this,
											Constants.SHARED_PREF_FILENAME,
											Constants.SHARED_PREF_DOMAIN_EMAILS),
							SharedPrefHelpers
									.getValueFromStoredSharedPrefrence(
											getApplicationContext(),
											Constants.SHARED_PREF_FILENAME,
											Constants.SHARED_PREF_USER_SIP_ID));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position indexes the adapter's own list, which includes section rows, so it is looked up
	 * there rather than in mListOfValidContacts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final ContactModel contactObj = mContactListAdapter
				.getMlistOfContactsArray().get(position);

		// Section header rows and the row holding the user's own stored mobile number do nothing
		// when tapped.
		if (contactObj instanceof ContactsSectionModel
				|| contactObj
						.getMob()
						.equals(SharedPrefHelpers
								.getValueFromStoredSharedPrefrence(
										this,
										Constants.SHARED_PREF_FILENAME,
										Constants.SHARED_PREF_MOBILE))) {

		} else {
			Log.d(TAG,
					"onItemClick REGISTER STATUS : "
							+ contactObj.getIsRegister() + " : "
							+ contactObj.getMob());

			if (!contactObj
					.getMob()
					.equals(SharedPrefHelpers
							.getValueFromStoredSharedPrefrence(this,
									Constants.SHARED_PREF_FILENAME,
									Constants.SHARED_PREF_MOBILE))
					&& !(contactObj instanceof ContactsSectionModel)) {
				// A registration status of "MOBILE", in any case, means the contact is not a
				// registered user, so a toast is shown instead of the chat.
				if (contactObj.getIsRegister().equalsIgnoreCase("MOBILE")) {
					Log.d(TAG,
							"onItemClick REGISTER STATUS : "
									+ contactObj.getIsRegister() + " : "
									+ contactObj.getMob());
					Toast.makeText(this, Constants.NOT_A_ATKLIQUE_USER, Toast.LENGTH_SHORT).show();
	            }  
				else {
					takeToChatScreen(contactObj);
				}
			}
		}

	}

	/**
	 * Reads the "contacts" array of a server reply into models with presence "0". When the JSON is
	 * malformed, the contacts parsed before the error are returned; a reply with no "contacts"
	 * array gives an empty list.
	 */
	public ArrayList<ContactModel> parseContactJson(String json) {

		ArrayList<ContactModel> contactModelList = new ArrayList<ContactModel>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray contactsArrayList = jsonObject.getJSONArray("contacts");

			for (int i = 0; i < contactsArrayList.length(); i++) {
				JSONObject contact = contactsArrayList.getJSONObject(i);
				ContactModel contactObj = new ContactModel();

				contactObj.setUserPresenceStatus("0");
				
				if (contact.has(Constants.CONTACT_NAME)) {
					contactObj.setName(contact.getString(Constants.CONTACT_NAME));
				}
				
				// Keys are read in order, so "firstName" overrides the name key and "phonenumber"
				// overrides "contactNumber", e.g. contactNumber "111" with phonenumber "222"
				// leaves mob "222".
				if (contact.has("firstName")) {
					contactObj.setName(contact.getString("firstName"));
				}
				
				if (contact.has("email")) {
					contactObj.setUserEmail(contact.getString("email"));
				}
				
				if (contact.has("lastName")) {
					contactObj.setLastName(contact.getString("lastName"));
				}
				
				if (contact.has("contactNumber")) {
					contactObj.setMob(contact.getString("contactNumber"));
				}
				
				if (contact.has(Constants.CONTACT_SIP_ID)) {
					contactObj.setSipId(contact.getString(Constants.CONTACT_SIP_ID));
				}
				
				if (contact.has("IsRegisteredUser")) {
					contactObj.setIsRegister(contact.getString("IsRegisteredUser"));
				}
				
				if (contact.has("phonenumber")) {
					contactObj.setMob(contact.getString("phonenumber"));
				}
				
				if (contact.has("domainName")) {
					contactObj.setRegisteredWithDomainName(contact.getString("domainName"));
				}

				contactModelList.add(contactObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contactModelList;
	}

	/**
	 * Does nothing until contactsJson is set; otherwise reloads the contacts table, adds section
	 * rows and hands the result to the adapter.
	 */
	public void displayContacts() {

		try {

			if (contactsJson != null) {

				mListOfValidContacts.clear();

				mListOfValidContacts = mContactDataSource.retrieveAll();

				Log.d("TAG", "CONTACTS LOIST COUNT   : " + mListOfValidContacts.size());
				// Headers are added after the reload because retrieveAll returns a new list
				// without them.
				getArrayListWithSectionHeaders();

				if (mListOfValidContacts.size() != 0) {
					mContactListAdapter.updateContactsList(mListOfValidContacts,
						mContactsOnListView);
				}	

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the given list in place by name and shows it; an empty list leaves the adapter showing
	 * its previous content.
	 */
	public void displayServerContacts(ArrayList<ContactModel> serverContactsArrayList) {

		if(serverContactsArrayList.size() != 0){

			try {
				Collections.sort(serverContactsArrayList, new CustomComparator());
							
				if(serverContactsArrayList.size() != 0){
				
					mContactListAdapter.updateContactsList(serverContactsArrayList,
						mContactsOnListView);
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Called by the sync helper on failure; dismisses the dialog opened for the address-book sync.
	 */
	@Override
	public void onSyncContactsError(String errorMsg) {
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
		Toast.makeText(this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null reply only dismisses the dialog; otherwise the parsed server data is merged into the
	 * contacts table with updateEntry, and the table is reloaded, given section rows and shown
	 * before the dialog is dismissed.
	 */
	@Override
	public void onSyncContactsSuccess(String response) {
		if (response == null) {
			mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
		} else {
			try {
				ArrayList<ContactModel> responseArrayList;
				
				if (mListOfValidContacts.size() != 0) {
					mListOfValidContacts.clear();
				}

				responseArrayList = parseContactJson(response);
				Log.d("TAG","onSyncContactsSuccess : RESOPNSE : " + response + "SIZE : " + responseArrayList.size());
				
				mContactDataSource.updateEntry(responseArrayList);
				mListOfValidContacts = mContactDataSource.retrieveAll();
				
				getArrayListWithSectionHeaders();	
				
				if(mListOfValidContacts.size() != 0){
			
					mContactListAdapter.updateContactsList(mListOfValidContacts,
						mContactsOnListView);
				}		
				mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends one section row per letter, 26 in all, and sorts the whole list by name
	 * case-insensitively, so each header lands among the contacts by its name; if a header's name
	 * is its letter, "A" sorts before "adam" because a prefix ranks first.
	 */
	public void getArrayListWithSectionHeaders() {

		Log.d("TAG", "getArrayListWithSectionHeaders :");
		try {
			String[] alphabets = {"A", "B", "C", "D", "E", "F", "G", "H",
								  "I", "J", "K", "L", "M", "N", "O", "P", "Q",
				                  "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

			for (String str : alphabets) {

				ContactsSectionModel sectionObject = new ContactsSectionModel(str);
				mListOfValidContacts.add(sectionObject);
			}
			Collections.sort(mListOfValidContacts, new CustomComparator());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Leaving this screen with back also disconnects XMPP before finishing.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("#### : back pressed ContactsActivity");
		XMPPManagerClass.disconnectXMPPConnection();
		finish();
	}

	/**
	 * Orders contacts by getName() ignoring case, e.g. "bob" against "Alice" compares 'b' with 'a'
	 * and returns a positive value, so Alice comes first.
	 */
	public class CustomComparator implements Comparator<ContactModel> {
		@Override
		public int compare(ContactModel contact1, ContactModel contact2) {
			return contact1.getName().compareToIgnoreCase(contact2.getName());
		}
	}

	/**
	 * Returning true marks the submit as handled; filtering already happens on each text change.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d(TAG,"text Submit..");
		return true;
	}

	/**
	 * Filters the adapter on every keystroke.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// an empty text shows the whole list again
		mContactListAdapter.getFilter().filter(newText);
		return true;
	}

	/**
	 * Returning true lets the search action view expand.
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	/**
	 * Collapsing the search view clears the filter so the full list returns.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		mContactListAdapter.getFilter().filter("");
		return true;	
	}
	/**
	 * Receives clicks from both segment buttons and, through set_listClickListener, from views
	 * inside list rows; rows are told apart by a String tag of "addContact" on a Button.
	 */
	@Override
	public void onClick(View v) {
		if (v == mServerContactsButton) {
			serverContactButtonPressed();
		} else if (v == mLocalContactsButton) {
			try {
				mContactsOnListView = Constants.PHONEBOOK_CONTACTS_DISPLAYED;
				mLocalContactsButton.setBackgroundResource(R.drawable.segment_button_left_on);
				mLocalContactsButton.setTextColor(Color.WHITE);
				mServerContactsButton.setBackgroundResource(R.drawable.segment_button_right);
				mServerContactsButton.setTextColor(Color.parseColor("#4EC1B2"));
				// The address book is read and synced the first time this view is shown.
				if (contactsJson == null) {
					mHandler.sendEmptyMessage(Constants.SHOW_PROGRESS);
					fetchContacts();
				}
				displayContacts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else if(v.getTag()!=null && v instanceof Button
				&& ((String)v.getTag()).equalsIgnoreCase("addContact")){
		
		        Toast.makeText(getApplicationContext(), "Add contact clicked!!!!", Toast.LENGTH_LONG).show();
		
		}else{
			Toast.makeText(getApplicationContext(), "Listvew clicked!!!!", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Shows the server view from the server contacts table when it has rows; otherwise it fetches
	 * from the server, or shows a toast when there is no network.
	 */
	public void serverContactButtonPressed(){
		try {
			mContactsOnListView = Constants.SERVER_CONTACTS_DISPLAYED;
			mServerContactsButton.setBackgroundResource(R.drawable.segment_button_right_on);
			mServerContactsButton.setTextColor(Color.WHITE);
			mLocalContactsButton.setBackgroundResource(R.drawable.segment_button_left);
			mLocalContactsButton.setTextColor(Color.parseColor("#4EC1B2"));
			
		    if (mServerContactDataSrc.checkForContacts()) {
		       ArrayList<ContactModel> serverContactList =  mServerContactDataSrc.retrieveAll();
		       displayServerContacts(serverContactList);
		    } else if (!NetworkHelper.isNetworkConnceted(getApplicationContext())) {
		          Toast.makeText(this, Constants.NOT_CONNECTED_TO_NETWORK_ERROR, Toast.LENGTH_SHORT).show();
			    } else {
			          requestToFetchContactsFromServer();
			         }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Resets the flag so the next dialog shows the sync text again, then dismisses the dialog and
	 * reports the error.
	 */
	@Override
	public void onFetchServerContactsRequestError(String errorMsg) {
		setmGetServerContacts(false);
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
		Toast.makeText(this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Replaces the server contacts table with the parsed reply, merges the same list into the
	 * local contacts table, stores the raw reply in preferences for onCreate to read, and shows
	 * the list; a null reply is ignored and leaves the dialog showing.
	 */
	@Override
	public void onFetchServerContactsRequestSuccess(String response) {		
		if (response != null) {
			Log.d(TAG,"SERVER CONTACTS : " + response);
			try {
				ArrayList<ContactModel> responseArrayList;

				responseArrayList = parseContactJson(response);
				Log.d("TAG","onFetchServerContactsRequestSuccess : RESOPNSE : " + response + "SIZE : " + responseArrayList.size());
	
				// Existing rows are cleared so the insert replaces the stored server list instead
				// of adding to it.
				if(mServerContactDataSrc.checkForContacts()) {
					mServerContactDataSrc.clearServerContactsTableData();
				}
				mServerContactDataSrc.bulkInsertContactsInDB(responseArrayList);
				mContactDataSource.updateEntry(responseArrayList);
				setmGetServerContacts(false);
				mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
		
				SharedPrefHelpers
				.storeValuesInSharedPreference(
						getApplicationContext(),
						Constants.SHARED_PREF_USER,
						Constants.SHARED_PREF_SERVER_CONTACTS_JSON,
						response, null);
				
				// The reply is parsed again here, giving displayServerContacts a new list to sort.
				displayServerContacts(parseContactJson(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offers chat or a VOIP call; the item index picks the action, and the call address is the
	 * contact's SIP id followed by "@" and the stored domain.
	 */
	public void showAlertDialouge(final ContactModel contactDetails) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(contactDetails.getName());
		builder.setIcon(R.drawable.ic_logo);
		builder.setItems(new CharSequence[] { "Chat",
				"VOIP Call" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					takeToChatScreen(contactDetails);
					break;
				case 1:
					SplashScreenActivity.makeCall(contactDetails.getSipId()
							+ "@"
							+ SharedPrefHelpers
									.getValueFromStoredSharedPrefrence(
											getApplicationContext(),
											Constants.SHARED_PREF_FILENAME,
											Constants.SHARED_PREF_DOMAIN));
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Same dialog with "Add Contact" in front, so the indices shift: 0 adds the contact, 1 chats,
	 * 2 calls.
	 */
	public void addToPhoneBook(final ContactModel contactDetails) {
		
		try{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(contactDetails.getName());
			builder.setIcon(R.drawable.ic_logo);
			builder.setItems(new CharSequence[] { "Add Contact","Chat",
					"VOIP Call" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						addContactTophoneBook(contactDetails);
						break;
					case 1:
						takeToChatScreen(contactDetails);
						break;
					case 2:
						SplashScreenActivity.makeCall(contactDetails.getSipId()
								+ "@"
								+ SharedPrefHelpers
										.getValueFromStoredSharedPrefrence(
												getApplicationContext(),
												Constants.SHARED_PREF_FILENAME,
												Constants.SHARED_PREF_DOMAIN));
						break;
	
					default:
	
						break;
					}
	
				}
			});
			builder.create().show();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	 /**
	  * Writes the contact into the device address book as one batch, then into the local contacts
	  * table and the recent-message names.
	  */
	 public void addContactTophoneBook(final ContactModel contactDetails) {
		 
		try {
			// The last name is overwritten with "last" before the contact is stored in the local
			// table.
			contactDetails.setLastName("last");

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			// A raw contact with null account type and name is inserted first; each later
			// operation uses back-reference 0 to take the raw contact id this first insert
			// produces.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

			if (contactDetails.getName() != null) {
				// Name and phone rows are only added when those fields are non-null, so a contact
				// without either still gets a bare raw contact.
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								contactDetails.getName())
						.build());
			}

			if (contactDetails.getMob() != null) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								contactDetails.getMob())
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
						.build());
			}

			// A failing batch shows the exception message in a toast, but the local table is still
			// updated and the success toast still shown, because this inner catch lets the method
			// continue.
			try {
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		
			mContactDataSource.insertEntry(contactDetails);
			mContactListAdapter.notifyDataSetChanged();
			mRecentMessageDataSrc.updateMemberNameInTable(contactDetails);
		
			Toast.makeText(getApplicationContext(), "Contact added successfully.", Toast.LENGTH_SHORT).show();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the chat screen for a non-null contact, passing this screen as the source together
	 * with the contact's SIP id, mobile number and name.
	 */
	public void takeToChatScreen(ContactModel contactObj){
		if(contactObj != null){
			try{
				Intent intentToDetailChatScreen = new Intent(this,DetailChatActivity.class);
				intentToDetailChatScreen.putExtra(Constants.FROM_ACTIVITY_CONSTANT,Constants.CONTACTS_ACTIVITY);
				intentToDetailChatScreen.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_SIPID, contactObj.getSipId());
				intentToDetailChatScreen.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_NO, contactObj.getMob());
				intentToDetailChatScreen.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_PERSON, contactObj.getName());
				startActivity(intentToDetailChatScreen);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
