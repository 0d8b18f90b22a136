/*
 * Shows two contact lists, switched by two segment buttons: contacts registered on the server and
 * contacts from the phone's address book. On each start the server list is shown from the local
 * server-contacts table, and it is requested over the network only when that table is empty; the
 * fetch callbacks store the response in that table and in shared preferences, then display it. The
 * address-book path reads device contacts on a background task, replaces the local contacts table
 * and posts the contacts JSON to a sync helper. The sync response updates the local rows, and the
 * list is rebuilt with A–Z section headers. A handler shows and dismisses one progress dialog, and
 * the three data sources are opened in onStart/onResume and closed in onPause/onDestroy.
 */
package com.zenrovia.AtKlique.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.DetailChatActivity;
import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.SplashScreenActivity;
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
 * Acts as its own listener for list clicks, both segment buttons, the search view, and the two
 * network helpers' result callbacks.
 */
public class ContactsFragment extends Fragment implements
		AdapterView.OnItemClickListener, ISyncContactsListener,
		MenuItem.OnActionExpandListener, View.OnClickListener,
		IFetchServerContactsListener, SearchView.OnQueryTextListener {

	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	/**
	 * Notification id cleared in onStart, so a pending notification under this id goes away when
	 * the contacts screen starts.
	 */
	private static final int NOTIFICATION_ID = 1;
	private final String TAG = this.getClass().getSimpleName();
	private SyncContactsHelper mSyncContactsHelper;
	private FetchServerContactsHelper mFetchServerContactsHelper;

	private ListView mContactsListView;
	private ContactListAdapter mContactListAdapter;

	/**
	 * List handed to the adapter at creation; displayContacts and onSyncContactsSuccess later
	 * replace this reference with a fresh list from the database, so the adapter only sees new
	 * content through updateContactsList.
	 */
	private ArrayList<ContactModel> mListOfValidContacts;
	/**
	 * Stays null until syncContactsWithAddressBook has run in this fragment instance; that null
	 * check decides whether displayContacts and syncContactsAndDisplay do anything, and whether
	 * pressing the local tab starts a sync.
	 */
	private String contactsJson;
	private String serverContactsJson;

	/**
	 * Set by the handler on MSG_SHOW_DIALOG and dismissed on MSG_DISMISS_DIALOG; each show
	 * replaces the reference with a new dialog.
	 */
	private ProgressDialog mLoadingDialog;
	private RecentMessageDataSource mRecentMessageDataSrc;
	private ContactsDataSource mContactDataSource;
	private ServerContactDataSource mServerContactDataSrc;
	private Button mServerContactsButton;
	private Button mLocalContactsButton;
	/**
	 * Either PHONEBOOK_CONTACTS_DISPLAYED or SERVER_CONTACTS_DISPLAYED; passed to the adapter with
	 * every list update so it knows which list it is showing.
	 */
	private String mContactsOnListView;
	/**
	 * True from onCreateView and onStart, false from onPause and onStop; it gates the post-sync
	 * display in fetchContacts and the new-message notifications in the receiver.
	 */
	private boolean isActivityOnForeGround;
	/**
	 * Set true when the background address-book read starts and back to false only after a
	 * foreground display of its results.
	 */
	private boolean isInHardSyncProcess;
	/**
	 * True while a server-contacts request is pending; the handler reads it to choose the progress
	 * dialog's text.
	 */
	private boolean mGetServerContacts;
	private SearchView searchView;

	final int packetReplyTimeout = 500;

	public ContactsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		setActivityOnForeGround(true);
		AtKliqueApplicationClass
				.setmForegroundActivity(Constants.CONTACTS_ACTIVITY);

		setmGetServerContacts(false);
		// Starts in phonebook mode, but onStart calls serverContactButtonPressed, so the server
		// list is what first appears.
		mContactsOnListView = Constants.PHONEBOOK_CONTACTS_DISPLAYED;
		mServerContactsButton = (Button) rootView
				.findViewById(R.id.serverContactsButton);
		mServerContactsButton.setOnClickListener(this);
		mServerContactsButton.setText("@klique");

		mLocalContactsButton = (Button) rootView
				.findViewById(R.id.localContactsButton);
		mLocalContactsButton.setOnClickListener(this);

		// Both helpers report back through this fragment's listener callbacks, which run the
		// display and dialog-dismiss steps.
		mSyncContactsHelper = new SyncContactsHelper(this);
		mFetchServerContactsHelper = new FetchServerContactsHelper(this);

		mContactDataSource = new ContactsDataSource(getActivity());
		mContactDataSource.open();

		mServerContactDataSrc = new ServerContactDataSource(getActivity());
		mServerContactDataSrc.open();

		// Only created here; the recent-message source is first opened in onStart.
		mRecentMessageDataSrc = new RecentMessageDataSource(getActivity());

		mContactsListView = (ListView) rootView
				.findViewById(R.id.contactList);
		mContactsListView.setOnItemClickListener(this);
		mListOfValidContacts = new ArrayList<ContactModel>();

		// The adapter starts with the same empty list object as mListOfValidContacts and with the
		// current display mode.
		mContactListAdapter = new ContactListAdapter(getActivity(),
				mListOfValidContacts, mContactsOnListView);
		// Rows can forward clicks on their own views here; onClick tells them apart by the
		// "addContact" tag.
		mContactListAdapter.set_listClickListener(this);
		mContactsListView.setAdapter(mContactListAdapter);
		try {
			// The stored server contacts JSON is only read and logged here.
			serverContactsJson = SharedPrefHelpers
					.getValueFromStoredSharedPrefrence(getActivity(),
							Constants.SHARED_PREF_USER,
							Constants.SHARED_PREF_SERVER_CONTACTS_JSON);
			Log.d(TAG, "ServerList : " + serverContactsJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pretend there is no hardware menu key so the overflow menu is shown
		int DEVICE_VERSION = android.os.Build.VERSION.SDK_INT;
		// Reflection on a private framework field; any failure is swallowed and the device's
		// default menu-key behaviour stays.
		if (DEVICE_VERSION >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				ViewConfiguration config = ViewConfiguration.get(getActivity());
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
			}

		}

		return rootView;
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

	@Override
	public void onStart() {
		super.onStart();
		try {

			// Guards keep a source that is already open from being opened a second time after
			// onCreateView.
			if (!mContactDataSource.isDBOpen()) {
				mContactDataSource.open();
			}
			if (!mServerContactDataSrc.isDBOpen()) {
				mServerContactDataSrc.open();
			}
			// The recent-message source is opened here without the isDBOpen check the other two
			// use.
			mRecentMessageDataSrc.open();
			// The server tab is selected on every start, whatever tab was active before the
			// fragment stopped.
			serverContactButtonPressed();
			setActivityOnForeGround(true);
			AtKliqueApplicationClass
					.setmForegroundActivity(Constants.CONTACTS_ACTIVITY);

			UIHelper.CancelNotification(getActivity().getApplicationContext(),
					NOTIFICATION_ID);
			// Clears leftover query text without submitting it, when a search view is set.
			if (null != searchView) {
				searchView.setQuery("", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "On Resume");
		try {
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
			// Reconnects XMPP each time the fragment resumes.
			XMPPManagerClass.connectXMPPConnection();

			// The receiver is registered here and unregistered in onPause, so broadcasts arrive
			// only while the fragment is resumed.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.NEW_CONTACT_IDENTIFIER);
			filter.addAction(Constants.NEW_MESSAGE_IDENTIFIER);
			filter.addAction(Constants.USER_PRESENCE_CHANGED_IDENTIFIER);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnNewContactReceiver, filter);

		} catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setActivityOnForeGround(false);
		// Marks the application as backgrounded until onCreateView or onStart sets the contacts
		// marker again.
		AtKliqueApplicationClass.setmForegroundActivity(Constants.APPLICATION_IS_BACKGROUND);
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
			// Called after the data sources are closed, on every pause.
			UIHelper.isApplicationSentToBackground(getActivity());

			if (mOnNewContactReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnNewContactReceiver);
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

	@Override
	public void onDestroy() {
		try {

			// onPause normally closed these already; the isDBOpen guards keep a closed source from
			// being closed again.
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
					+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(
							this.getActivity().getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID)
					+ "@"
					+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(
							this.getActivity().getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN);
			Log.d("User", sipId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sipId;
	}

	/**
	 * Runs on the AsyncTask worker thread from fetchContacts, so it must not touch views; it
	 * replaces the whole local contacts table with the current address book.
	 */
	public void syncContactsWithAddressBook() {
		Log.d(TAG, "syncContactsWithAddressBook : ");
		try {
			ArrayList<ContactModel> arrayListOfContactFromAddressBook = new ArrayList<ContactModel>();
			arrayListOfContactFromAddressBook = ContactsHelper
					.getContacts(this.getActivity());
			Log.d(TAG,
					"syncContactsWithAddressBook arrayListOfContactFromAddressBook count: "
							+ arrayListOfContactFromAddressBook.size());
			// Sorted by name, case-insensitive, before insertion, so the stored rows and the JSON
			// keep that order.
			Collections.sort(arrayListOfContactFromAddressBook, new CustomComparator());
			mContactDataSource.checkForContacts();
			// The table is cleared before the bulk insert, so contacts deleted from the address
			// book do not survive a sync.
			mContactDataSource.clearContactsTableData();
			mContactDataSource
					.bulkInsertContactsInDB(arrayListOfContactFromAddressBook);
			// Setting contactsJson to a non-null value is what later lets displayContacts and
			// syncContactsAndDisplay run.
			contactsJson = ContactsHelper
					.createJsonOfContacts(arrayListOfContactFromAddressBook);

			SharedPrefHelpers.storeValuesInSharedPreference(getActivity(),
					Constants.SHARED_PREF_USER, Constants.SHARED_PREF_CONTACTS_JSON,
					contactsJson, null);

			
			// Each address-book contact updates the member name stored with recent messages.
			for (ContactModel contact : arrayListOfContactFromAddressBook) {
				mRecentMessageDataSrc.updateMemberNameInTable(contact);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the local rows at once, then posts the contacts JSON with the user's mobile number.
	 * Offline, the progress dialog is dismissed here; online, it stays until onSyncContactsSuccess
	 * or onSyncContactsError sends the dismiss message.
	 */
	public void syncContactsAndDisplay() {
		Log.d("TAG", "syncContactsAndDisplay : ");
		try {
			if (contactsJson != null) {
				displayContacts();
				if (!NetworkHelper
						.isNetworkConnceted(getActivity().getApplicationContext())) {
					Log.d("TAG", "NETOWRK NOT AVALIABLE : ");
					mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				} else {
					mSyncContactsHelper.postSyncContacts(contactsJson,
							SharedPrefHelpers
									.getValueFromStoredSharedPrefrence(
											getActivity(),
											Constants.SHARED_PREF_FILENAME,
											Constants.SHARED_PREF_MOBILE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchContacts() {
		// doInBackground runs the address-book read and database writes off the main thread;
		// onPostExecute runs on the main thread, where views and the dialog can be touched.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				setInHardSyncProcess(true);
				syncContactsWithAddressBook();
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				// If the fragment left the foreground before the task finished, display and upload
				// are skipped and isInHardSyncProcess stays true.
				if (isActivityOnForeGround) {
					syncContactsAndDisplay();
					setInHardSyncProcess(false);
				}
			}
		}.execute(null, null, null);

	}

	public void requestToFetchContactsFromServer() {
		try {
			// The flag is set before the show message is sent, so when the handler shows the
			// dialog it uses the server-contacts text.
			setmGetServerContacts(true);
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
			
			// Sends the stored domain emails and the user's SIP id; the result arrives in
			// onFetchServerContactsRequestSuccess or onFetchServerContactsRequestError.
			mFetchServerContactsHelper.getServerRegisteredContacts(
					SharedPrefHelpers.getValueFromStoredSharedPrefrence(
							getActivity(), Constants.SHARED_PREF_FILENAME,
							Constants.SHARED_PREF_DOMAIN_EMAILS),
					SharedPrefHelpers.getValueFromStoredSharedPrefrence(
							getActivity().getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's current list, which can be the server list or the
		// sectioned phonebook list.
		ContactModel contactObj = mContactListAdapter
				.getMlistOfContactsArray().get(position);
		// Section header rows and the user's own number do nothing; the header test comes first,
		// so a header's mobile is never read.
		if (contactObj instanceof ContactsSectionModel
				|| contactObj
						.getMob()
						.equals(SharedPrefHelpers
								.getValueFromStoredSharedPrefrence(
										getActivity(), Constants.SHARED_PREF_FILENAME,
										Constants.SHARED_PREF_MOBILE))) {
		} else {
			Log.d(TAG, "onItemClick REGISTER STATUS : "+contactObj.getIsRegister()+" : "+contactObj.getMob());
			if (contactObj.getMob()
					.equals(SharedPrefHelpers
							.getValueFromStoredSharedPrefrence(getActivity(),
									Constants.SHARED_PREF_FILENAME,
									Constants.SHARED_PREF_MOBILE))
					|| contactObj instanceof ContactsSectionModel) {
			} else {

				// A register status of "MOBILE" (any case) marks a contact that is not a
				// registered user and only shows a toast; any other status opens the chat screen.
				if (contactObj.getIsRegister().equalsIgnoreCase("MOBILE")) {
					Log.d(TAG, "onItemClick REGISTER STATUS : "+contactObj.getIsRegister()+" : "+contactObj.getMob());
					Toast.makeText(getActivity(), Constants.NOT_A_ATKLIQUE_USER, Toast.LENGTH_SHORT).show();
				} else {
					takeToChatScreen(contactObj);
				}
			}
		}
	}

	/**
	 * Expects an object with a "contacts" array; every element becomes a ContactModel that starts
	 * offline. When two keys set the same field, the later check wins: "firstName" overrides the
	 * CONTACT_NAME key, and "phonenumber" overrides "contactNumber", so
	 * {"contactNumber":"111","phonenumber":"222"} gives mob "222". On a JSONException the contacts
	 * parsed so far are returned.
	 */
	public ArrayList<ContactModel> parseContactJson(String json) {
		ArrayList<ContactModel> contactModelList = new ArrayList<ContactModel>();
		try {
			JSONObject contactListObj = new JSONObject(json);
			JSONArray contactsArrayList = contactListObj
					.getJSONArray("contacts");

			for (int i = 0; i < contactsArrayList.length(); i++) {
				JSONObject contact = contactsArrayList.getJSONObject(i);
				ContactModel contactObj = new ContactModel();
				contactObj.setUserPresenceStatus(Constants.USER_PRESENCE_OFFLINE_STATUS);
				if (contact.has(Constants.CONTACT_NAME)) {
					contactObj.setName(contact.getString(Constants.CONTACT_NAME));
				}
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
					contactObj.setIsRegister(contact
							.getString("IsRegisteredUser"));
				}
				if (contact.has("phonenumber")) {
					contactObj.setMob(contact.getString("phonenumber"));
				}
				if (contact.has("domainName")) {
					contactObj.setRegisteredWithDomainName(contact
							.getString("domainName"));
				}
				contactModelList.add(contactObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactModelList;
	}

	public void displayContacts() {
		try {

			if (contactsJson != null) {
				// Clearing empties the list object the adapter may still hold before the field is
				// pointed at the fresh rows.
				mListOfValidContacts.clear();
				mListOfValidContacts = mContactDataSource.retrieveAll();
				Log.d("TAG", "CONTACTS LOIST COUNT   : "
						+ mListOfValidContacts.size());
				// Adds the letter headers to the freshly loaded rows and sorts them together.
				getArrayListWithSectionHeaders();
				if (mListOfValidContacts.size() != 0) {
					mContactListAdapter.updateContactsList(
							mListOfValidContacts, mContactsOnListView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Server contacts are sorted by name and shown without section headers; an empty list leaves
	 * the adapter's current content in place.
	 */
	public void displayServerContacts(
			ArrayList<ContactModel> serverContactsArrayList) {
		if (serverContactsArrayList.size() == 0) {
		} else {
			try {
				Collections.sort(serverContactsArrayList,
						new CustomComparator());
				if (serverContactsArrayList.size() != 0) {
					mContactListAdapter.updateContactsList(
							serverContactsArrayList, mContactsOnListView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSyncContactsError(String errorMsg) {
		// Dismisses the sync dialog and reports a network error; the local rows shown by
		// syncContactsAndDisplay stay on screen.
		mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
		Toast.makeText(getActivity(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSyncContactsSuccess(String response) {
		// A null response only dismisses the dialog and leaves the list as it was.
		if (response == null) {
			mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
		} else {
			ArrayList<ContactModel> responseArrayList;
			try {
				if (mListOfValidContacts.size() != 0) {
					mListOfValidContacts.clear();
				}
				responseArrayList = parseContactJson(response);
				Log.d("TAG", "onSyncContactsSuccess : RESOPNSE : " + response
						+ "SIZE : " + responseArrayList.size());
				// Merges the server's answer into the local contacts rows, and the list is then
				// reloaded from the database rather than built from the response.
				mContactDataSource.updateEntry(responseArrayList);
				mListOfValidContacts = mContactDataSource.retrieveAll();
				getArrayListWithSectionHeaders();
				if (mListOfValidContacts.size() != 0) {
					mContactListAdapter.updateContactsList(
							mListOfValidContacts, mContactsOnListView);
				}

				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Appends 26 ContactsSectionModel rows, one per letter A–Z, then sorts them with the contacts
	 * using the name comparator. Each call adds 26 more headers, so callers first reload
	 * mListOfValidContacts from the database.
	 */
	public void getArrayListWithSectionHeaders() {
		Log.d("TAG", "getArrayListWithSectionHeaders :");
		try {
			String[] alphabets = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
					"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
					"V", "W", "X", "Y", "Z" };
			for (String str : alphabets) {
				ContactsSectionModel sectionObject = new ContactsSectionModel(
						str);
				mListOfValidContacts.add(sectionObject);
			}
			Collections.sort(mListOfValidContacts, new CustomComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Orders by name ignoring case, so "amy" sorts before "Bob" because 'a' compares below 'b'.
	 * Collections.sort is stable, so contacts with equal names keep their earlier order.
	 */
	public class CustomComparator implements Comparator<ContactModel> {
		@Override
		public int compare(ContactModel contact1, ContactModel contact2) {
			return contact1.getName().compareToIgnoreCase(contact2.getName());
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d(TAG, "text Submit..");
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// an empty text shows the whole list again
		mContactListAdapter.getFilter().filter(newText);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Resets the adapter filter when the search action collapses, so the full list returns.
		mContactListAdapter.getFilter().filter("");
		return true;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the two segment buttons created in onCreateView.
		if (v == mServerContactsButton) {
			serverContactButtonPressed();

		} else if (v == mLocalContactsButton) {
			try {
				// Switches to phonebook mode and highlights the left segment.
				mContactsOnListView = Constants.PHONEBOOK_CONTACTS_DISPLAYED;
				mLocalContactsButton
						.setBackgroundResource(R.drawable.segment_button_left_on);
				mLocalContactsButton.setTextColor(Color.WHITE);

				mServerContactsButton
						.setBackgroundResource(R.drawable.segment_button_right);
				mServerContactsButton.setTextColor(Color.parseColor("#4EC1B2"));
				// The address book is read and synced the first time this view is shown.
				if (contactsJson == null) {
					// The dialog is shown before the background task starts and is dismissed by
					// syncContactsAndDisplay or by the sync callbacks.
					mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
					fetchContacts();
				}
				// On the first press contactsJson is still null, so this does nothing and the list
				// is filled when fetchContacts finishes.
				displayContacts();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((v.getTag() != null) && (v instanceof Button)
				&& ((String) v.getTag()).equalsIgnoreCase("addContact")) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Add contact clicked!!!!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					"Listvew clicked!!!!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Selects the server tab and shows the cached server-contacts table when it has rows; the
	 * network is used only when the table is empty, and offline with an empty table only a toast
	 * is shown.
	 */
	public void serverContactButtonPressed() {
		try {
			mContactsOnListView = Constants.SERVER_CONTACTS_DISPLAYED;
			mServerContactsButton
					.setBackgroundResource(R.drawable.segment_button_right_on);
			mServerContactsButton.setTextColor(Color.WHITE);

			mLocalContactsButton
					.setBackgroundResource(R.drawable.segment_button_left);
			mLocalContactsButton.setTextColor(Color.parseColor("#4EC1B2"));
			if (mServerContactDataSrc.checkForContacts()) {
				ArrayList<ContactModel> serverContactList = mServerContactDataSrc
						.retrieveAll();
				displayServerContacts(serverContactList);
			} else {
				if (!NetworkHelper
						.isNetworkConnceted(getActivity().getApplicationContext())) {
					Toast.makeText(getActivity(),
							Constants.NOT_CONNECTED_TO_NETWORK_ERROR,
							Toast.LENGTH_SHORT).show();
				} else {
					requestToFetchContactsFromServer();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFetchServerContactsRequestError(String errorMsg) {
		// Clears the flag so the next progress dialog uses the sync text again.
		setmGetServerContacts(false);
		mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
		Toast.makeText(getActivity(), Constants.NETWORK_ERROR, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onFetchServerContactsRequestSuccess(String response) {
		// A null response is ignored.
		if (response != null) {
			Log.d(TAG, "SERVER CONTACTS : " + response);
			ArrayList<ContactModel> responseArrayList;
			try {
				responseArrayList = parseContactJson(response);
				
				
				
				Log.d("TAG", "onFetchServerContactsRequestSuccess : RESOPNSE : "
						+ response + "SIZE : " + responseArrayList.size());
				// The server table is cleared before the bulk insert, so it holds exactly the
				// latest response.
				if (mServerContactDataSrc.checkForContacts()) {
					mServerContactDataSrc.clearServerContactsTableData();
				}
				mServerContactDataSrc.bulkInsertContactsInDB(responseArrayList);
				// Also merges the server data into the local contacts table, as
				// onSyncContactsSuccess does.
				mContactDataSource.updateEntry(responseArrayList);

				setmGetServerContacts(false);
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				// The raw response is stored, the same preference that onCreateView reads.
				SharedPrefHelpers.storeValuesInSharedPreference(this
						.getActivity().getApplicationContext(),
						Constants.SHARED_PREF_USER,
						Constants.SHARED_PREF_SERVER_CONTACTS_JSON, response, null);
				// Displays a fresh parse of the same response, which displayServerContacts sorts
				// by name.
				displayServerContacts(parseContactJson(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showAlertDialouge(final ContactModel contactDetails) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(contactDetails.getName());
		builder.setIcon(R.drawable.ic_logo);

		CharSequence options[] = new CharSequence[] { "Chat", "VOIP Call" };
		builder.setItems(options, new DialogInterface.OnClickListener() {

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
									getActivity().getApplicationContext(),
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
	 * Same dialog with "Add Contact" in front, so the indexes shift: 0 adds, 1 chats, 2 calls.
	 */
	public void addToPhoneBook(final ContactModel contactDetails) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(contactDetails.getName());
			builder.setIcon(R.drawable.ic_logo);

			CharSequence options[] = new CharSequence[] { "Add Contact", "Chat",
					"VOIP Call" };
			builder.setItems(options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					switch (which) {
					case 0:
						addContactTophoneBook(contactDetails);
						break;
					case 1:
						takeToChatScreen(contactDetails);
						break;
					case 2:
						SplashScreenActivity
								.makeCall(contactDetails.getSipId()
										+ "@"
										+ SharedPrefHelpers
												.getValueFromStoredSharedPrefrence(
														getActivity()
																.getApplicationContext(),
														Constants.SHARED_PREF_FILENAME,
														Constants.SHARED_PREF_DOMAIN));
						break;

					default:
						break;
					}

				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addContactTophoneBook(ContactModel contactDetails) {
		try {

			// Overwrites the last name on the caller's model before it is stored locally.
			contactDetails.setLastName("last");
			// Creating a new contact in android phone book.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Creates a raw contact with null account type and name; the data rows below refer
			// back to this insert's result at index 0 of ops.
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
					.build());

			// A name row and a mobile-type phone row are added only for the fields that are
			// non-null.
			if ((contactDetails.getName() != null)) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								contactDetails.getName())
						.build());
			}

			if ((contactDetails.getMob() != null)) {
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
			// Errors from the batch are caught here with their own toast, so the local insert and
			// rename below still run.
			try {
				this.getActivity()
						.getContentResolver()
						.applyBatch(
								android.provider.ContactsContract.AUTHORITY,
								ops);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(),
						"Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			// Stores the contact in the local table and renames it in recent messages.
			mContactDataSource.insertEntry(contactDetails);
			mContactListAdapter.notifyDataSetChanged();
		
			mRecentMessageDataSrc.updateMemberNameInTable(contactDetails);
			
			Toast.makeText(getActivity().getApplicationContext(), "Contact added successfully.",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void takeToChatScreen(ContactModel contactObj) {
		// A null contact is ignored.
		if (contactObj != null) {
			try {
				Intent detailChatIntent = new Intent(getActivity(),
						DetailChatActivity.class);
				// Passes the origin marker, SIP id, mobile and name as extras for the chat screen.
				detailChatIntent.putExtra(Constants.FROM_ACTIVITY_CONSTANT,
						Constants.CONTACTS_ACTIVITY);
				detailChatIntent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_SIPID, contactObj.getSipId());
				detailChatIntent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_NO, contactObj.getMob());
				detailChatIntent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_PERSON, contactObj.getName());
				startActivity(detailChatIntent);
				// The slide animation is applied right after startActivity so it covers this
				// transition.
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void filterContacts(String text) {
		try {
			// Uses the same adapter filter as the search callbacks.
			mContactListAdapter.getFilter().filter(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes for mHandler; any other code is left unhandled.
	 */
	private static final int MSG_DISMISS_DIALOG = 2;
	private static final int MSG_SHOW_DIALOG = 1;
	
	/**
	 * Built when the fragment is created, so messages run on the looper of the thread that created
	 * it; callers send messages instead of touching the dialog directly.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;
			switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				// Dismisses whichever dialog the last show created.
				mLoadingDialog.dismiss();
				break;
			case MSG_SHOW_DIALOG:
				try {
					// The text depends on whether a server fetch or an address-book sync is
					// running.
					if (ismGetServerContacts()) {
						mLoadingDialog = ProgressDialog.show(getActivity(), "",
						getActivity().getString(R.string.action_get_server_contacts));
					} else {
						mLoadingDialog = ProgressDialog.show(
							getActivity(),
							"",
							getActivity().getString(R.string.action_sync_contacts));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				result = false;
			}
			return result;
		}
	});

	private final BroadcastReceiver mOnNewContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mOnNewContactReceiver:" + intent.getAction());
			if (intent.getAction().equalsIgnoreCase(Constants.NEW_CONTACT_IDENTIFIER)) {

			}

			// New-message notifications are raised only while the fragment is in the foreground,
			// and only when a "Message" extra is present.
			if (intent.getAction().equalsIgnoreCase(Constants.NEW_MESSAGE_IDENTIFIER)
					&& isActivityOnForeGround()) {
				String msg = intent.getExtras().getString("Message");
				if (msg == null) {
					return;
				}
				UIHelper.createNotifications(msg);
			}
			// A presence change only asks the adapter to refresh its rows.
			if (intent.getAction().equalsIgnoreCase(Constants.USER_PRESENCE_CHANGED_IDENTIFIER)) {
				mContactListAdapter.updateListforPresence();
			}
		}
	};
}
