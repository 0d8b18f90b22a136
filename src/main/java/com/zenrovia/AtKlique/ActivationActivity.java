/*
 * Shows the stored email and mobile number while the account waits for activation, then moves to
 * the home screen. Activation is noticed in one of two ways: an ACTIVATION_MESSAGE local
 * broadcast, whose receiver lives from onCreate to onDestroy, or an active registration status
 * found in onResume. The resend button posts the stored mobile number through
 * MobileValidationHelper, which answers through the two listener callbacks, and each callback
 * dismisses the dialog shown at click time.
 */
package com.zenrovia.AtKlique;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrovia.AtKlique.connectionhelper.MobileValidationHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.listeners.IMobileValidationListener;
import com.zenrovia.AtKlique.services.BackgroundService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits for the account's activation, which arrives as a push; offers to send a new mobile code
 * meanwhile.
 */
public class ActivationActivity extends Activity implements View.OnClickListener,
		IMobileValidationListener {

	private Button mResendCodeButton;
	private MobileValidationHelper mMobileValidationHelper;
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);

		TextView details = (TextView) findViewById(R.id.activationDetailsText);
		details.setText(getString(R.string.label_activation_waiting) + "\n"
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(this, Constants.SHARED_PREF_FILENAME,
						Constants.SHARED_PREF_EMAIL) + "\n"
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(this, Constants.SHARED_PREF_FILENAME,
						Constants.SHARED_PREF_MOBILE));

		mResendCodeButton = (Button) findViewById(R.id.resendCodeButton);
		mResendCodeButton.setOnClickListener(this);
		mMobileValidationHelper = new MobileValidationHelper(this);

		// Registered for the whole life of the activity, not only while it is resumed, so a push
		// that comes while another screen covers this one still leads to goToLandingScreen.
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnActivationMessageReceiver,
				new IntentFilter(Constants.ACTIVATION_MESSAGE));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push may have come while this screen was not showing.
		if (SharedPrefHelpers.getValueFromStoredSharedPrefrence(this, Constants.SHARED_PREF_FILENAME,
				Constants.SHARED_PREF_REGISTRATION_STATUS).equals(Constants.REGISTRATION_STATUS_ACTIVE)) {
			goToLandingScreen();
		}
	}

	@Override
	protected void onDestroy() {
		// Without this, LocalBroadcastManager would keep a reference to the destroyed activity and
		// could still call into it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnActivationMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view == mResendCodeButton) {
			// Offline gives only a toast and no dialog, and no request is sent, so no callback
			// will come to dismiss anything.
			if (!NetworkHelper.isNetworkConnceted(this)) {
				Toast.makeText(this, Constants.NOT_CONNECTED_TO_NETWORK_ERROR, Toast.LENGTH_SHORT).show();
			} else {
				// Kept in a field so that whichever callback answers can dismiss it.
				mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.action_resend_code));
				mMobileValidationHelper.postRequestToRegenerateMobileValidationCode(SharedPrefHelpers
						.getValueFromStoredSharedPrefrence(this, Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_MOBILE));
			}
		}
	}

	/**
	 * Starts the background service and opens the home screen, as the splash screen does for an
	 * active user.
	 */
	private void goToLandingScreen() {
		startService(new Intent(getApplicationContext(), BackgroundService.class));
		Intent intent = new Intent(this, LandingActivity.class);
		// Tells the next screen which screen opened it.
		intent.putExtra(Constants.FROM_ACTIVITY_CONSTANT, Constants.ACTIVATION_ACTIVITY);
		startActivity(intent);
		// Must come right after startActivity to apply to that transition. The finish below drops
		// this screen, so Back from the home screen does not return here.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	private final BroadcastReceiver mOnActivationMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with this action counts as activation; its extras are not read.
			goToLandingScreen();
		}
	};

	@Override
	public void onMobileValidationRequestSuccess(String response) {
		// Dismissed before parsing, so the dialog goes away even if the JSON is bad.
		mLoadingDialog.dismiss();
		try {
			JSONObject mobileValidationResponse = new JSONObject(response);
			// On a success status the returned code is stored; any other status string is shown as
			// it stands. A missing "status" or "code" key throws JSONException, which is only
			// logged, so nothing is stored or shown.
			if (mobileValidationResponse.getString("status").equalsIgnoreCase(Constants.REGISTRATION_REQUEST_DND_STATUS_SUCCESS)) {
				SharedPrefHelpers.storeValuesInSharedPreference(this, Constants.SHARED_PREF_FILENAME,
						Constants.SHARED_PREF_MOBILE_ACTIVATION_CODE, mobileValidationResponse.getString("code"), null);
			} else {
				Toast.makeText(this, mobileValidationResponse.getString("status"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMobileValidationRequestError(String errorMsg) {
		mLoadingDialog.dismiss();
		// The message from the helper is shown as it stands.
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}
}
