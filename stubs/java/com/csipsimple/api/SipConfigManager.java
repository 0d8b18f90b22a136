/*
 * Writes each SIP setting into one private SharedPreferences file named by PREFERENCES_NAME,
 * committing every value on its own, so tests can read back what the app set.
 */
package com.csipsimple.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SIP stack's settings: the keys the app sets, stored in the SIP stack's own
 * preferences file.
 */
public class SipConfigManager {

	public static final String PREFERENCES_NAME = "sip_config";

	public static final String LOG_LEVEL = "log_level";
	public static final String ICON_IN_STATUS_BAR = "icon_in_status_bar";
	public static final String USE_EDGE_IN = "use_edge_in";
	public static final String USE_EDGE_OUT = "use_edge_out";
	public static final String USE_GPRS_IN = "use_gprs_in";
	public static final String USE_GPRS_OUT = "use_gprs_out";
	public static final String USE_3G_IN = "use_3g_in";
	public static final String USE_3G_OUT = "use_3g_out";
	public static final String USE_WIFI_IN = "use_wifi_in";
	public static final String USE_WIFI_OUT = "use_wifi_out";
	public static final String TIMER_MIN_SE = "timer_min_se";
	public static final String KEEP_ALIVE_INTERVAL_MOBILE = "keep_alive_interval_mobile";
	public static final String KEEP_ALIVE_INTERVAL_WIFI = "keep_alive_interval_wifi";
	public static final String TSX_T1_TIMEOUT = "tsx_t1_timeout";
	public static final String TSX_T2_TIMEOUT = "tsx_t2_timeout";
	public static final String TSX_T4_TIMEOUT = "tsx_t4_timeout";
	public static final String INTEGRATE_WITH_NATIVE_CALLLOGS = "integrate_with_native_calllogs";

	private static SharedPreferences.Editor edit(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	}

	public static void setPreferenceStringValue(Context context, String key, String value) {
		edit(context).putString(key, value).commit();
	}

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		edit(context).putBoolean(key, value).commit();
	}

	public static void setPreferenceIntegerValue(Context context, String key, int value) {
		edit(context).putInt(key, value).commit();
	}
}
