/*
 * Shows a splash screen, then routes by the registration status stored in shared preferences:
 * active users go to LandingActivity, with BackgroundService started if it is not running;
 * inactive and mobile-activation users go to ActivationActivity; anyone else goes to
 * RegistrationActivity. Before the delayed routing it checks Google Play services, writes a
 * one-time set of SIP preferences and records the first SIP account id from the account content
 * provider. onStart binds SipService, and the connection stores the resulting interface in a
 * static field. The static makeCall uses that interface together with the recorded account id to
 * place calls.
 */
package com.zenrovia.AtKlique;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipConfigManager;
import com.csipsimple.api.SipProfile;
import com.csipsimple.service.SipService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.services.BackgroundService;

import java.util.Calendar;

public class SplashScreenActivity extends Activity {

	/**
	 * Key in the default shared preferences that marks configSip's defaults as written; once it is
	 * true they are not written again.
	 */
	private static final String SAMPLE_ALREADY_SETUP = "callOne";
	private RecentMessageDataSource mRecentMsgDataSrc;
	private boolean hasrecentMessages;
	private String mUserRegistrationStatus;
	private static SplashScreenActivity sSplashScreen;
	/**
	 * Delay in milliseconds; lowered to 1000 for known statuses, and because it is static, the
	 * lower value stays for later creations in the same process.
	 */
	private static int SPLASH_TIME_OUT = 2000;
	Intent intent;
	SipProfile sipProfile;
	/**
	 * Static so the static makeCall can reach the bound service; it stays null until
	 * onServiceConnected runs.
	 */
	private static ISipService iSipService = null;
	/**
	 * Stays -1 until configSip finds an account row.
	 */
	private static long existingProfileId = -1;
	boolean isBound = false;
    private boolean serviceConnected=false;
	
	  /**
	   * Binding results arrive asynchronously through these callbacks; serviceConnected mirrors
	   * the connection state.
	   */
	  private ServiceConnection connection = new ServiceConnection() {

			public void onServiceConnected(ComponentName componentName, IBinder binder) {
				iSipService = ISipService.Stub.asInterface(binder);
				serviceConnected=true;
			}
			public void onServiceDisconnected(ComponentName componentName) {
				serviceConnected=false;
			}
		};
	
		/**
		 * Lazily creates one shared instance with double-checked locking on the class object; the
		 * object comes straight from the constructor.
		 */
		public static SplashScreenActivity getInstance() {
			if (sSplashScreen == null) {
				synchronized (SplashScreenActivity.class) {
					if (sSplashScreen == null) {
						sSplashScreen = new SplashScreenActivity();
					}
				}
			}

			return sSplashScreen;
		}
		
