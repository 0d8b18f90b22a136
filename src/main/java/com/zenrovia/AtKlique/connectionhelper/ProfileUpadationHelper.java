/*
 * Sends profile-related HTTP requests (update, add domain, delete domain and invite people) and
 * reports each raw reply to an IProfileUpdationHelper listener. Every request method resets the
 * previous client, builds a new HTTPAsyncClient tagged GET_PROFILE_UPDATION_REQ with this object
 * as callback, adds its form parameters and executes it. All four share one success and one error
 * callback, so the listener cannot tell from the call which request replied. Update and delete
 * post to the same profile-update URL and differ in the action parameter.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IProfileUpdationHelper;

import org.json.JSONException;

public class ProfileUpadationHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable> {

	private static final String TAG = ProfileUpadationHelper.class.getSimpleName() + ":";
	private static final String GET_PROFILE_UPDATION_REQ = "GET_PROFILE_UPDATION_REQ";
	private IProfileUpdationHelper profileUpdateListener;
	/**
	 * A single client is shared by all four requests; starting one resets whichever came before.
	 */
	private HTTPAsyncClient httpClient;
	private KliqueURLManager kliqueURLManger;

	public ProfileUpadationHelper(IProfileUpdationHelper proUpdateListener) {
		Log.i(TAG, "HELPER");
		this.profileUpdateListener = proUpdateListener;
		this.kliqueURLManger = new KliqueURLManager();
	}

	/**
	 * To Update user profile details
	 * 
	 * @param nickName
	 * @param emailId
	 * @param show
	 */
	public void postProfileUpdateDetails(String nickName, String emailId, String show) {
		String url = kliqueURLManger.getKliqueProfileUpdateURL();
		Log.i(TAG, "postProfileUpdateDetails(): getting url " + url);
		// A null URL only logs; nothing is sent and the listener is not called.
		if (url == null) {
			Log.i(TAG, "postProfileUpdateDetails(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_PROFILE_UPDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("action", "update");
				httpClient.addParam("visible", show);
				httpClient.addParam("name", nickName);
				httpClient.addParam("email", emailId);
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * To Add required domain details from the logged user
	 * 
	 * @param oldEmail
	 * @param newEmail
	 */
	public void postNewDomainDeatailsToAdd(String oldEmail, String newEmail) {
		// Uses a separate add-domain URL, unlike update and delete, and sends action add with both
		// emails.
		String url = kliqueURLManger.addNewDomainURL();
		Log.i(TAG, "postNewDomainDeatailsToAdd(): getting url " + url);
		if (url == null) {
			Log.i(TAG, "postNewDomainDeatailsToAdd(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_PROFILE_UPDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("action", "add");
				httpClient.addParam("email", oldEmail);
				httpClient.addParam("newEmail", newEmail);
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * To Send invitation to Mail ID's of the logged user
	 * 
	 * @param invitedBy
	 * @param byInvite
	 */
	public void postRequestToInvitePeople(String invitedBy, String byInvite) {
		// Posts only name and invite, with no action parameter.
		String url = kliqueURLManger.getSendInviteToPeopleURL();
		Log.i(TAG, "postRequestToInvitePeople(): getting url " + url);
		if (url == null) {
			Log.i(TAG, "postRequestToInvitePeople(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_PROFILE_UPDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("name", invitedBy);
				httpClient.addParam("invite", byInvite);
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * To Delete the registered Domain of the logged user
	 * 
	 * @param oldEmail
	 * @param newEmail
	 */
	public void deleteADomain(String oldEmail, String newEmail) {
		// Same URL as postProfileUpdateDetails; the action and newEmail parameters distinguish the
		// call.
		String url = kliqueURLManger.getKliqueProfileUpdateURL();
		Log.i(TAG, "deleteADomain(): getting url " + url);
		if (url == null) {
			Log.i(TAG, "deleteADomain(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_PROFILE_UPDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("action", "delete");
				httpClient.addParam("email", oldEmail);
				httpClient.addParam("newEmail", newEmail);
				httpClient.execute();
			} catch (Exception ex) {
				// Failures while building or sending are only printed; the listener gets no error.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String Ref, String responseString, Drawable responseDrawable) {

		// The reset comes before the checks, so it runs even if the listener or the body is
		// missing.
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if (profileUpdateListener == null) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
			return;
		}

		// A null body returns silently; neither the success nor the error callback fires.
		if (responseString == null) {
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
			return;
		}

		try {
			this.parseJSONResponse(responseString);
		} catch (JSONException exception) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
			Log.e(TAG, exception.toString());
			// JSON errors share the error callback with transport failures from
			// onHTTPAsyncResError.
			profileUpdateListener.onProfileUpdationRequestError(exception.toString());
		}
	}

	@Override
	public void onHTTPAsyncResError(String Ref, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// errorCode is dropped; only the message reaches the listener.
		profileUpdateListener.onProfileUpdationRequestError(errorMsg);
	}

	private void parseJSONResponse(String responseString) throws JSONException {
		// The raw body is passed through unchanged.
		profileUpdateListener.onProfileUpdationRequestSuccess(responseString);
	
	}
}
