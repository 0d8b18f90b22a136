/*
 * Static helpers over SharedPreferences. One checks whether a complete logged-in user is stored
 * and loads it into the User singleton. One clears the logged-in flag, and two write and read
 * string values in a named file. The first two use SHARED_PREF_FILENAME and keep User's flag in
 * step with the stored flag; the read and write helpers take the file name as an argument.
 */
package com.zenrovia.AtKlique.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.User;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefHelpers {

    public static boolean isSharedPreferencesSet(Context inContext) throws Exception {

        SharedPreferences prefs = inContext
                .getSharedPreferences(Constants.SHARED_PREF_FILENAME,
                        Context.MODE_PRIVATE);

        if (prefs.contains(Constants.SHARED_PREF_USER)
                && prefs.getBoolean(Constants.SHARED_PREF_USER, false)) {
            // Auth token, domain and uid are copied onto the singleton before the completeness
            // check, so they stay on User even when the method returns false.
            User user = User.getUserInstance();
            user.setAuthtoken(prefs.getString(
                    Constants.SHARED_PREF_AUTH, ""));
            user.setDomain(prefs.getString(Constants.SHARED_PREF_DOMAIN,
                    ""));
            user.setUid(prefs.getString(Constants.SHARED_PREF_UID,
                    ""));

            // The subscriber ID is not loaded here, so it must already be set on User for a true
            // result; any empty field gives false.
            if (!user.getAuthtoken(inContext).equalsIgnoreCase(
                    "")
                    && !user.getDomain().equalsIgnoreCase(
                            "")
                    && !user.getUid().equalsIgnoreCase("")
                    && !user.getSubscriberId().equalsIgnoreCase(
                            "")) {
                User.setUserFlag(true);
                return true;
            }
        }
        User.setUserFlag(false);
        return false;
    }

    public static void clearSharedPreferences(Context inContext)
            throws Exception {
        try {
            SharedPreferences prefs = inContext
                    .getSharedPreferences(Constants.SHARED_PREF_FILENAME,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Only the flag is reset; the stored auth token, domain and uid remain, but
            // isSharedPreferencesSet returns false from now on.
            editor.putBoolean(Constants.SHARED_PREF_USER, false);
            editor.commit();
            User.setUserFlag(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void storeValuesInSharedPreference(Context inContext,
            String sharedPrefrencesName, String enterKeyHere,
            String enterValueToStoreHere,
            HashMap<String, String> enterValuesIfList) {

        try {
            SharedPreferences prefs = inContext.getSharedPreferences(
                    sharedPrefrencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // With a null map, the single key and value are stored. Otherwise those two arguments
            // are ignored and every map entry is written, so {a=1, b=2} stores both keys in one
            // commit.
            if (enterValuesIfList == null) {
                editor.putString(enterKeyHere, enterValueToStoreHere);
            } else {
                for (Map.Entry<String, String> val : enterValuesIfList.entrySet()) {
                    System.out.println("Key = " + val.getKey() + ", Value = "
                            + val.getValue());
                    editor.putString(val.getKey(), val.getValue());

                }
            }
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getValueFromStoredSharedPrefrence(Context inContext,
            String prefrencesName, String keyName) {
        SharedPreferences prefs = null;

        try {
            prefs = inContext.getSharedPreferences(prefrencesName,
                    Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A missing key yields "", which callers such as getpushNotificationId compare against to
        // detect first use.
        return prefs.getString(keyName, "");
    }
}
