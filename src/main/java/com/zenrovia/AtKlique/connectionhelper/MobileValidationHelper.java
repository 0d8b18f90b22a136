/*
 * Issues two mobile-validation HTTP requests and reports the raw reply to an
 * IMobileValidationListener. One reports a successful validation for an email and subscription id;
 * the other asks for the verification code for a phone number to be regenerated. Both requests
 * share one httpClient field and the same request tag, so the listener gets the same success and
 * error methods for either. Starting a request resets the previous client first.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IMobileValidationListener;

import org.json.JSONException;

public class MobileValidationHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable> {

	private static final String TAG = MobileValidationHelper.class.getSimpleName() + ":";
	private static final String GET_MOBILE_VALIDATION_REQ = "GET_MOBILE_VALIDATION_REQ";
	private IMobileValidationListener mobileValidationListener;
	private HTTPAsyncClient httpClient;
	private KliqueURLManager kliqueURLManger;

	public MobileValidationHelper(IMobileValidationListener mobileListener) {
		Log.i(TAG, "HELPER");
		this.mobileValidationListener = mobileListener;
		this.kliqueURLManger = new KliqueURLManager();
	}

	/**
	 * Request to validation mobile number entered by user
	 * 
	 * @param mailId
	 * @param subscriptionId
	 */
	public void postMobileValidationSuccess(String mailId, String subscriptionId) {
		String url = kliqueURLManger.getKliqueMobileValidationSuccessURL();
		Log.i(TAG, "postMobileValidationSuccess(): getting url " + url);
		// A null URL only logs; no request starts and the listener is never called.
		if (url == null) {
			Log.i(TAG, "postMobileValidationSuccess(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_MOBILE_VALIDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("email", mailId);
				httpClient.addParam("subscriptionId", subscriptionId);
				httpClient.execute();
			} catch (Exception ex) {
				// Exceptions while building or starting the request are printed, not sent to the
				// listener.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * To Re-generation mobile verification code
	 * 
	 * @param mobileNo
	 */
	public void postRequestToRegenerateMobileValidationCode(String mobileNo) {
		String url = kliqueURLManger.getKliqueReGenerateMobileValidationCodeURL();
		Log.i(TAG, "postRequestToRegenerateMobileValidationCode(): getting url " + url);
		if (url == null) {
			Log.i(TAG, "postRequestToRegenerateMobileValidationCode(): url string is null");
		} else {
			try {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_MOBILE_VALIDATION_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("phonenumber", mobileNo);
				// messageType is always sent as the fixed value DND alongside the phone number.
				httpClient.addParam("messageType", "DND");
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String Ref, String responseString, Drawable responseDrawable) {

		// The reset runs before the listener and body checks, so it happens on every successful
		// reply.
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if (mobileValidationListener == null) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
			return;
		}

		// A null body ends the call without any listener callback.
		if (responseString == null) {
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
			return;
		}

		try {
			this.parseJSONResponse(responseString);
		} catch (JSONException exception) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
			Log.e(TAG, exception.toString());
			// Parse failures are reported through the same error method as transport errors from
			// onHTTPAsyncResError.
			mobileValidationListener.onMobileValidationRequestError(exception.toString());
		}
	}

	@Override
	public void onHTTPAsyncResError(String Ref, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		mobileValidationListener.onMobileValidationRequestError(errorMsg);
	}

	private void parseJSONResponse(String responseString) throws JSONException {
		// The raw response is passed through; interpreting it is left to the listener.
		mobileValidationListener.onMobileValidationRequestSuccess(responseString);
	}
}
