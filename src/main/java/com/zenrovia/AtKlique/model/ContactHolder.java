package com.zenrovia.AtKlique.model;

import java.util.ArrayList;

/**
 * Wrapper serialised by Gson as {"contacts":[...]}; the field name is the JSON key.
 */
public class ContactHolder
{
	private ArrayList<ContactModel> contacts;

	/**
	 * Keeps the caller's list itself, so later changes to it are serialised too.
	 */
	public void setContacts(ArrayList<ContactModel> contactList)
	{
		contacts = contactList;
	}
}
