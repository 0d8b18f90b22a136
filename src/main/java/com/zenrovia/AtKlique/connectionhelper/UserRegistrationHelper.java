/*
 * Submits a new user's profile to the registration URL and reports the reply to an
 * IUserRegistrationListener. postUserRegistrationDetails attaches seven form fields to a fresh
 * HTTPAsyncClient that calls back into this helper. Each callback resets the stored client first.
 * On success the raw body goes to the listener through parseJSONResponse, and on error only the
 * message is passed on.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IUserRegistrationListener;

import org.json.JSONException;

public class UserRegistrationHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable>{

	/**
	 * Reference string given to the client; the callbacks do not read it.
	 */
	private static final String GET_REGISTRATION_REQ = "GET_REGISTRATION_REQ";
	private static final String TAG = UserRegistrationHelper.class.getSimpleName() + ":";
	
	/**
	 * Holds the latest client; it is overwritten on each post and reset in both callbacks.
	 */
	private HTTPAsyncClient httpClient;
	private IUserRegistrationListener userRegistrationListener;
	private KliqueURLManager kliqueURLManger;
	
	public UserRegistrationHelper(IUserRegistrationListener listener)
	{
		Log.i(TAG, "HELPER");
		this.userRegistrationListener = listener;
		this.kliqueURLManger = new KliqueURLManager();
	}
	
	public void postUserRegistrationDetails(String userName, String phoneNo,
			String mailId, String notificationId, String deviceType, String subscriptionId, String isPublic)
	{
		try
		{
			String urlString = kliqueURLManger.getKliqueUserRegistrationURL();
			Log.i(TAG, "postUserRegistrationDetails(): getting url " + urlString);

			// When the URL manager returns null, the method returns without a listener call.
			if(urlString == null)
			{
				Log.i(TAG, "postUserRegistrationDetails(): url string is null");
				return;
			}

			// Resets the prior client, which is null on the first call, before replacing it.
			HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
			httpClient = new HTTPAsyncClient(GET_REGISTRATION_REQ, urlString, this);
			// These keys are what the server receives, so phoneNo goes out as mob and mailId as
			// email, and renaming a key changes the request. isPublic is sent as the string it was
			// given.
			httpClient.addParam("name", userName);
			httpClient.addParam("mob", phoneNo);
			httpClient.addParam("email", mailId);
			httpClient.addParam("NotificationId", notificationId);
			httpClient.addParam("device_type", deviceType);
			httpClient.addParam("subscriptionId", subscriptionId);
			httpClient.addParam("isPublic", isPublic);
			httpClient.execute();
		}
		catch(Exception e)
		{
			// Failures are only printed, and no error reaches the listener.
			e.printStackTrace();
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String refStr, String responseString,
			Drawable responseDrawable) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		// A missing listener or a null body ends in a log entry only.
		if(null == userRegistrationListener)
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
				userRegistrationListener.onUserRegistrationError(e.toString());
			}
		}		
	}

	@Override
	public void onHTTPAsyncResError(String refStr, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// errorCode and refStr are not passed on to the listener.
		userRegistrationListener.onUserRegistrationError(errorMsg);
	}
	
	/**
	 * Passes the raw response to the listener without parsing it.
	 */
	private void parseJSONResponse(String responseStr) throws JSONException{
		userRegistrationListener.onUserRegistrationSuccess(responseStr);
	}
	
}
