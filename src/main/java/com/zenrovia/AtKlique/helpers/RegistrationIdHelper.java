/*
 * Gets a push-notification registration ID from Google Cloud Messaging and caches it in a private
 * SharedPreferences file, tagged with the app's version code. getpushNotificationId is the entry
 * point. It records the activity and seeds the registration-status preference on first use. When
 * the network is up, it reads the cached ID through getRegistrationId and starts
 * registerInBackground only when that returns an empty string. The background task registers with
 * the sender ID and saves the result through storeRegistrationId, so a later call finds the cached
 * ID and does not register again.
 */
package com.zenrovia.AtKlique.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.User;

import java.io.IOException;

public class RegistrationIdHelper {

    private final String TAG = getClass().getSimpleName();
    private String SENDER_ID = Constants.SENDER_ID;
    private static String NOTIFICATION_SERVER_TYPE = Constants.NOTIFICATION_SERVER_TYPE;
    private String regid;
    private Activity mActivity;
    /**
     * Static, so it is shared by every instance of the helper; it is set on the calling thread
     * before registration starts and is reused by the background task.
     */
    private static GoogleCloudMessaging gcm;

    public RegistrationIdHelper() {

    }

    /**
     * mActivity must be assigned first, because storeUsereSharedPrefrences and getGCMPreferences
     * read the field rather than an argument.
     */
    public void getpushNotificationId(Activity act) {
        mActivity = act;
        // The read returns "" when the key is absent, so the status is seeded with
        // REGISTRATION_STATUS_NONE only on first run; an already stored status is left alone.
        if (SharedPrefHelpers.getValueFromStoredSharedPrefrence(act, Constants.SHARED_PREF_FILENAME,
                Constants.SHARED_PREF_REGISTRATION_STATUS).equals(""))
            storeUsereSharedPrefrences();
        if (NetworkHelper.isNetworkConnceted(act)) {

            gcm = GoogleCloudMessaging.getInstance(act);
            regid = getRegistrationId(act);
            // Empty means either no cached ID or a cached ID saved under a different version code.
            if (regid.length() == 0) {
                try {
                    // Registration finishes later on a worker thread, so the log below runs before
                    // any ID exists. This catch sees only failures in starting the task; register
                    // errors are caught inside doInBackground.
                    registerInBackground();
                    Log.d(TAG, "Returned from register background.");

                } catch (Exception ex) {
                    Log.d(TAG, "FAIL 1");
                    ex.printStackTrace();
                }

            } else {
                Log.i(TAG, "No valid Google Play Services APK found." + regid);
                Log.d(TAG, "success 1");
            }
        }
    }

    private void storeUsereSharedPrefrences() {
        User.getUserInstance().setUserActivatedState(Constants.REGISTRATION_STATUS_NONE);
        Log.d(TAG, "Storing user shared pref");
        SharedPrefHelpers.storeValuesInSharedPreference(mActivity,
                Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_REGISTRATION_STATUS,
                Constants.REGISTRATION_STATUS_NONE, null);
    }

    /**
     * Example: an ID stored with version 5 read while the app is at version 6 returns "", which
     * makes getpushNotificationId register again and store the new ID with version 6.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(Constants.PROPERTY_REG_ID, "");
        Log.i(TAG, "Registration ID : " + registrationId);
        if (registrationId.length() == 0) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored ID from another app version is discarded.
        int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {

        // Uses mActivity and ignores the context argument; the file is named after the runtime
        // class's simple name, separate from SHARED_PREF_FILENAME.
        return mActivity.getSharedPreferences(getClass().getSimpleName(),
            Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so a failure here is unchecked and
            // propagates out of getRegistrationId or storeRegistrationId.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(mActivity);
                    }
                    // register is a blocking network call, which is why it runs in doInBackground;
                    // the regid field is overwritten from the worker thread.
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    storeRegistrationId(regid);
                    Log.d(TAG, "SUCCESS REG ID:" + regid);

                } catch (IOException ex) {
                    // Nothing is stored on IOException, so the next getpushNotificationId call
                    // finds no ID and tries again.
                    msg = "Error :" + ex.getMessage();
                    Log.d(TAG, "FAIL 2");

                }
                // The message is handed to onPostExecute, which does nothing with it.
                return msg;
            }

			@SuppressWarnings("unused")
            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences(mActivity);
        int appVersion = getAppVersion(mActivity);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        // The ID, server type and version go into one edit, so a stored ID always carries the
        // version it was obtained under.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.PROPERTY_REG_ID, regId);
        editor.putString(Constants.PROPERTY_NOTIFICATION_SERVER_TYPE, NOTIFICATION_SERVER_TYPE);
        editor.putInt(Constants.PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which blocks only the worker thread this runs on.
        editor.commit();
    }
}
