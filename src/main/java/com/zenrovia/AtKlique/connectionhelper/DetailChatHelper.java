/*
 * Sends chat-related HTTP requests and routes each reply to an IDetailChatListener, or to a
 * Handler for presence. The requests are a group message post, a server timestamp, a packet
 * delivery status and a presence lookup. Each request method records its kind in mRequestFor,
 * passes the previous client to resetHTTPAsyncClient and starts a new HTTPAsyncClient with this
 * object as callback. The success and error callbacks ignore the Ref argument and branch on
 * mRequestFor, so a reply is matched to whichever request was started last. A presence reply is
 * posted to the Handler held in mHandler.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IDetailChatListener;

import org.json.JSONException;

public class DetailChatHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable> {

	private static final String TAG = DetailChatHelper.class.getSimpleName() + ":";
	private static final String GET_CHATLIST_REQ = "GET_CHATLIST_REQ";
	private static final String GET_DELIVERY_STATE_FOR_PACKETID = "GET_DELIVERY_STATE_FOR_PACKETID";
	private IDetailChatListener userDetailChatListener;
	private HTTPAsyncClient httpClient;
	private KliqueURLManager kliqueURLManger;
	/**
	 * Kind of the most recent request, read by both callbacks to pick the listener method; it
	 * stays null until a request method runs.
	 */
	private String mRequestFor;
	private Handler mHandler;

	public DetailChatHelper(IDetailChatListener userChatListener) {
		Log.i(TAG, "HELPER");
		this.userDetailChatListener = userChatListener;
		this.kliqueURLManger = new KliqueURLManager();
	}

	/**
	 * To send chat msg to the server
	 * 
	 * @param message
	 * @param senderIdFlag
	 * @param receiverIdFlag
	 */
	public void postChatMsg(String message, String senderIdFlag, String receiverIdFlag) {
		try {
			mRequestFor = "sendGroupMessage";
			// Percent-encodes quotes and square and curly brackets in the chat URL, then strips
			// every space; for example {"a": 1} becomes %7b%22a%22:1%7d.
			String url = kliqueURLManger.getKliqueChatURL().replace("\"", "%22").replace("[", "%5b").replace("]", "%5d")
					.replace("{", "%7b").replace("}", "%7d").replace(" ", "");

			Log.i(TAG, "getRecentChatListDetails(): %% getting url " + url);
			if (url == null) {
				Log.i(TAG, "getRecentChatListDetails(): url string is null");
			} else {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				// Requests are tagged GET_CHATLIST_REQ here and in the timestamp and presence
				// calls, but replies are told apart by mRequestFor, not by this tag.
				httpClient = new HTTPAsyncClient(GET_CHATLIST_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("senderIdentification", senderIdFlag);
				httpClient.addParam("memberIdentifications", receiverIdFlag);
				httpClient.addParam("message", message);
				httpClient.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * To get timestamp from server
	 **/
	public void getTimestampFromServer() {
		try {
			mRequestFor = "getServerTimeStamp";
			String url = kliqueURLManger.getTimeStampFromServerURL();
			Log.i(TAG, "getTimestampFromServer(): getting url " + url);
			if (url == null) {
				Log.i(TAG, "getTimestampFromServer(): url string is null");
			} else {
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_CHATLIST_REQ, url, this);
				// Add request parameter if applicable.
				httpClient.addParam("type", "timestamp");
				httpClient.execute();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** To get MSG packet delivery status If XMPP connection disconnect **/

	public void getMsgPacketDeliveryStatusInXMPPConnectionOfflineState(String usersPacketId) {

		// A null packet id starts no request and leaves mRequestFor and httpClient unchanged.
		if (usersPacketId != null) {

			try {
				Log.d(TAG, "%%%%%%% getMsgPacketDeliveryStatusInXMPPConnectionOfflineState : " + usersPacketId);
				mRequestFor = "getPacketDeliveryStatus";
				// The packet id is appended straight to the base URL with no encoding.
				String url = kliqueURLManger.getMsgPacketDeliveryStatusFromServerURL() + usersPacketId;
				Log.i(TAG, "%%%%% getMsgPacketDeliveryStatusInXMPPConnectionOfflineState(): getting url " + url);
				HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
				httpClient = new HTTPAsyncClient(GET_DELIVERY_STATE_FOR_PACKETID, url, this);
				httpClient.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * To get presence of SIP ID users
	 * 
	 * @param mHandler
	 * @param sipUserId
	 */
	public void getPresenceFromServer(Handler mHandler, String sipUserId) {
		try {
			mRequestFor = "getPresenceFromServer";
			// Kept in a field because parseJSONResponse posts the presence result to it when the
			// reply arrives.
			this.mHandler = mHandler;
			// Uses the presence URL with the SIP user id appended.
			String url = kliqueURLManger.getPresenceFromServerURL() + sipUserId;
			Log.i(TAG, "getTimestampFromServer(): getting url " + url);
			HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
			httpClient = new HTTPAsyncClient(GET_CHATLIST_REQ, url, this);
			httpClient.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onHTTPAsyncResSuccess(String Ref, String responseString, Drawable responseDrawable) {

		// The reset runs before the listener and body checks, so it happens on every successful
		// reply.
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if (userDetailChatListener == null) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
			return;
		}

		// A null body is dropped without notifying the listener of either success or error.
		if (responseString == null) {
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
			return;
		}

		try {
			this.parseJSONResponse(responseString);
		} catch (JSONException exception) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
			Log.e(TAG, exception.toString());
			userDetailChatListener.onDetailChatError(exception.toString());
		}

	}

	@Override
	public void onHTTPAsyncResError(String Ref, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// Delivery-status requests have their own error callback; every other kind, including
		// presence, goes to onDetailChatError.
		if (mRequestFor.equalsIgnoreCase("getPacketDeliveryStatus")) {
			userDetailChatListener.onMsgPacketDeliveryStatusError(errorMsg);
		} else {
			userDetailChatListener.onDetailChatError(errorMsg);
		}
	}

	private void parseJSONResponse(String responseString) throws JSONException {

		// Comparison ignores case, and each listener branch receives the raw response string
		// without parsing.
		if (mRequestFor.equalsIgnoreCase("sendGroupMessage")) {
			userDetailChatListener.onDetailChatMsgSendSuccess(responseString);
		} else if (mRequestFor.equalsIgnoreCase("getServerTimeStamp")) {
			userDetailChatListener.onTimeStampServerSuccess(responseString);
		} else if (mRequestFor.equalsIgnoreCase("getPacketDeliveryStatus")) {
			userDetailChatListener.onMsgPacketDeliveryStatusSuccess(responseString);
		} else if (mRequestFor.equalsIgnoreCase("getPresenceFromServer")) {
			// These are substring checks with Offline tested first: a body containing both words
			// sends 3, one with only Online sends 2, and one with neither sends nothing.
			if (responseString.contains("Offline")) {
				mHandler.sendEmptyMessage(3);
			} else if (responseString.contains("Online")) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}
}
