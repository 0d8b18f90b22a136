/*
 * Handles push messages delivered through the wakeful GCM receiver and turns them into local
 * broadcasts, shared preference updates and status-bar notifications. onHandleIntent filters by
 * message type and hands data messages to processMessage, which branches first on the stored
 * registration status and then on the text of the type extra. Its results go out through two
 * helpers: sendLocalBroadCast reaches in-app receivers, and sendNotificationToUser shows a
 * notification that opens a given activity. The wakeful intent is completed after every intent, so
 * the receiver's wake lock is released.
 */
package com.zenrovia.AtKlique.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.LandingActivity;
import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.SplashScreenActivity;
import com.zenrovia.AtKlique.broadcastreceviers.GcmBroadcastReceiver;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification reuses this id, so a new one replaces the one already shown instead of
	 * stacking.
	 */
	private static final int NOTIFICATION_ID = 1;

	private final String TAG = getClass().getSimpleName();

	public GcmIntentService() {

		// The name labels the worker thread on which IntentService runs onHandleIntent, one queued
		// intent at a time.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// completeWakefulIntent is called for every intent, empty extras included.
		if (!extras.isEmpty()) {
			// Send errors are only logged, and other message types fall through with nothing done.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e(TAG, "Error.. MESSAGE_TYPE_SEND_ERROR");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.d(TAG, "Message Received: " + extras.toString());
				processMessage(extras);
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, " On Destroy");

	}

	private void processMessage(Bundle extras) {

		System.out.println("Type :"+extras.getString(Constants.TYPE));
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);		
		String currentActivity= UIHelper.getCurrentTopActivity(am);

		if(extras.containsKey(Constants.TYPE)){
			Log.d(TAG+" Name the current Activity on foreground:", currentActivity);
			System.out.println("Type containsKey(Constants.TYPE):");
			// While the stored status is inactive, any typed message counts as activation,
			// whatever its text. The broadcast is always sent, and the notification only when the
			// activation screen is not already on top. The status is then set active, so later
			// messages take the else branch.
			if(SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
					Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_REGISTRATION_STATUS).equalsIgnoreCase(Constants.REGISTRATION_STATUS_INACTIVE)){
				System.out.println("Type INACTIVE");
				if(currentActivity.equalsIgnoreCase(Constants.ACTIVATION_ACTIVITY)){
					Log.d(TAG+" Constants.ACTIVATION_MESSAGE ", Constants.ACTIVATION_MESSAGE);
					sendLocalBroadCast(Constants.ACTIVATION_MESSAGE);
				}
				else{
					sendLocalBroadCast(Constants.ACTIVATION_MESSAGE);
					sendNotificationToUser(getResources().getString(R.string.app_name),
							Constants.ACTIVATION_MESSAGE,SplashScreenActivity.class,
							Constants.ACTIVATION_ACTIVITY);
				}
				SharedPreferences sharedpreferences = getSharedPreferences(Constants.SHARED_PREF_FILENAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(Constants.SHARED_PREF_REGISTRATION_STATUS, Constants.REGISTRATION_STATUS_ACTIVE);
				// commit writes synchronously on this worker thread, so the new status is stored
				// before the next queued intent is handled.
				editor.commit();
			}
			else{
				System.out.println("Type ELSE");
				if(extras.getString(Constants.TYPE).contains("Domain addition successful")){
					System.out.println("Type Domain addition successful");
					// The type text is split on commas and its second part is taken as the domain
					// name. For "Domain addition successful,example.org", a stored list "a.com"
					// becomes "a.com,example.org".
					String [] nameOfNewDomain=extras.getString(Constants.TYPE).split(",");
					
					String domains=SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(), Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN_EMAILS)+","+nameOfNewDomain[1];
					SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(), Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN_EMAILS,domains, null);
					sendLocalBroadCast(Constants.NEW_DOMAIN_ADDED_MESSAGE);
					sendNotificationToUser(getResources().getString(R.string.app_name),
							nameOfNewDomain[1]+" added.",LandingActivity.class,Constants.ACTIVATION_ACTIVITY);


				}
				else if(extras.getString(Constants.TYPE).contains("New message recieved")){

					// Chat messages only raise a notification; no local broadcast is sent for
					// them.
					sendNotificationToUser(getResources().getString(R.string.app_name),
							"New message recieved.",LandingActivity.class,
							Constants.CHAT_ACTIVITY);
				}
			}

		}else {
			Log.e(TAG, " No type message found");
		}


	}

	private <T> void sendNotificationToUser(String titleText,String notificationMsg,
			Class<T> destination,String caterotyToSend){
		
		// Truncating the millisecond clock to int gives each PendingIntent its own request code,
		// so successive notifications do not share one pending intent.
		int requestID = (int) System.currentTimeMillis();
		
		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationManager mNotificationManager = (NotificationManager) AtKliqueApplicationClass
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(
				AtKliqueApplicationClass.getContext(), destination);
		notificationIntent.putExtra("notificationType", "push");
		// CLEAR_TOP brings an existing instance of the destination forward and closes the
		// activities above it, instead of stacking a new copy.
		notificationIntent
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent contentIntent = PendingIntent.getActivity(
				AtKliqueApplicationClass.getContext(), requestID,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The title always comes from the app name resource. Auto-cancel removes the notification
		// once tapped, and it plays the default notification sound.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				AtKliqueApplicationClass.getContext())
		.setSmallIcon(R.drawable.ic_logo_notification)
		.setContentTitle(getResources().getString(R.string.app_name))
		.setContentText(notificationMsg).setAutoCancel(true).setSound(sound);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
	}

	/**
	 * The message string itself is the broadcast action, so only receivers registered with the
	 * local broadcast manager for that exact action get it, and the intent stays inside the app
	 * process.
	 */
	private void sendLocalBroadCast(String categoryToSend){
		Intent intent = new Intent();
		intent.setAction(categoryToSend);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}


}
