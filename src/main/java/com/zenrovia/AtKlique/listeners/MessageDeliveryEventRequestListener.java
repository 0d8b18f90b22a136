/*
 * Implements Smack's message event notification listener with all five callbacks left empty.
 * Registering it receives cancelled, composing, delivered, displayed and offline events but takes
 * no action on any of them.
 */
package com.zenrovia.AtKlique.listeners;

import org.jivesoftware.smackx.MessageEventNotificationListener;

public class MessageDeliveryEventRequestListener implements MessageEventNotificationListener{

	@Override
	public void cancelledNotification(String arg0, String arg1) {
	}

	@Override
	public void composingNotification(String arg0, String arg1) {
	}

	@Override
	public void deliveredNotification(String arg0, String arg1) {
	}

	@Override
	public void displayedNotification(String arg0, String arg1) {
	}

	@Override
	public void offlineNotification(String arg0, String arg1) {
	}
	
}
