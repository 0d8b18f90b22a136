/*
 * Listens for roster changes. When a presence change comes from an address containing
 * "@server/Client", it records the roster's presence text for that user in an application-wide
 * list and sends a local broadcast with no extras, so listeners can refresh. Added, deleted and
 * updated entry events are ignored. Any exception while handling a presence is printed and
 * swallowed.
 */
package com.zenrovia.AtKlique.listeners;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;

import java.util.Collection;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class UserPresenceListner implements RosterListener {

	Roster mRoster;

	public UserPresenceListner(Roster roster) {
		super();
		mRoster = roster;
		AtKliqueApplicationClass.getUserPresenceList();
		
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
	}

	@Override
	public void presenceChanged(Presence presence) {
		try {
			String user = presence.getFrom();
			// Asks the roster for the user's presence instead of using the received packet, and it
			// is that object's toString text that gets stored.
			Presence bestPresence = mRoster.getPresence(user);

			Log.d("TAG", "##### BestPresence @@@ : " + user + ":  " + bestPresence.toString());
			// Addresses without "@server/Client" are logged and then dropped. The stored key is
			// trimmed, but the roster lookup above used the untrimmed address.
			if(user.contains("@server/Client")){
				
				AtKliqueApplicationClass.insertEntryIntoUserPresenceList(user.trim()
						, bestPresence.toString());
				
				sendLocalBroadCastToNotifyMsgDelivery();
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Function to send local broadcast
	 */
	private static void sendLocalBroadCastToNotifyMsgDelivery(){

		Intent intent = new Intent();
		intent.setAction(Constants.USER_PRESENCE_CHANGED_IDENTIFIER);

		LocalBroadcastManager.getInstance(AtKliqueApplicationClass.getContext()).
		sendBroadcast(intent);
	}
}
