/*
 * Posts an email and a SIP id to the server-contacts URL and hands the raw response string to an
 * IFetchServerContactsListener. getServerRegisteredContacts resets any previous client and starts
 * a new HTTPAsyncClient with this object as callback. On success the body is forwarded unchanged.
 * Transport errors and JSON exceptions both go to onFetchServerContactsRequestError.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IFetchServerContactsListener;

import org.json.JSONException;

public class FetchServerContactsHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable> {

	private static final String TAG = MobileValidationHelper.class.getSimpleName() + ":";
	private static final String GET_SERVER_CONTACTS_REQ = "GET_SERVER_CONTACTS_REQ";
	private IFetchServerContactsListener serverContactsListener;
	private HTTPAsyncClient httpClient;
	private KliqueURLManager kliqueURLManger;

	public FetchServerContactsHelper(IFetchServerContactsListener serverContactsListener) {
		Log.i(TAG, "HELPER");
		this.serverContactsListener = serverContactsListener;
		this.kliqueURLManger = new KliqueURLManager();
	}

	/**
	 * Get server registered user contact list
	 * 
	 * @param mailId
	 * @param sipId
	 */
	public void getServerRegisteredContacts(String mailId, String sipId) {
		String url = kliqueURLManger.getKliqueServerContactsURL();
		Log.i(TAG, "getServerRegisteredContacts(): getting url " + url);
		// A null URL only logs; no request is made and the listener is not called.
		if (url == null) {
			Log.i(TAG, "getServerRegisteredContacts(): url string is null");
		} else {
			try {
				// Any exception while building or starting the request is printed and is not
				// reported to the listener.
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_SERVER_CONTACTS_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("email", mailId);
				httpClient.addParam("sipId", sipId);
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String Ref, String responseString, Drawable responseDrawable) {

		// The reset runs first, so it happens even when the listener or the body is missing.
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if (serverContactsListener == null) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
			return;
		}

		// A null body is ignored without a callback, so the listener hears neither success nor
		// error.
		if (responseString == null) {
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
			return;
		}

		try {
			this.parseJSONResponse(responseString);
		} catch (JSONException exception) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
			Log.e(TAG, exception.toString());
			serverContactsListener.onFetchServerContactsRequestError(exception.toString());
		}
	}

	@Override
	public void onHTTPAsyncResError(String Ref, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		serverContactsListener.onFetchServerContactsRequestError(errorMsg);
	}

	private void parseJSONResponse(String responseString) throws JSONException {
		// No parsing happens here; the listener receives the raw body.
		serverContactsListener.onFetchServerContactsRequestSuccess(responseString);
	}
}
