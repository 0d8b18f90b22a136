/*
 * Success and error callbacks for fetching contacts from the server.
 */
package com.zenrovia.AtKlique.listeners;

public interface IFetchServerContactsListener
{
	public void onFetchServerContactsRequestSuccess(String result);
	
	public void onFetchServerContactsRequestError(String message);
}
