package com.zenrovia.AtKlique.listeners;

/**
 * Callbacks for the result of creating the xmpp connection
 */
public interface IXMPPConnectionSuccessListener
{	
	/**
	 * Both outcomes report a string message.
	 */
	public void onXMPPConnectionSuccess(String message);
	
	public void onXMPPConnectionError(String message);
}
