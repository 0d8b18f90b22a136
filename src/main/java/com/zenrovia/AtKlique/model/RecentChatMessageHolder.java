/*
 * Holds a list of recent conversations, stored and returned by reference without copying.
 */
package com.zenrovia.AtKlique.model;

import java.util.ArrayList;

public class RecentChatMessageHolder
{
	private ArrayList<RecentChatMessageModel> conversations;
	
	public ArrayList<RecentChatMessageModel> getMessages()
	{
		return conversations;
	}
	
	public void setMessages(ArrayList<RecentChatMessageModel> msg)
	{
		conversations = msg;
	}
}
