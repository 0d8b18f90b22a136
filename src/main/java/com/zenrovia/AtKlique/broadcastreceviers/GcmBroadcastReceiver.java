/*
 * Hands each push intent to GcmIntentService with a new id extra. It also holds a partial wake
 * lock stored under that id, so the device stays awake until the service reports back.
 * completeWakefulIntent reads the id back from the intent, then releases that lock and removes it
 * from the map. Both methods synchronize on sActiveWakeLocks.
 */
package com.zenrovia.AtKlique.broadcastreceviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.zenrovia.AtKlique.services.GcmIntentService;

/**
 * Receives the push broadcast and hands it to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent for that intent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "com.zenrovia.AtKlique.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Starts at 1, so 0, the default read for an intent without the extra, never matches a lock.
	 */
	private static int sNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent).setClass(context, GcmIntentService.class);
		synchronized (sActiveWakeLocks) {
			int id = sNextId++;
			serviceIntent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"AtKlique:gcm");
			// The 60-second timeout frees the lock even if completeWakefulIntent is never called.
			wakeLock.acquire(60 * 1000);
			sActiveWakeLocks.put(id, wakeLock);
		}
		context.startService(serviceIntent);
	}

	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (sActiveWakeLocks) {
			PowerManager.WakeLock wakeLock = sActiveWakeLocks.get(id);
			if (wakeLock == null) {
				// False for an intent that did not come through onReceive, or whose lock was
				// already completed.
				return false;
			}
			wakeLock.release();
			sActiveWakeLocks.remove(id);
			return true;
		}
	}
}
