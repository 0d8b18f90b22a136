/*
 * Stores incoming chat messages in the local database. storeMsgstoDataSource parses a JSON batch,
 * writes each message to chat history unless its packet id is already there, and inserts or
 * updates the matching recent-chat entry. Delivery updates go through
 * updateDeliveryResultForMessge, which also notifies the app with a local broadcast. All state is
 * static. openDataSource must run first: it loads the user's number, sip id and the seen message
 * id from shared preferences, and it opens the three data sources that closeDataSource closes.
 * recentMsgWithContact and recentMsgWithSipId are scratch fields, set for each message either
 * directly or by getGroupMembers and then read by the same loop.
 */
package com.zenrovia.AtKlique.helpers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.dbhelpers.ContactsDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertMessageIntoLocalDBHelper {
	//DATA-SOURCE
	private static ChatHistoryDataSource mChatHistoryDataSrc;
	private static ContactsDataSource mContactsDataSrc;
	private static RecentMessageDataSource mRecentMessageDataSrc;
	
	/**
	 * The two recent fields hold the other participants of the message being processed,
	 * comma-separated for groups, and they keep their values between messages and between calls.
	 */
	private static String recentMsgWithSipId,recentMsgWithContact,mUserSipId,mUserMobileNo,mOnGoingConversationMsgId;
	private static final String TAG = InsertMessageIntoLocalDBHelper.class.getSimpleName();
	
	public static void openDataSource() {
		mOnGoingConversationMsgId = SharedPrefHelpers.getValueFromStoredSharedPrefrence(AtKliqueApplicationClass.getContext(),"CHAT_MESSAGE_SEEN","MESSAGE_ID");
		mUserMobileNo = SharedPrefHelpers.getValueFromStoredSharedPrefrence(AtKliqueApplicationClass.getContext(),Constants.SHARED_PREF_FILENAME,Constants.SHARED_PREF_MOBILE);
		mUserSipId = SharedPrefHelpers.getValueFromStoredSharedPrefrence(AtKliqueApplicationClass.getContext(),Constants.SHARED_PREF_FILENAME,Constants.SHARED_PREF_USER_SIP_ID);
		
		// Each data source is opened here and stays open until closeDataSource; the other methods
		// use the sources without opening them.
		mContactsDataSrc = new ContactsDataSource(AtKliqueApplicationClass.getContext());
        mContactsDataSrc.open();
		
		mRecentMessageDataSrc = new RecentMessageDataSource(AtKliqueApplicationClass.getContext());
	    mRecentMessageDataSrc.open();
	    
	    mChatHistoryDataSrc = new ChatHistoryDataSource(AtKliqueApplicationClass.getContext());
        mChatHistoryDataSrc.open();
	}
	
	public static void storeMsgstoDataSource(String dataInfo,String packetID){
		
		// The batch's packet id is given to its first message and, numbered, to the others. A
		// batch without one can't be recognised when it comes again: it gets an id of its own.
		packetID = (packetID == null) ? "Not Avaliable " + UUID.randomUUID() : packetID;
		
		Log.d(TAG, "nGSV_storeMsgsOnChatPage : "+ dataInfo);
        
        // A null batch or the literal "false" stores nothing.
        if(dataInfo != null && !dataInfo.equals("false")){
			try {
				// One try covers the whole loop. An exception in any message, such as a missing
				// key, stops the rest of the batch, while messages already written stay stored.
				JSONObject Parser = new JSONObject(dataInfo);
				JSONArray test = Parser.getJSONArray("MsgList");
				int Msg_Count = test.length();
				for(int i = 0; i< Msg_Count;i++){	
					 String isAttachement = "0";
					 JSONObject message = test.getJSONObject(i);
					 // Example: packet id "P7" with three messages gives "P7", "P7_1" and "P7_2",
					 // so each message has its own key for the duplicate check below.
					 String msgPacketId = (i == 0) ? packetID : packetID + "_" + i;
					 String incomingMsgId = message.getString("MsgId");
					 // isFile is optional; without it the message counts as text ("0").
					 if(message.has("isFile"))
					 {
						 isAttachement = message.getString("isFile");
					 }
		             ChatMessagesModel chatMsg = new ChatMessagesModel(message.getInt("MsgNum"),message.getInt("isGroupChat"),message.getString("MsgId"), message.getString("From").replace(" ", ""), message.getString("To").replace(" ", ""),message.getString("Message"),  UIHelper.getCurrentTimstamp(), msgPacketId, message.getString("fromNumber"), message.getString("toNumber"),Integer.parseInt(Constants.MESSAGE_IS_INCOMING), message.getString("groupOwner"), message.getString("groupName"), message.getInt("isGroupExit"),isAttachement);
		             // Group messages take their participants from getGroupMembers, which sets the
		             // two recent fields as a side effect.
		             if(message.getInt("isGroupChat") == 1){
		            	getGroupMembers(message.getString("toNumber").replace(" ", ""), message.getString("To").replace(" ", ""),message.getString("fromNumber").replace(" ", ""), message.getString("From").replace(" ", ""));
		             }else{
		            	 // In a one-to-one chat the other party is the receiver when the user sent
		            	 // the message, and otherwise the sender.
		            	 if(message.getString("fromNumber").equals(mUserMobileNo)){
		            		 recentMsgWithContact = message.getString("toNumber");
		            		 recentMsgWithSipId = message.getString("To");
		            	 }else{
		            		 recentMsgWithContact = message.getString("fromNumber");
		            		 recentMsgWithSipId = message.getString("From");
		            	 }		            	 
		             }
		             // Names are looked up in the server contacts; an empty result falls back to
		             // the message's displayName.
		             String memberNames = getGroupMembersName(recentMsgWithSipId);
		             if(memberNames.length() == 0)
		             {
		            	 memberNames = message.getString("displayName");
		             }
		             
		             int msgIsSeen = 0;
		             // Only the message whose id equals the stored CHAT_MESSAGE_SEEN id gets 0;
		             // every other message gets 1.
		             if(mOnGoingConversationMsgId.equals(incomingMsgId)){
		            	 msgIsSeen =0;   
		             }else{
		            	   msgIsSeen =1;
		             }
		             
		             RecentChatMessageModel recentChat;
		            
		             if(message.getInt("isGroupChat") == 1){
		            	 
		            	 String subject;
		            	 String latestMessage;
		            	 
		            	 // isFile must parse as an integer, otherwise the batch stops. A value of
		            	 // 1 shows "Image" in place of the text, and group previews are prefixed
		            	 // with the sender's displayName.
		            	 if(Integer.parseInt(isAttachement) == 1)
		            	 {
		            		 subject = "Group: Image";
		            		 latestMessage = message.getString("displayName") + ": " + "Image";
		            	 }else
		            	 {
		            		 subject = "Group: " + message.getString("Message");
		            		 latestMessage = message.getString("displayName") + ": " + message.getString("Message");
		            	 }
		            	 
		            	 recentChat = new RecentChatMessageModel(subject, message.getString("MsgId"), latestMessage, recentMsgWithSipId, UIHelper.getCurrentTimstamp(), memberNames, recentMsgWithContact, msgIsSeen, message.getInt("isGroupChat"), message.getString("groupOwner"), message.getString("groupName"), message.getInt("isGroupExit"),isAttachement);
		            	 
		             }else{
		            	 String subject;
		            	 String latestMessage;
		            	 if(Integer.parseInt(isAttachement) == 1)
		            	 {
		            		 subject = "Subject: Image";
		            		 latestMessage = "Image";
		            	 }else
		            	 {
		            		 subject = "Subject: " + message.getString("Message");
		            		 latestMessage = message.getString("Message");
		            	 }
		            	 
		            	 recentChat = new RecentChatMessageModel(subject, message.getString("MsgId"), latestMessage, recentMsgWithSipId, UIHelper.getCurrentTimstamp(), memberNames, recentMsgWithContact, msgIsSeen, message.getInt("isGroupChat"), message.getString("groupOwner"), message.getString("groupName"), message.getInt("isGroupExit"),isAttachement);
		            	 
		             }
		             
		             // Guards against storing the same message twice in chat history when a batch
		             // is delivered again.
		             if(!mChatHistoryDataSrc.checkIfPacketIdPresent(chatMsg.getMsgPacketId()))
		             {
		            	 mChatHistoryDataSrc.insertEntry(chatMsg);
		             }
		             
		             // A return of 0 from insertEntry is taken to mean the entry already exists,
		             // so that row is updated with this latest message instead.
		             if(mRecentMessageDataSrc.insertEntry(recentChat) == 0){
		            	 mRecentMessageDataSrc.updateEntry(recentChat);
		             }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	public static void updateDeliveryResultForMessge(String packetID, String deliveryStatus)
	{
		Log.d(TAG,"%%%%%%% Update PacketID : "+packetID );
		try{
			// Sets the status on the chat-history rows for this packet id, then broadcasts it. If
			// the update throws, no broadcast is sent.
			mChatHistoryDataSrc.updateDeliveryStatusForMsgPacketId(packetID, deliveryStatus);
			sendLocalBroadCastToNotifyMsgDelivery(Constants.MESSAGE_DELIVERED_IDENTIFIER,packetID, deliveryStatus);	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Joins the group's other participants into recentMsgWithContact and recentMsgWithSipId: the
     * sender is added to the recipient lists and the user's own number and sip id are removed.
     * Example: numbers "111,222", sender "333" and user "222" give "111,333". List.remove drops
     * only the first occurrence, and an empty result leaves the earlier field value unchanged.
     */
    public static void getGroupMembers(String contactNumbers, String sipids,String fromNumber,String fromSipIds) {
        
        try{
        	List<String> contacts= Arrays.asList(contactNumbers.split(","));
        	List<String> sipIdsList= Arrays.asList(sipids.split(","));
        	ArrayList<String> contactList = new ArrayList<String>(contacts);
    		ArrayList<String> sipIDList	 = new ArrayList<String>(sipIdsList);
    		contactList.add(fromNumber);
    		sipIDList.add(fromSipIds);
        	contactList.remove(mUserMobileNo);
        	sipIDList.remove(mUserSipId);
        	for(int i = 0; i < contactList.size(); i++){
        		if(i == 0){
        			recentMsgWithContact = contactList.get(i);
        		}else{
        			recentMsgWithContact += "," + contactList.get(i);
        		}
        	}
        	
    		for(int i = 0; i < sipIDList.size(); i++){
        		if(i == 0){
        			recentMsgWithSipId = sipIDList.get(i);
        		}else{
        			recentMsgWithSipId += "," + sipIDList.get(i);
        		}
        	}
    		
    		
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
    /**
     * Maps each comma-separated sip id to a contact name from the server contacts JSON in shared
     * preferences, then joins the names with commas in the same order.
     */
    public static String getGroupMembersName(String groupMembersSipId){
    	List<String> tokenList= Arrays.asList(groupMembersSipId.split(","));
    	String[] membersSid = groupMembersSipId.split(",");
    	ArrayList<String> arrayList = new ArrayList<>();
    	String names = "";
    	try {
			String contactsJsonString = SharedPrefHelpers.getValueFromStoredSharedPrefrence(AtKliqueApplicationClass.getContext(),Constants.SHARED_PREF_USER,Constants.SHARED_PREF_SERVER_CONTACTS_JSON);
			JSONObject jSONObjectFromMessageFromServer;
			try {
				jSONObjectFromMessageFromServer = new JSONObject(contactsJsonString);
				final JSONArray jsonArray = jSONObjectFromMessageFromServer.getJSONArray("contacts");
				for(int j = 0; j < membersSid.length; j++){
					boolean value = false;
					for(int i = 0;i < jsonArray.length();i ++){
				        JSONObject obj = jsonArray.getJSONObject(i);
				        //check if the key sipid is present
				        if(obj.has(Constants.CONTACT_SIP_ID)){
					        if(membersSid[j].equalsIgnoreCase(obj.getString(Constants.CONTACT_SIP_ID).trim())){//checking if this member's sipid matches the contact's sipid
					        	arrayList.add(obj.getString(Constants.CONTACT_NAME));
					        	value = true;
					        	break;
					        }
				        }  
				    }
					// A match is trimmed and compared ignoring case. With no match, the text
					// before the first "0." is used: for example "5550.host" gives "555", and an
					// id without "0." is used whole.
					if(value == false){
						// no matching contact: use the part of the sip id before "0."
						String[] sipContactNumber = membersSid[j].split("0\\.");
						String sipId = sipContactNumber[0];
						arrayList.add(sipId);
					}
				}
    		
			} catch (JSONException e) {
				// If the stored JSON can't be parsed, the names found so far are still joined;
				// with none found the result is empty.
				e.printStackTrace();
			}
			 
		 	for(int i = 0; i < arrayList.size(); i++){
	    		if(i == 0){
	    			names = arrayList.get(i);
	    		}else{
	    			names += "," + arrayList.get(i);
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return names ;
    }
    
    /**
     * LocalBroadcastManager delivers only within this app's process. Receivers match on the action
     * and read the "PacketID" and "MsgDeliveryStatus" extras.
     */
    private static void sendLocalBroadCastToNotifyMsgDelivery(String identifier, String messagePacketId,String deliveryStatus)
	{
		Intent intent = new Intent();
		intent.setAction(identifier);
		intent.putExtra("PacketID",messagePacketId);
		intent.putExtra("MsgDeliveryStatus",deliveryStatus);
		LocalBroadcastManager.getInstance(AtKliqueApplicationClass.getContext()).sendBroadcast(intent);
	}
	
	/**
	 * Needs openDataSource to have run, since the fields are assigned only there. After closing,
	 * storing and updating need another openDataSource.
	 */
	public static void closeDataSource(){
		mContactsDataSrc.close();
		mRecentMessageDataSrc.close();
		mChatHistoryDataSrc.close();
	}
}
