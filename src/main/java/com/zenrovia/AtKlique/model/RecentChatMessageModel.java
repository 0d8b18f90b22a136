/*
 * Holds one recent-chat entry, each field exposed to Gson. It carries the subject, message id,
 * last message text, source, timestamp, members' sip ids and mobile numbers, and the seen, group
 * and exit int flags. It also holds the group owner and name and a string file flag. It is built
 * either empty and filled through setters, or all at once through the thirteen-argument
 * constructor.
 */
package com.zenrovia.AtKlique.model;

import com.google.gson.annotations.Expose;

public class RecentChatMessageModel
{
	@Expose
	private String msgSubject;
	
	@Expose
	private String messageId;
	
	/**
	 * Read and written through getMessage and setMessage.
	 */
	@Expose
	private String recentMessage;
	
	@Expose
	private String source;
	
	@Expose
	private String timeStamp;
	
	/**
	 * Read and written through getMembers and setMembers.
	 */
	@Expose
	private String membersDestinationSipId;
	
	@Expose
	private String membersDestinationMobileNo;
	
	@Expose
	private int msgIsSeen;
	
	@Expose
	private int isGroupConversation;
	
	@Expose
	private String groupOwner;
	
	@Expose
	private String groupName;
	
	@Expose
	private int isGroupExit;
	
	@Expose
	private String isFile;

	/**
	 * Leaves every String null and every int 0.
	 */
	public RecentChatMessageModel()
	{
		
	}

	public String getMembersDestinationMobileNo() {
		return membersDestinationMobileNo;
	}

	public void setMembersDestinationMobileNo(String membersDestinationMobileNo) {
		this.membersDestinationMobileNo = membersDestinationMobileNo;
	}

	public int getIsGroupConversation() {
		return isGroupConversation;
	}

	public void setIsGroupConversation(int isGroupConversation) {
		this.isGroupConversation = isGroupConversation;
	}

	public String getMembers()
	{
		return membersDestinationSipId;
	}

	public void setMembers(String members)
	{
		this.membersDestinationSipId = members;
	}

	/**
	 * Parameters map to fields in order. msgId becomes messageId, msgText becomes recentMessage,
	 * msgFrom becomes source, members becomes membersDestinationSipId, membersMobileNo becomes
	 * membersDestinationMobileNo and isSeen becomes msgIsSeen.
	 */
	public RecentChatMessageModel(String msgSubject, String msgId, String msgText, String msgFrom,
			String msgTimeStamp, String members, String membersMobileNo, int isSeen,
			int isGroup, String groupOwner, String groupName, int isGroupExit, String isFile)
	{
		super();
		this.msgSubject = msgSubject;
		this.messageId = msgId;
		this.recentMessage = msgText;
		this.source = msgFrom;
		this.timeStamp = msgTimeStamp;
		this.membersDestinationSipId = members;
		this.membersDestinationMobileNo = membersMobileNo;
		this.msgIsSeen = isSeen;
		this.isGroupConversation = isGroup;
		this.groupOwner = groupOwner;
		this.groupName = groupName;
		this.isGroupExit = isGroupExit;
		this.isFile = isFile;
	}
	
	public String getMsgSubject() {
		return msgSubject;
	}

	public void setMsgSubject(String msgSubject) {
		this.msgSubject = msgSubject;
	}
	
	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getMessage()
	{
		return recentMessage;
	}

	public void setMessage(String message)
	{
		this.recentMessage = message;
	}

	public String getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public int getMsgIsSeen()
	{
		return msgIsSeen;
	}

	public void setMsgIsSeen(int msgIsSeen)
	{
		this.msgIsSeen = msgIsSeen;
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

	public String getIsFile() {
		return isFile;
	}

	public void setIsFile(String isFile) {
		this.isFile = isFile;
	}

}
