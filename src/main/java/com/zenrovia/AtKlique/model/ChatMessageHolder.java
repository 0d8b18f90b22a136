/*
 * Holds a list of chat messages, stored and returned by reference without copying.
 */
package com.zenrovia.AtKlique.model;

import java.util.ArrayList;

public class ChatMessageHolder
{
	private ArrayList<ChatMessagesModel> msgList;
	
	public ArrayList<ChatMessagesModel> getMessages()
	{
		return msgList;
	}
	
	public void setMessages(ArrayList<ChatMessagesModel> msg)
	{
		msgList = msg;
	}
}
