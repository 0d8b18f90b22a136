/*
 * Uploads an attachment together with an email address to the upload-image URL, and reports
 * failures to an IDetailChatListener. uploadImage percent-encodes some characters in the URL, then
 * builds and starts an HTTPAsyncClient whose callbacks return to this helper. On success the
 * client is reset and the body goes to parseJSONResponse, which does nothing. In this class the
 * listener is therefore called only on error paths.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IDetailChatListener;

import org.json.JSONException;

public class UploadImageHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable>
{

	/**
	 * Reference string given to the client; neither callback reads refStr.
	 */
	private static final String UPLOAD_IMAGE_REQ = "UPLOAD_IMAGE_REQ";
	private static final String TAG = DetailChatHelper.class.getSimpleName();

	private HTTPAsyncClient httpClient;
	/**
	 * In this class it receives only error callbacks.
	 */
	private IDetailChatListener uploadImageListener;
	private KliqueURLManager kliqueURLManger;

	public UploadImageHelper(IDetailChatListener listener)
	{
		Log.i(TAG, "HELPER");
		this.uploadImageListener = listener;
		this.kliqueURLManger = new KliqueURLManager();
	}

	public void uploadImage(String email, String attachFileToSend) {

		try
		{
			String urlString = kliqueURLManger.getKliqueUploadImageURL();
			// Percent-encodes JSON punctuation so the URL can carry it; for example {"a":[1]}
			// becomes %7b%22a%22:%5b1%5d%7d. The order of these replacements does not matter,
			// because none of them produces a character that a later one replaces.
			urlString = urlString.replace("\"", "%22");
			urlString = urlString.replace("[", "%5b");
			urlString = urlString.replace("]", "%5d");
			urlString = urlString.replace("{", "%7b");
			urlString = urlString.replace("}", "%7d");
			// Spaces are removed rather than encoded, so "a b" becomes "ab".
			String emptySpace = " ";
			urlString = urlString.replace(emptySpace, "");
			Log.i(TAG, "uploadImage(): %% url " + urlString);
			
			if(urlString == null)
			{
				Log.i(TAG, "uploadImage(): url string is null");
				return;
			}

			// The previous client, which is null on the first call, is reset before the field
			// points at the new one.
			HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
			httpClient = new HTTPAsyncClient(UPLOAD_IMAGE_REQ, urlString, this);
			httpClient.addParam("email", email);
			httpClient.addParam("attachFileToSend", attachFileToSend);
			httpClient.execute();
		}
		catch(Exception e)
		{
			// Any exception while preparing or starting the upload is only printed, and no
			// listener callback is made.
			e.printStackTrace();
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String refStr, String responseString,
			Drawable responseDrawable) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if(null == uploadImageListener)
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
				uploadImageListener.onDetailChatError(e.toString());
			}
		}


	}

	@Override
	public void onHTTPAsyncResError(String refStr, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// Only errorMsg is forwarded; errorCode is discarded.
		uploadImageListener.onDetailChatError(errorMsg);
	}

	private void parseJSONResponse(String responseStr) throws JSONException{
		// the upload response is not processed
	}
}
