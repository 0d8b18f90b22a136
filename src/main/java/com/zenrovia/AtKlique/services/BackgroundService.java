/*
 * Keeps the signed-in user's SIP account in the SIP account provider and starts the SIP and XMPP
 * work when a network is up. onCreate finds an existing account row and makes sure the contacts
 * JSON is built. Each onStartCommand then either registers or stops the service when offline. All
 * account fields come from the app's shared preferences. The found or newly inserted row id is
 * kept in a static field, so later registrations update that row instead of inserting another.
 */
package com.zenrovia.AtKlique.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.csipsimple.api.SipProfile;
import com.zenrovia.AtKilque.network.AsyncTaskForXMPPListner;
import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ContactsDataSource;
import com.zenrovia.AtKlique.helpers.ContactsHelper;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;

public class BackgroundService extends Service {

	/**
	 * Static, so the row id outlives this service instance; INVALID_ID means no account row is
	 * known yet, and the next registration inserts one.
	 */
	private static long existingProfileId = SipProfile.INVALID_ID;
	Intent intent;
	private final String TAG = getClass().getSimpleName();
	private static final String THIS_FILE = "MainActivity";
	SipProfile sipProfile;
	private boolean serviceConnected = false;
	@Override
	public void onCreate() {	
		super.onCreate();
		Log.d(TAG, "OnCreate");
		// Rows come back lowest priority value first, so the first row is the account chosen for
		// reuse; with no rows the id keeps its current value.
		Cursor c=getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
				SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI },
				null, null, SipProfile.FIELD_PRIORITY+" ASC");
		if (c != null) {
			try{
				if( c.moveToFirst() ){
					
					SipProfile acc = new SipProfile(c);
					existingProfileId = acc.id;
				}
			}catch(Exception e){
				Log.e(THIS_FILE, "Cursor error", e);
			}finally {
				// Closing in finally releases the cursor even when building the profile from the
				// row throws.
				c.close();
			}
		}

		
		// if contacts are not fetched than fetch them
		if(!ContactsHelper.isJsonSet){
			
			// Reads every stored contact through an opened data source, turns them into JSON for
			// the helper, then closes the source.
			ContactsDataSource contDataSource=new ContactsDataSource(getApplicationContext());
			contDataSource.open();
			String contactsJson=ContactsHelper.createJsonOfContacts(contDataSource.retrieveAll());
			ContactsHelper.setContactsJson(contactsJson);
			contDataSource.close();
			
			
		}

	}
	@Override
	public void onDestroy() {	
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		super.onStartCommand(intent, flags, startId);
		// Offline, the service stops itself; START_STICKY still lets the system recreate it later,
		// which runs this check again.
		if (NetworkHelper.isNetworkConnceted(getApplicationContext()))
			registerSipService();
		else
			stopSelf();
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public String genSipId() {

		String user = "sip:"
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID) + "@" + SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
								Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN);
		Log.d("User", user);
		return user;

	}
	
	


	public void registerSipService() {


		
		// Checked again here because the method is public and can be called other than from
		// onStartCommand.
		if(NetworkHelper.isNetworkConnceted(getApplicationContext())){

			try{

				sipProfile=new SipProfile();

				sipProfile.display_name=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_NAME);
				sipProfile.id=existingProfileId;
				sipProfile.acc_id=genSipId();
				sipProfile.reg_uri="sip:"+SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN);
				sipProfile.realm="*";
				sipProfile.username=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID);
				// The data field holds at most 25 characters of the SIP id: a 30-character id
				// keeps its first 25, and shorter ids are stored whole.
				if(SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID).length()>25){
					sipProfile.data=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID).substring(0, 25);
				}else{
					sipProfile.data=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID);
				}
				sipProfile.proxies=new String[] {"sip:"+SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN)};

				ContentValues cv = sipProfile.getDbContentValues();

				// A known id updates that row in place; otherwise the URI returned by the insert
				// yields the new row id, kept for the next call. If the insert returns null, the
				// id stays invalid and the next call inserts again.
				if (existingProfileId != SipProfile.INVALID_ID) {
					getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, existingProfileId), cv,
							null, null);
				} else {
					Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, cv);
					if (uri != null) {
						existingProfileId = ContentUris.parseId(uri);
					}
				}

				// Starts the SIP service only after the account row is written. The intent names this
				// package, as service intents must be explicit.
				Intent sipIntent=new Intent("com.csipsimple.service.SipService").setPackage(getPackageName());
				startService( sipIntent );
			}catch(Exception e){
				// A failure while building or saving the profile is only printed, and the XMPP
				// step below still runs.
				e.printStackTrace();
			}
			ActivityManager activityManager = (ActivityManager) AtKliqueApplicationClass.getApplicationInstance().getSystemService(
					Context.ACTIVITY_SERVICE);
			// The XMPP listener task starts only when the name of the current top activity
			// contains the app's package name.
			if(UIHelper.getCurrentTopActivity(activityManager).contains("com.zenrovia.AtKlique")){
			
			AsyncTaskForXMPPListner aSync=new AsyncTaskForXMPPListner(getApplicationContext());
			aSync.execute();
			}


		}

	}

}
