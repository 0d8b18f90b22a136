/*
 * A service, started sticky, whose creation runs a background task that reads the stored count of
 * fetched contacts and logs that count plus 350. A separate public method builds and stores the
 * contacts JSON from the address book, but only while no JSON is stored yet. Both read the
 * SHARED_PREF_USER preference file.
 */
package com.zenrovia.AtKlique.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.ContactsHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.model.ContactModel;

import java.util.ArrayList;

public class SyncAddressbookContacts extends Service {

	 /**
	  * Only set to "0" and logged in onCreate.
	  */
	 private String count;
	  private ArrayList<ContactModel> mArrayListOfContacts;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mArrayListOfContacts=new ArrayList<ContactModel>(); 
		count = "0";
	
		Log.d("SyncAddressbookContacts :", "Count : "+count);
		Log.d("SERVICE FOR SYN CONTACTS", "IN ON CREATE SERVICE");
		getContactsInBackground();
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate, and so the task, again.
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	private void getContactsInBackground() {
		
		@SuppressWarnings("unchecked")
		AsyncTask<Void, Void, String> asyncTask =  new AsyncTask<Void, Void, String>()
		{
			
			@Override
			protected String doInBackground(Void... arg0)
			{
				Log.d("SERVICE FOR SYN CONTACTS", "DO IN BACK GROUND");
				// The background step does no work; the preference read and logging happen in
				// onPostExecute on the main thread.
				return "";
			}

			@Override
			protected void onPostExecute(final String msg)
			{
				String totalContactsFetched=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_USER, Constants.SHARED_PREF_TOTAL_CONTACTS_FETCHED);
				// Nothing stored yet counts as 0; with "100" stored the logged value is 450.
				int fecthed = Integer.parseInt(totalContactsFetched.equals("") ? "0" : totalContactsFetched)
						+ 350;
				Log.d("SyncAddressbookContacts ", "Fetched : "+fecthed);
				
			}

		};

		// The three null arguments fill the task's Void parameters.
		asyncTask.execute(null,null,null);
		
	
	}
	 
	 public void getContctsFromAddressBook() {

	        // An empty stored JSON is the only trigger; once any JSON is stored, later calls leave
	        // both it and the list field unchanged.
	        if(SharedPrefHelpers.getValueFromStoredSharedPrefrence(this,
					Constants.SHARED_PREF_USER, Constants.SHARED_PREF_CONTACTS_JSON).equals("")){
	        	mArrayListOfContacts=ContactsHelper.getContacts(this);
	        	String mContactsJson=ContactsHelper.createJsonOfContacts(mArrayListOfContacts);
	        	SharedPrefHelpers.storeValuesInSharedPreference(this, 
						Constants.SHARED_PREF_USER, Constants.SHARED_PREF_CONTACTS_JSON, mContactsJson, null);
	        	
	        }
	    }
}
