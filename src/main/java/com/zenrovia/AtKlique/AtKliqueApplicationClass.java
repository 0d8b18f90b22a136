/*
 * Keeps process-wide state in static fields: the Application object, one lazily made instance of
 * each home-screen fragment, a presence map and a foreground marker. sApplicationInstance is set
 * in onCreate, so getContext and getApplicationInstance can be used only after that.
 */
package com.zenrovia.AtKlique;

import android.app.Application;
import android.content.Context;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.fragments.ChatsFragment;
import com.zenrovia.AtKlique.fragments.ContactsFragment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application class: holds the application context, the two home-screen fragments, the presence
 * of roster contacts (full JID to presence text) and the marker of the screen in the foreground.
 */
public class AtKliqueApplicationClass extends Application {

	private static AtKliqueApplicationClass sApplicationInstance;
	private static ChatsFragment sChatFragment;
	private static ContactsFragment sContactFragment;
	/**
	 * A ConcurrentHashMap lets other threads write while the UI reads. It rejects null keys and
	 * values, so an insert with a null user or presence throws NullPointerException.
	 */
	private static Map<String, String> sUserPresenceList = new ConcurrentHashMap<String, String>();
	/**
	 * DetailChatActivity sets CHAT_ACTIVITY here in onResume and puts back
	 * APPLICATION_IS_BACKGROUND in onPause.
	 */
	private static String mForegroundActivity = Constants.APPLICATION_IS_BACKGROUND;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplicationInstance = this;
	}

	public static Context getContext() {
		return sApplicationInstance.getApplicationContext();
	}

	public static AtKliqueApplicationClass getApplicationInstance() {
		return sApplicationInstance;
	}

	public static ChatsFragment getChatFragment() {
		// Later calls return the same object, so LandingActivity's search and sync act on the
		// fragment made here.
		if (sChatFragment == null) {
			sChatFragment = new ChatsFragment();
		}
		return sChatFragment;
	}

	public static ContactsFragment getContactFragment() {
		if (sContactFragment == null) {
			sContactFragment = new ContactsFragment();
		}
		return sContactFragment;
	}

	public static Map<String, String> getUserPresenceList() {
		return sUserPresenceList;
	}

	public static void insertEntryIntoUserPresenceList(String user, String presence) {
		sUserPresenceList.put(user, presence);
	}

	public static void setmForegroundActivity(String foregroundActivity) {
		mForegroundActivity = foregroundActivity;
	}
}
