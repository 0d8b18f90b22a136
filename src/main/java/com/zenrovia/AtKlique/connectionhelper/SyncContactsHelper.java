/*
 * Sends a contact list and a user number to the sync-contacts URL, then reports the server's reply
 * to an ISyncContactsListener. postSyncContacts builds and starts an HTTPAsyncClient with this
 * helper as the callback target, and the client calls back into either onHTTPAsyncResSuccess or
 * onHTTPAsyncResError. Both callbacks reset the stored client before doing anything else. The
 * success path passes the response text through parseJSONResponse to the listener unchanged.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.ISyncContactsListener;

import org.json.JSONException;

public class SyncContactsHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable>{

	/**
	 * Passed to the client as the request reference string; neither callback reads refStr, so it
	 * only labels the request.
	 */
	private static final String GET_SYNC_CONTACTS_REQ = "GET_SYNC_CONTACTS_REQ";
	private static final String TAG = SyncContactsHelper.class.getSimpleName() + ":";

	/**
	 * Holds the most recent client; it is replaced on each post and reset by both callbacks.
	 */
	private HTTPAsyncClient httpClient;
	private ISyncContactsListener syncContactsListener;
	private KliqueURLManager kliqueURLManger;
	
	public SyncContactsHelper(ISyncContactsListener listener)
	{
		Log.i(TAG, "HELPER");
		this.syncContactsListener = listener;
		this.kliqueURLManger = new KliqueURLManager();
	}
	
	public void postSyncContacts(String contactList, String userNumber)
	{
		String urlString = kliqueURLManger.getKliqueSyncContactsURL();
		Log.i(TAG, "postSyncContacts(): getting url " + urlString);
		// When the URL manager returns null, the call ends before any client is created and the
		// listener is not notified.
		if(urlString == null)
		{
			Log.i(TAG, "postSyncContacts(): url string is null");
			return;
		}

		try
		{
			// The previous client, which is null on the first call, is reset before the field is
			// overwritten, so a repeated post deals with the earlier client before losing its
			// reference.
			HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
			httpClient = new HTTPAsyncClient(GET_SYNC_CONTACTS_REQ, urlString, this);
			httpClient.addParam("ContactList", contactList);
			httpClient.addParam("UserNumber", userNumber);
			httpClient.execute();
		}
		catch(Exception e)
		{
			// Failures while building or starting the request are only printed, and the listener
			// gets no error callback.
			e.printStackTrace();
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String refStr, String responseString,
			Drawable responseDrawable) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		// The checks run in order, listener first and then body; either failing case only logs, so
		// a null body never reaches the listener.
		if(null == syncContactsListener)
		{
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
		}
		else if(null == responseString)
		{
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
		}
		else
		{
			try
			{
				parseJSONResponse(responseString);					
			}
			catch(JSONException e)
			{
				Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
				Log.e(TAG, e.toString());
				syncContactsListener.onSyncContactsError(e.toString());
			}
		}		
	}

	@Override
	public void onHTTPAsyncResError(String refStr, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// Only the message is forwarded; errorCode and refStr are dropped.
		syncContactsListener.onSyncContactsError(errorMsg);
	}
	
	/**
	 * Despite its name, this passes the response string to the listener as it is.
	 */
	private void parseJSONResponse(String responseStr) throws JSONException{
		Log.e(TAG, "onHTTPAsyncResSuccess(): "+responseStr);
		syncContactsListener.onSyncContactsSuccess(responseStr);
	}
}
