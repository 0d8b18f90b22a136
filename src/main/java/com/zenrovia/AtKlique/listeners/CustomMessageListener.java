/*
 * Sorts each incoming chat message by marker substrings in its body. Receipt and acknowledgement
 * bodies update the stored delivery state of an earlier message. Any other body is saved as a new
 * message, answered with a receipt, broadcast inside the app and, when the app is not in the
 * foreground, shown as a notification. Each database step opens the InsertMessageIntoLocalDBHelper
 * data source, makes one call and closes it again. The packetId field keeps the last packet marked
 * as delivered to its destination, so a repeated delivery receipt for that packet is skipped.
 */
package com.zenrovia.AtKlique.listeners;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.InsertMessageIntoLocalDBHelper;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/*
 * Custom implementation of MessageListner which will be notified when a
 * message comes from server.
 * 
 * It parses the message body and stores relevant information into the DB.
 */
public class CustomMessageListener implements MessageListener
{
	private static final String TAG = CustomMessageListener.class.getSimpleName() + ":";
	
	/**
	 * Last packet id that this listener marked as delivered to its destination. The first and
	 * third branches both set it, and the third branch compares against it. It starts empty.
	 */
	private String packetId = "";
	
    @Override
    public void processMessage(Chat chat, Message message)
    {
    	String msgText = message.getBody();
    	Log.d(TAG, "%%%%%% PROCESS MESSAGE : " + msgText + " packetID : " + message.getPacketID());
    	// A message with no body is dropped with no database, broadcast or reply work.
    	if (msgText != null)
    	{
    		// The branches are tested in this order and only the first match runs, so a body
    		// holding several markers is handled by the earliest one. Here the row updated is the
    		// one keyed by the incoming message's own packet id, not an id read from the body.
    		if (msgText.contains("client_receipt_d0vet@il@server/Client"))
    		{
    			try
    			{
        			InsertMessageIntoLocalDBHelper.openDataSource();
        			InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(message.getPacketID(), Constants.MESSAGE_DELIVERED_TO_DESTINATION);
        			InsertMessageIntoLocalDBHelper.closeDataSource();
        			packetId = message.getPacketID();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else if (msgText.contains("ServerAcknowledgement"))
    		{
    			try
    			{
    				// The acknowledgement body must parse as JSON with a packid key. A body that
    				// contains the marker but does not parse falls into the catch and changes
    				// nothing.
    				JSONObject messageParser = new JSONObject(msgText);
        			InsertMessageIntoLocalDBHelper.openDataSource();
        			InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(messageParser.getString("packid"), Constants.MESSAGE_DELIVERED_TO_SERVER);
        			InsertMessageIntoLocalDBHelper.closeDataSource();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else if (msgText.contains("DeliveryReceipt"))
    		{
    			try
    			{
    				JSONObject messageParser = new JSONObject(msgText);
    				// For example, a receipt for packid "abc" that arrives twice in a row updates
    				// the row only once. Any other id marked in between resets the comparison, and
    				// "abc" would then be updated again.
    				if (!messageParser.getString("packid").equals(packetId))
    				{
	        			InsertMessageIntoLocalDBHelper.openDataSource();
	        			InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(messageParser.getString("packid"), Constants.MESSAGE_DELIVERED_TO_DESTINATION);
	        			InsertMessageIntoLocalDBHelper.closeDataSource();
	        			packetId = messageParser.getString("packid");
    				}
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else if (message.getBody().contains("server_receipt_d0vet@il@server/Administrator"))
    		{
    			try
    			{
        			InsertMessageIntoLocalDBHelper.openDataSource();
        			InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(message.getPacketID(), Constants.MESSAGE_DELIVERED_TO_SERVER);
        			InsertMessageIntoLocalDBHelper.closeDataSource();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    		else
    		{
    			// Any body without one of the markers above is treated as a new chat message and
    			// stored under its packet id.
    			Log.d(TAG, " processMessage : " + message.getPacketID());
    			try
    			{
    				InsertMessageIntoLocalDBHelper.openDataSource();
    				InsertMessageIntoLocalDBHelper.storeMsgstoDataSource(msgText, message.getPacketID());
    				InsertMessageIntoLocalDBHelper.closeDataSource();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
				if (!message.getBody().contains("server_receipt_d0vet@il@server/Administrator"))
				{
	    			try
	    			{
	    				if (!msgText.contains("DeliveryReceipt"))
	    				{
		    				// Sends back a message whose body is the first branch's marker,
		    				// passing on the received packet id. If storing failed above, the
		    				// reply is still sent.
		    				XMPPManagerClass.sendMessage(message.getFrom(), message.getTo(),
		        					"client_receipt_d0vet@il@server/Client", message.getPacketID());
	    				}
	    			}
	    			catch (Exception e)
	    			{
	    				e.printStackTrace();
	    			}
				}
    			Log.d(TAG, "%%%%%%%%% Message : " + msgText);
				
				/*
				 * Send broadcast to display the new message
				 * which is received
				 */
				sendLocalBroadCast(Constants.NEW_MESSAGE_IDENTIFIER, msgText,
						message.getPacketID());
				
				// The notification appears only when the app is not in the foreground. The local
				// broadcast above is sent in both cases.
				if(!UIHelper.applicationForegroundTestTask())
					UIHelper.createNotifications(msgText);
    		}
    	}
    }

    /*
     * Function to send local broadcast
     */
    private void sendLocalBroadCast(String identifier, String Msg,
    		String packetId)
    {
    	// Receivers filter on the identifier as the action and must read the extras under the
    	// exact keys Message and PacketID. LocalBroadcastManager delivers only within this app's
    	// process.
    	Intent intent = new Intent();
 		intent.setAction(identifier);
 		intent.putExtra("Message", Msg);
 		intent.putExtra("PacketID", packetId);
 		
 		LocalBroadcastManager.getInstance(AtKliqueApplicationClass.getContext()).sendBroadcast(intent);
    }
}
