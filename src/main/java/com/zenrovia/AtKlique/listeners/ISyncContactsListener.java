/*
 * Success and error callbacks for contact sync, each given a string.
 */
package com.zenrovia.AtKlique.listeners;

public interface ISyncContactsListener
{
	public void onSyncContactsSuccess(String result);
	
	public void onSyncContactsError(String message);
}
