/*
 * Callbacks for the recent chat list, covering a message send result, list errors, packet delivery
 * status results and the server timestamp result.
 */
package com.zenrovia.AtKlique.listeners;

/*
 * Interface to initiate chat activity 
 */
public interface IRecentChatListListener
{
	public void onRecentChatMsgSendSuccess(String chatRoom);
	
	public void onRecentChatListError(String message);
	
	public void onMsgPacketDeliveryStatusSuccess(String result);
	
	public void onMsgPacketDeliveryStatusError(String message);
	
	public void onTimeStampServerSuccess(String result);
}
