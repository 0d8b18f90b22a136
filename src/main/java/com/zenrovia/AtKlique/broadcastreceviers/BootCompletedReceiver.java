/*
 * Handles the boot-completed broadcast. It reads the stored registration status and starts
 * BackgroundService only when that status matches the active value, ignoring case.
 */
package com.zenrovia.AtKlique.broadcastreceviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.services.BackgroundService;

public class BootCompletedReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(TAG, "Boot completed");
			String userStatus = SharedPrefHelpers.getValueFromStoredSharedPrefrence(context, 
					Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_REGISTRATION_STATUS);
			// A null stored status makes this call throw; the catch below then prints the stack
			// trace and no service starts.
			if (userStatus.equalsIgnoreCase(Constants.REGISTRATION_STATUS_ACTIVE)) {
				Intent serviceIntent = new Intent(context, BackgroundService.class);
				context.startService(serviceIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
