/*
 * Acts as the HTTPAsyncClient callback for recent-chat results and forwards them to an
 * IRecentChatListListener. A successful non-null reply goes as a raw string to
 * onRecentChatMsgSendSuccess. Failures go to one of two error methods, chosen by mRequestFor.
 */
package com.zenrovia.AtKlique.connectionhelper;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenrovia.AtKilque.network.HTTPAsyncClient;
import com.zenrovia.AtKilque.network.HTTPAsyncTaskListener;
import com.zenrovia.AtKlique.helpers.KliqueURLManager;
import com.zenrovia.AtKlique.listeners.IRecentChatListListener;

import org.json.JSONException;

/**
 * Reports recent chat list results, but no method here sends a request, so httpClient and
 * mRequestFor stay null unless set elsewhere in this class; errors then go to
 * onRecentChatListError.
 */
public class RecentChatListHelper implements HTTPAsyncTaskListener<Boolean, String, Drawable> {

	private static final String TAG = RecentChatListHelper.class.getSimpleName() + ":";
	private static final String GET_CHATLIST_REQ = "GET_CHATLIST_REQ";
	private static final String GET_DELIVERY_STATE_FOR_PACKETID = "GET_DELIVERY_STATE_FOR_PACKETID";
	private IRecentChatListListener userRecentChatListListener;
	private HTTPAsyncClient httpClient;
	private KliqueURLManager kliqueURLManger;
	/**
	 * Only read, in onHTTPAsyncResError, to choose between the two error callbacks.
	 */
	private String mRequestFor;

	public RecentChatListHelper(IRecentChatListListener userChatListListener) {
		Log.i(TAG, "HELPER");
		this.userRecentChatListListener = userChatListListener;
		kliqueURLManger = new KliqueURLManager();
		// Calls getKliqueChatURL once here just to log it.
		Log.d(TAG, " GET_CHATLIST_REQ GET_DELIVERY_STATE_FOR_PACKETID " + kliqueURLManger.getKliqueChatURL());

	}

	@Override
	public void onHTTPAsyncResSuccess(String Ref, String responseString, Drawable responseDrawable) {

		// The reset runs before the listener and null-body checks.
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);

		if (userRecentChatListListener == null) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): listener is not set");
			return;
		}

		// A null body returns without notifying the listener.
		if (responseString == null) {
			Log.w(TAG, "onHTTPAsyncResSuccess(): null response");
			return;
		}

		try {

			this.parseJSONResponse(responseString);

		} catch (JSONException exception) {
			Log.e(TAG, "onHTTPAsyncResSuccess(): error parsing json response");
			Log.e(TAG, exception.toString());
			// Parse failures use the same error callback as non-delivery transport errors.
			userRecentChatListListener.onRecentChatListError(exception.toString());
		}

	}

	@Override
	public void onHTTPAsyncResError(String Ref, int errorCode, String errorMsg) {
		HTTPAsyncClient.resetHTTPAsyncClient(httpClient);
		// The constant is the receiver of equalsIgnoreCase, so a null mRequestFor compares as
		// false instead of throwing.
		if ("getPacketDeliveryStatus".equalsIgnoreCase(mRequestFor)) {
			userRecentChatListListener.onMsgPacketDeliveryStatusError(errorMsg);
		} else {
			userRecentChatListListener.onRecentChatListError(errorMsg);
		}
	}

	private void parseJSONResponse(String responseString) throws JSONException {

		// The raw body is forwarded with no parsing.
		userRecentChatListListener.onRecentChatMsgSendSuccess(responseString);

	}

}
