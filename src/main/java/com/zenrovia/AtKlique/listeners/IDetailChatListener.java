/*
 * Callbacks for a detail chat screen, with string results for the server timestamp, message send,
 * general errors and packet delivery status.
 */
package com.zenrovia.AtKlique.listeners;

public interface IDetailChatListener {

	public void onTimeStampServerSuccess(String result);

	public void onDetailChatMsgSendSuccess(String result);

	public void onDetailChatError(String message);
	
	public void onMsgPacketDeliveryStatusSuccess(String result);
	
	public void onMsgPacketDeliveryStatusError(String message);
}
