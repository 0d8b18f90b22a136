/*
 * Posts a subscription id to the re-registration URL and relays the outcome to an
 * IUserReRegistrationListener. postUserReRegistrationDetails creates and starts an HTTPAsyncClient
 * that calls back into this helper. Both callbacks reset the stored client before notifying the
 * listener. A non-null success body is forwarded unchanged as the success payload, and transport
 * errors pass only their message to the error callback.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IUserReRegistrationListener;

import org.json.JSONException;

public class UserReRegistrationHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable>{

	/**
	 * Request reference string for the client; the callbacks ignore refStr.
	 */
	private static final String GET_REREGISTRATION_REQ = "GET_REREGISTRATION_REQ";
	private static final String TAG = UserReRegistrationHelper.class.getSimpleName() + ":";
	
	private HTTPAsyncClient httpClient;
	private IUserReRegistrationListener userRegistrationListener;
	private KliqueURLManager kliqueURLManger;
	
	public UserReRegistrationHelper(IUserReRegistrationListener listener)
	{
		Log.i(TAG, "HELPER");
		this.userRegistrationListener = listener;
		this.kliqueURLManger = new KliqueURLManager();
	}
	
	public void postUserReRegistrationDetails(String subscriptionId)
	{
		try
		{
			String urlString = kliqueURLManger.getKliqueUserReRegistrationURL();
			Log.i(TAG, "postUserReRegistrationDetails(): getting url " + urlString);

			// When the URL manager returns null, the method returns without notifying the
			// listener.
			if(urlString == null)
			{
				Log.i(TAG, "postUserReRegistrationDetails(): url string is null");
				return;
			}

			// The earlier client, which is null on first use, is reset before the field is
			// overwritten.
			HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
			httpClient = new HTTPAsyncClient(GET_REREGISTRATION_REQ, urlString, this);
			// The subscription id goes out under the key userIdentification, so the server sees
			// that name, not subscriptionId.
			httpClient.addParam("userIdentification", subscriptionId);
			httpClient.execute();
		}
		catch(Exception e)
		{
			// Exceptions here are only printed, and the listener is not told.
			e.printStackTrace();
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String refStr, String responseString,
			Drawable responseDrawable) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		// With no listener, or with a null body, the response is only logged.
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
				userRegistrationListener.onUserReRegistrationError(e.toString());
			}
		}		
	}

	@Override
	public void onHTTPAsyncResError(String refStr, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		userRegistrationListener.onUserReRegistrationError(errorMsg);
	}
	
	/**
	 * Forwards the raw string to the listener; no JSON is read here.
	 */
	private void parseJSONResponse(String responseStr) throws JSONException{
		userRegistrationListener.onUserReRegistrationSuccess(responseStr);
	}
	
}
