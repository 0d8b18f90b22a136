/*
 * Holds one chat message: its number, ids, endpoints, text, timestamp, delivery state, group
 * details and file flag, each exposed to Gson. parseChatMsgString builds an instance from a server
 * JSON string that carries a MsgList array. The int fields isGroup, isMsgDelivered and isGroupExit
 * act as flags, while isFile is kept as a string.
 */
package com.zenrovia.AtKlique.model;

import com.google.gson.annotations.Expose;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessagesModel
{
	@Expose
	private int MsgNum;
	
	@Expose
	private int isGroup;
	
	@Expose
	private String messageId;
	
	@Expose
	private String source;
	
	@Expose
	private String destination;
	
	@Expose
	private String message;
	
	@Expose
	private String timestamp;
	
	@Expose
	private String msgPacketId;
	
	@Expose
	private String msgFromNumber;

	@Expose
	private String msgToNumber;
	
	@Expose
	private int isMsgDelivered;
	
	@Expose
	private String groupOwner;
	
	@Expose
	private String groupName;
	
	@Expose
	private int isGroupExit;
	
	/**
	 * File flag kept as a string. parseChatMsgString sets it to "0" when the JSON has no isFile
	 * key.
	 */
	@Expose
	private String isFile;
	

	/**
	 * Arguments map onto fields in order. isGroupChat goes to isGroup, chatMessageId to messageId,
	 * chatMessageFrom to source, chatMessageTo to destination, chatMessageText to message and
	 * chatMessageTimeStamp to timestamp.
	 */
	public ChatMessagesModel(int MsgNum, int isGroupChat, String chatMessageId, String chatMessageFrom,
			String chatMessageTo, String chatMessageText, String chatMessageTimeStamp,
			String msgPacketId, String msgFromNumber, String msgToNumber, int isMsgDelivered,
			String groupOwner, String groupName, int isGroupExit, String isFile) 
	{
		super();
		this.MsgNum = MsgNum;
		isGroup = isGroupChat;
		messageId = chatMessageId;
		source = chatMessageFrom;
		destination = chatMessageTo;
		message = chatMessageText;
		timestamp = chatMessageTimeStamp;
		this.msgPacketId = msgPacketId;
		this.msgFromNumber = msgFromNumber;
		this.msgToNumber = msgToNumber;
		this.isMsgDelivered = isMsgDelivered;
		this.groupOwner = groupOwner;
		this.groupName = groupName;
		this.isGroupExit = isGroupExit;
		this.isFile = isFile;
	}
	
	/**
	 * Leaves every String null and every int 0 until setters fill them. parseChatMsgString starts
	 * from this constructor.
	 */
	public ChatMessagesModel() 
	{
	}

	public String getMsgPacketId()
	{
		return msgPacketId;
	}

	public void setMsgPacketId(String msgPacketId)
	{
		this.msgPacketId = msgPacketId;
	}

	public int getIsMsgDelivered()
	{
		return isMsgDelivered;
	}

	public void setIsMsgDelivered(int isMsgDelivered)
	{
		this.isMsgDelivered = isMsgDelivered;
	}

	public int getIsGroup()
	{
		return isGroup;
	}

	public void setIsGroup(int isGroup)
	{
		this.isGroup = isGroup;
	}

	public int getMsgNum()
	{
		return MsgNum;
	}

	public void setMsgNum(int msgNum)
	{
		MsgNum = msgNum;
	}
	
	public String getChatMessageId() {
		return messageId;
	}

	public void setChatMessageId(String chatMessageId) {
		this.messageId = chatMessageId;
	}

	public String getChatMessageFrom() {
		return source;
	}

	public String getMsgFromNumber() {
		return msgFromNumber;
	}

	public void setMsgFromNumber(String msgFromNumber) {
		this.msgFromNumber = msgFromNumber;
	}

	public String getMsgToNumber() {
		return msgToNumber;
	}

	public void setMsgToNumber(String msgToNumber) {
		this.msgToNumber = msgToNumber;
	}

	public void setChatMessageFrom(String chatMessageFrom) {
		this.source = chatMessageFrom;
	}

	public String getChatMessageTo() {
		return destination;
	}

	public void setChatMessageTo(String chatMessageTo) {
		this.destination = chatMessageTo;
	}

	public String getChatMessageText() {
		return message;
	}

	public void setChatMessageText(String chatMessageText) {
		this.message = chatMessageText;
	}

	public String getChatMessageTimeStamp() {
		return timestamp;
	}

	public void setChatMessageTimeStamp(String chatMessageTimeStamp) {
		this.timestamp = chatMessageTimeStamp;
	}
	
	public String getGroupOwner() {
		return groupOwner;
	}

	public void setGroupOwner(String groupOwner) {
		this.groupOwner = groupOwner;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getIsGroupExit() {
		return isGroupExit;
	}

	public void setIsGroupExit(int isGroupExit) {
		this.isGroupExit = isGroupExit;
	}

	
	public String  getIsFile() {
		return isFile;
	}

	public void setIsFile(String isFile) {
		this.isFile = isFile;
	}

	/**
	 * Always returns a new model, never null, even when msg is null or parsing fails. Each entry
	 * of MsgList is written into the same object, so the result carries the last entry's values. A
	 * field the last entry does not set, such as the packet id when that entry has neither id key,
	 * keeps the earlier entry's value.
	 */
	public static ChatMessagesModel parseChatMsgString(String msg)
	{
		ChatMessagesModel messageObject = new ChatMessagesModel();
		
		if (msg != null)
		{
			try
			{
				JSONObject messageParser = new JSONObject(msg);
				
				// getJSONArray throws when MsgList is missing. The catch swallows it and the model
				// is returned empty.
				JSONArray messageArrayList = messageParser.getJSONArray("MsgList");
	
				for(int i=0;i<messageArrayList.length();i++)
				{
					// Default file flag, used when an entry has no isFile key.
					String isFile = "0";
					JSONObject message = messageArrayList.getJSONObject(i);
					// The numeric fields arrive as JSON strings and go through Integer.parseInt. A
					// value such as "7" gives 7, while "x" throws, which ends the loop and keeps
					// only the fields already set.
					messageObject.setMsgNum(Integer.parseInt(message.getString("MsgNum")));
					messageObject.setIsGroup(Integer.parseInt(message.getString("isGroupChat")));
					
					messageObject.setChatMessageId(message.getString("MsgId"));
					
					messageObject.setChatMessageFrom(message.getString("From"));
					
					messageObject.setChatMessageTo(message.getString("To"));
					
					messageObject.setChatMessageText(message.getString("Message"));
					
					messageObject.setMsgFromNumber(message.getString("fromNumber"));
					
					messageObject.setMsgToNumber(message.getString("toNumber"));
					
					// packetId wins over uniqueMessageId. When neither key is present, the packet
					// id is left unchanged.
					if (message.has("packetId"))
					{
						messageObject.setMsgPacketId(message.getString("packetId"));
					}
					else if (message.has("uniqueMessageId"))
					{
						messageObject.setMsgPacketId(message.getString("uniqueMessageId"));
					}
					
					messageObject.setChatMessageTimeStamp(message.getString("timestamp"));
					
					messageObject.setGroupOwner(message.getString("groupOwner"));
					
					messageObject.setGroupName(message.getString("groupName"));
					
					messageObject.setIsGroupExit(Integer.parseInt(message.getString("isGroupExit")));
					
					if (message.has("isFile"))
					{
						messageObject.setIsFile(message.getString("isFile"));
					}
					
					else
					{
						messageObject.setIsFile(isFile);
					}
				}
			}
			catch (Exception e)
			{
				// The error is only printed, and the partly filled object is still returned.
				e.printStackTrace();
			}
			
		}
		
		return messageObject;
	}
	
}