		  @Override
		    protected void onStart() {
		        super.onStart();
		        try{
		        // BIND_AUTO_CREATE creates the service if needed; the interface becomes available
		        // only once onServiceConnected fires.
		        bindService(new Intent(this, SipService.class),
						connection, Context.BIND_AUTO_CREATE);
		        }catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		    } 
	
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mRecentMsgDataSrc = new RecentMessageDataSource(this);
		// Opened here and closed in onDestroy.
		mRecentMsgDataSrc.open();
		hasrecentMessages = mRecentMsgDataSrc.checkForRecentEntries();
		// Without Play services only a toast is shown, so no routing happens.
		if (checkPlayServices()) {
			mUserRegistrationStatus = SharedPrefHelpers
					.getValueFromStoredSharedPrefrence(this,
							Constants.SHARED_PREF_FILENAME,
							Constants.SHARED_PREF_REGISTRATION_STATUS);

			// Returning users with a known status wait one second instead of two.
			if (mUserRegistrationStatus.equals(Constants.REGISTRATION_STATUS_ACTIVE)
					|| mUserRegistrationStatus.equals(Constants.REGISTRATION_STATUS_INACTIVE)) {
				SPLASH_TIME_OUT = 1000;
			}
			// Runs synchronously before the delayed task is posted, so the account id is already
			// recorded when routing happens.
			configSip();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					if (mUserRegistrationStatus
							.equals(Constants.REGISTRATION_STATUS_ACTIVE)) {
						// Checked first so an already running BackgroundService is not started
						// again.
						if (!isMyServiceRunning(BackgroundService.class)){
							Log.e("TAG", "%%%%%%% Not Running");
							startService(new Intent(getApplicationContext(),
									BackgroundService.class));
							}else{
								Log.e("TAG", "%%%%%%% Running");
								
							}
						navigateToActivity(LandingActivity.class);
					
					}else if (mUserRegistrationStatus.equals(Constants.REGISTRATION_STATUS_INACTIVE)) {
						navigateToActivity(ActivationActivity.class);
					} else if (mUserRegistrationStatus.equals(Constants.REGISTRATION_STATUS_MOBILEACTIVATION)) {						
						navigateToActivity(ActivationActivity.class);
					} else {
						navigateToActivity(RegistrationActivity.class);
					}

					// navigateToActivity has already called finish on success; this call also
					// covers the case where starting the activity threw.
					finish();
				}
			}, SPLASH_TIME_OUT);
		} else {
			Toast.makeText(this, Constants.GOOGLE_PLAY_SERVICES_UNAVALIABLE,
					Toast.LENGTH_SHORT).show();
		}

	}
	
	
	/**
	 * Compares fully qualified class names against every running service the ActivityManager
	 * reports, and returns true on the first match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * A null class does nothing; the extra tells the target it was opened from the splash screen,
	 * and launch failures are only printed.
	 */
	public void navigateToActivity(Class<?> activityName) {
		if (activityName != null) {
			try {
				Intent intent = new Intent(this, activityName);
				intent.putExtra(Constants.FROM_ACTIVITY_CONSTANT,
						Constants.SPLASH_SCREEN_ACTIVITY);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		try {
			mRecentMsgDataSrc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		    isBound = getApplicationContext().bindService(new Intent(getApplicationContext(), SipService.class), connection,
		    		Context.BIND_AUTO_CREATE);
		    Log.d("TAG", "%%%%%%%%% SERVICE BOUND : "+isBound+" : "+serviceConnected);
		    // Unbinds the binding made in onStart, whether or not it has connected yet. Unbinding a
		    // connection that is not bound throws IllegalArgumentException, which is caught here.
		    try{
		    	unbindService(connection);
		    	serviceConnected=false;
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		super.onDestroy();
	}

	/**
	 * Returns true only on SUCCESS; a recoverable error shows the Play services dialog with
	 * request code 9000, and any other error is only logged.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("TAG", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	public static String genSipId(Context context) {

		String uriString = "<sip:"
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(context,
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_SIP_ID)
				+ "@"
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(context,
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN) + ">";
		Log.d("User", uriString);

		return uriString;
	}

	/**
	 * Schedules BackgroundService to start now and then every 10000 ms with RTC_WAKEUP; request
	 * code 0 and flags 0 make each call reuse the same PendingIntent, so the alarm is replaced
	 * rather than added.
	 */
	public void startAlaramManager() {
		try {
			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(this, BackgroundService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent,
					0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					10000, pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void configSip() {
		try {
			// Read from the default shared preferences, separate from the app's named preference
			// file.
			boolean alreadySetup = PreferenceManager
					.getDefaultSharedPreferences(SplashScreenActivity.this)
					.getBoolean(SAMPLE_ALREADY_SETUP, Boolean.FALSE);
			if (!alreadySetup) {
				// Sets log level "1", hides the status bar icon, disallows EDGE and GPRS and
				// allows 3G and Wi-Fi in both directions.
				SipConfigManager.setPreferenceStringValue(
						SplashScreenActivity.this,
						SipConfigManager.LOG_LEVEL, "1");
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.ICON_IN_STATUS_BAR, false);

				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_EDGE_IN, false);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_EDGE_OUT, false);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_GPRS_IN, false);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_GPRS_OUT, false);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_3G_IN, true);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_3G_OUT, true);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_WIFI_IN, true);
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
						SipConfigManager.USE_WIFI_OUT, true);
				// Session timer 300, keep-alive 10 on mobile and Wi-Fi, and the three transaction
				// timers at "1500", passed as strings as the API expects.
				SipConfigManager.setPreferenceIntegerValue(
						SplashScreenActivity.this,
						SipConfigManager.TIMER_MIN_SE, 300);
				SipConfigManager.setPreferenceIntegerValue(
						SplashScreenActivity.this,
						SipConfigManager.KEEP_ALIVE_INTERVAL_MOBILE, 10);
				SipConfigManager.setPreferenceIntegerValue(
						SplashScreenActivity.this,
						SipConfigManager.KEEP_ALIVE_INTERVAL_WIFI, 10);
				SipConfigManager.setPreferenceStringValue(
						SplashScreenActivity.this,
						SipConfigManager.TSX_T1_TIMEOUT, "1500");
				SipConfigManager.setPreferenceStringValue(
						SplashScreenActivity.this,
						SipConfigManager.TSX_T2_TIMEOUT, "1500");
				SipConfigManager.setPreferenceStringValue(
						SplashScreenActivity.this,
						SipConfigManager.TSX_T4_TIMEOUT, "1500");
				SipConfigManager.setPreferenceBooleanValue(
						SplashScreenActivity.this,
					SipConfigManager.INTEGRATE_WITH_NATIVE_CALLLOGS, true);
				// Committed only after every default is written, so the next launch skips this
				// block.
				PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).edit()
						.putBoolean(SAMPLE_ALREADY_SETUP, true).commit();
				
			}
			
			// Fetch details of Existing Profile
			Cursor cursor = getContentResolver().query(
					SipProfile.ACCOUNT_URI,
					new String[] { SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID,
							SipProfile.FIELD_REG_URI }, null, null, "priority ASC");
			if (cursor != null) {
				try {
					// Rows are sorted by ascending priority and only the first is read; if there
					// are no rows, existingProfileId keeps its previous value.
					if (cursor.moveToFirst()) {
						SipProfile foundProfile = new SipProfile(cursor);
						existingProfileId = foundProfile.id;
						
					}
				} catch (Exception e) {
					Log.e("", "Cursor error", e);
				} finally {
					// Closed in finally so the cursor is released even when reading the profile
					// throws.
					cursor.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
}
		/**
		 * Does nothing until the service has connected; the long account id is cast to int, and
		 * call failures are only printed.
		 */
		public static void makeCall(String address) {
			
		     if(iSipService!=null)
		    {
				try {
					iSipService.makeCall(address, (int)existingProfileId);
				} catch (Exception e) {
					e.printStackTrace();
					}
				}
		    }
		
}
