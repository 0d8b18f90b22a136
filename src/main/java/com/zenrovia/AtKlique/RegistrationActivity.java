/*
 * Runs the sign-up screen: it collects first and last name, mobile number and email, checks them,
 * asks the user to confirm the number, then posts the details with a GCM push registration id
 * through UserRegistrationHelper. The push id is read from a private preferences file tied to the
 * app version code, or fetched from GoogleCloudMessaging on a background task, and Register only
 * goes on to confirmation once regid is non-empty. Server replies return through the two listener
 * callbacks, which parse JSON, persist the user's fields and then start mobile validation or hide
 * the progress dialog through mHandler. A local broadcast carrying the activation message closes
 * the screen.
 */
package com.zenrovia.AtKlique;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrovia.AtKlique.connectionhelper.MobileValidationHelper;
import com.zenrovia.AtKlique.connectionhelper.UserRegistrationHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IMobileValidationListener;
import com.zenrovia.AtKlique.listeners.IUserRegistrationListener;
import com.zenrovia.AtKlique.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This instance is handed to both helpers in onCreate, so their results arrive back in the
 * listener methods below.
 */
public class RegistrationActivity extends Activity implements
		View.OnClickListener, IUserRegistrationListener,
		IMobileValidationListener {
	private final String TAG = this.getClass().getSimpleName();
	private EditText mUserFirstName, mUserLastName, mMobileNo, mEmailAddress;
	private CheckBox mIsPublic;
	private GoogleCloudMessaging gcm;
	/**
	 * Shared between the UI thread and the registration AsyncTask worker, which assigns it; an
	 * empty string means no usable push id yet.
	 */
	private String regid;
	private String SENDER_ID = Constants.SENDER_ID;

	private UserRegistrationHelper mUserRegistrationHelper;
	private MobileValidationHelper mMobileValidationHelper;

	private Button mRegisterButton;
	private ProgressDialog mLoadingDialog;
	
	// 1 shows the progress dialog, 2 hides it
	private Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			boolean statusFlag = true;
			switch (msg.what) {
			case Constants.SHOW_PROGRESS:

				// ProgressDialog.show can throw if the window is not usable; the exception is only
				// printed so the message is still consumed.
				try {
					mLoadingDialog = ProgressDialog.show(
							RegistrationActivity.this, "",
							getString(R.string.action_registration));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Constants.DISMISS_PROGRESS:
				
				mLoadingDialog.dismiss();

				
				break;
			default:
				// Returning false lets the Handler fall back to its own handleMessage for any
				// other message code.
				statusFlag = false;
				break;

			}

			return statusFlag;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// Starts every visit to this screen with the call-in-progress flag in the CALL_STATUS file
		// set to "NO".
		SharedPrefHelpers.storeValuesInSharedPreference(
				getApplicationContext(), "CALL_STATUS",
				"CALL_IN_PROGRESS", "NO", null);
		// Loads or requests the push id as early as possible, because the request runs
		// asynchronously and Register cannot proceed without it.
		getpushNotificationId();
		mUserFirstName = (EditText) findViewById(R.id.registrationUserFirstName);
		mUserLastName = (EditText) findViewById(R.id.registrationUserLastName);
		mEmailAddress = (EditText) findViewById(R.id.registrationMailAddress);
		mMobileNo = (EditText) findViewById(R.id.registrationMobileNo);

		mRegisterButton = (Button) findViewById(R.id.registerButton);
		mRegisterButton.setOnClickListener(this);
		
		// Added a Checkbox for make user visible to other user of his/her
		// domain/organization
		mIsPublic = (CheckBox) findViewById(R.id.visibleToDomainCheck);
		// Seeds the visibility preference with "1" so a value exists even if the checkbox is never
		// touched; the listener below overwrites it with "1" or "0" on each click.
		SharedPrefHelpers.storeValuesInSharedPreference(
				RegistrationActivity.this,
				Constants.SHARED_PREF_FILENAME,Constants.SHARED_PREF_ISPUBLIC, "1", null);
		mIsPublic.setOnClickListener(new View.OnClickListener() {
			String isChecked = null;

			@Override
			public void onClick(View v) {

				if (((CheckBox) v).isChecked()) {
					isChecked = "1";
					
				} else {
					isChecked = "0";
				}
				SharedPrefHelpers.storeValuesInSharedPreference(
						RegistrationActivity.this,
						Constants.SHARED_PREF_FILENAME,Constants.SHARED_PREF_ISPUBLIC,
						isChecked, null);
			}
		});

		// Both helpers receive this activity as their listener, which is why the class implements
		// their interfaces.
		mUserRegistrationHelper = new UserRegistrationHelper(this);
		mMobileValidationHelper = new MobileValidationHelper(this);

		// Runs after getpushNotificationId above, so any id it loaded is cleared; the first
		// Register press then loads it again and only a later press reaches confirmation.
		regid = "";

		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						mOnActivationMessageReceiver,
						new IntentFilter(
								Constants.ACTIVATION_MESSAGE));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnActivationMessageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * All button listeners
	 */
	@Override
	public void onClick(View view) {
		if (view == mRegisterButton) {
			Log.d(TAG, "ON CLICK:");

			// Checks run in order: network, empty fields, email format, then mobile length; the
			// first failing check shows its toast and stops the rest.
			if (!NetworkHelper.isNetworkConnceted(this)) {
				Toast.makeText(this, Constants.NOT_CONNECTED_TO_NETWORK_ERROR,
						Toast.LENGTH_SHORT).show();
			} else {
				if (mUserFirstName.getText().toString().equals("")
						|| mUserLastName.getText().toString().equals("")
						|| mMobileNo.getText().toString().equals("")
						|| mEmailAddress.getText().toString().equals("")) {
					Toast.makeText(this,
							Constants.ENTER_DETAILS,
							Toast.LENGTH_SHORT).show();
				} else if (!UIHelper.isValidEmail(mEmailAddress.getText()
						.toString())) {
					Toast.makeText(
							this,
							Constants.ENTER_VALID_EMAIL,
							Toast.LENGTH_SHORT).show();
				} else if (mMobileNo.length() != 10) {
					
					Toast.makeText(this,
							Constants.ENTER_VALID_MOBILE,
							Toast.LENGTH_SHORT).show();
					
				}
				
				else {
					// With an empty id the press only starts loading or fetching it; the user has
					// to press again to reach the confirmation dialog.
					if(regid.length() !=0)
					{
						confirmMobileNumberAlert();
					}else{
						
			               getpushNotificationId();
						
					}
					
				}
			}
			// These logs run after every press of Register, whatever the validation outcome.
			Log.d(TAG, mUserFirstName.getText().toString());
			Log.d(TAG, mEmailAddress.getText().toString());
			Log.d(TAG, mMobileNo.getText().toString());

		}

	}
	
	/*
	 * Method to show alert to user to Confirm mobile number
	 */
	public void confirmMobileNumberAlert(){
		try{
			new AlertDialog.Builder(this).setTitle(Constants.CONFIRM_MOBILE_NUMBER)
			.setMessage("Is " + mMobileNo.getText().toString() + " your number?")
			.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				// The request is posted before the progress message is queued; the dialog appears
				// once the Handler processes SHOW_PROGRESS on the main thread.
				callRegisterToserver();

				mHandler.sendEmptyMessage(Constants.SHOW_PROGRESS);
			    }
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			    // Empty handler: the dialog closes by default and the user can edit the number and
			    // press Register again.
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				
			    }
			})
				.setIcon(R.drawable.ic_logo_notification)
				.show();
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}

	/**
	 * call to registration api service
	 */

	@SuppressLint("NewApi") public void callRegisterToserver() {
		Log.i(this.getClass().getSimpleName(), "call to server......");
		try {

			// The raw first and last names are saved before posting, so they stay stored even if
			// the request later fails.
			SharedPrefHelpers.storeValuesInSharedPreference(
					getApplicationContext(),
					Constants.SHARED_PREF_FILENAME,
					Constants.SHARED_PREF_USER_FIRST_NAME, mUserFirstName
							.getText().toString(), null);

			SharedPrefHelpers.storeValuesInSharedPreference(
					getApplicationContext(),
					Constants.SHARED_PREF_FILENAME,
					Constants.SHARED_PREF_USER_LAST_NAME, mUserLastName
							.getText().toString(), null);

			// The full name is built from trimmed parts, e.g. " Ann " and "Lee" give "Ann Lee";
			// mobile and email are sent as typed, and the visibility flag is read back from
			// preferences.
			mUserRegistrationHelper.postUserRegistrationDetails(mUserFirstName.getText().toString().trim()+ " " + mUserLastName.getText()
					.toString().trim(), mMobileNo.getText().toString(),
					mEmailAddress.getText().toString(), regid, Constants.NOTIFICATION_SERVER_TYPE, "",
					SharedPrefHelpers.getValueFromStoredSharedPrefrence(this,
			                Constants.SHARED_PREF_FILENAME,Constants.SHARED_PREF_ISPUBLIC));

			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/*
	 * Method for registering GCM
	 */
    public void getpushNotificationId(){
		try {
			// A blank registration status marks a first run, so the initial NONE state is stored
			// before anything else.
			if (SharedPrefHelpers.getValueFromStoredSharedPrefrence(this,
					Constants.SHARED_PREF_FILENAME,
					Constants.SHARED_PREF_REGISTRATION_STATUS).equals(
					"")) {
				storeUsereSharedPrefrences();
			}

			// Without a network nothing else happens here and regid keeps its previous value.
			if (NetworkHelper.isNetworkConnceted(this)) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(this);

				if (regid.length() == 0) {
					try {
						// Returns at once; regid is filled later by the worker thread, so callers
						// must not expect it to be set after this call.
						registerInBackground();
						Log.d(TAG, "Returned from register background.");
					} catch (Exception e) {
						Log.d(TAG, "FAIL 1");
						e.printStackTrace();

					}

				} else {
					Log.i(TAG, Constants.INVALID_GOOGLE_PLAY_SERVICE + regid);
					Log.d(TAG, "success 1");
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
	 * Stores the initial user registration state
	 */
	private void storeUsereSharedPrefrences() {
		try {
			
			// Keeps the in-memory User singleton and the persisted status in step at NONE.
			User.getUserInstance().setUserActivatedState(
					Constants.REGISTRATION_STATUS_NONE);
			Log.d(TAG, "Storing user shared pref");

			SharedPrefHelpers.storeValuesInSharedPreference(
					RegistrationActivity.this,
					Constants.SHARED_PREF_FILENAME,
					Constants.SHARED_PREF_REGISTRATION_STATUS,
					Constants.REGISTRATION_STATUS_NONE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Register with Google Cloud Messaging
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// gcm may still be null when this runs without going through
					// getpushNotificationId, so it is created on demand.
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}
					// A blocking network call, which is why it sits in doInBackground; on success
					// the id is assigned to the field and persisted together.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					storeRegistrationId(regid);
					Log.d(TAG, "SUCCESS REG ID:"+regid);
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					Log.d(TAG, "FAIL 2");
					UIHelper.showAlertMessage(
							RegistrationActivity.this.getApplicationContext(),
							"","GCM Registration Failed. Please check your internet connectivity",RegistrationActivity.this);
					
				}
				// The message is only returned; onPostExecute ignores it, so success or failure
				// leaves no trace beyond logs and the alert.
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * storing registration id
	 */
	private void storeRegistrationId(String regId) {
		// A null id is skipped, so a failed register call never overwrites a previously stored id.
		if (regId != null) {
			try{
			SharedPreferences prefs = getGCMPreferences(this);
			int appVersion = getAppVersion(this);
			Log.i(TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constants.PROPERTY_REG_ID, regId);
			editor.putString(Constants.PROPERTY_NOTIFICATION_SERVER_TYPE, Constants.NOTIFICATION_SERVER_TYPE);
			// The version code is saved with the id so getRegistrationId can reject ids from an
			// older build.
			editor.putInt(Constants.PROPERTY_APP_VERSION, appVersion);
			// commit writes synchronously, which is acceptable here because this runs on the
			// background thread.
			editor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks for registration id
	 */

	private String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		// An empty default lets a missing entry and a stored empty id both take the "not found"
		// path.
		String registrationId = prefs.getString(Constants.PROPERTY_REG_ID, "");
		Log.i(TAG, "Registration ID : " + registrationId);
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// MIN_VALUE as default makes a missing version compare unequal to a real version code,
		// e.g. an id saved at version 5 returns "" once the app is at version 6, forcing a new
		// registration.
		int registeredVersion = prefs.getInt(Constants.PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The file is named after this class's simple name, separate from
		// Constants.SHARED_PREF_FILENAME where user data goes.
		return getSharedPreferences(this.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Turns the checked exception into a RuntimeException; storeRegistrationId and
			// getpushNotificationId catch it in their own try blocks.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/*
	 * Receiver for activation status
	 */

	private final BroadcastReceiver mOnActivationMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TAG", "mOnActivationMessageReceiver :onReceive");

			// The case-insensitive action check repeats the IntentFilter, so only the activation
			// message closes this screen.
			if (intent.getAction().equalsIgnoreCase(
					Constants.ACTIVATION_MESSAGE)) {
				finish();
			}
		}
	};
	/* End of receiver */

	/**
	 * User Registration Listeners
	 */

	@Override
	public void onUserRegistrationError(String errorMsg) {
		// The helper's errorMsg is ignored and a generic network error is shown instead.
		Toast.makeText(this, Constants.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
	}

	@Override
	public void onUserRegistrationSuccess(String response) {
		if (response == null) {
			mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
			Toast.makeText(this, Constants.REGISTRATION_FAILED, Toast.LENGTH_SHORT)
					.show();
		} else {
			Log.d(TAG + "onUserRegistrationSuccess : ", "Response received");
			try {
				User user = User.getUserInstance();
				JSONObject mRegistrationResponse = new JSONObject(response);
				// A "status" equal to the fail value shows the server's errorResponse; any other
				// status is treated as success and parsed.
				if (mRegistrationResponse.getString("status")
						.equalsIgnoreCase(
								Constants.REGISTRATION_REQUEST_STATUS_FAIL)) {
					mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
					Toast.makeText(
							this,
							mRegistrationResponse.getString("errorResponse"),
							Toast.LENGTH_SHORT).show();
				} else {
					
					// Parsing values for user instance
					 
					user.setSubscriberId(mRegistrationResponse
							.getString("SubscriptionId"));
					
					// Every field is read with getString, so a missing key throws JSONException
					// into the catch below; since commit comes after all reads, nothing is
					// persisted then, though the User singleton may already hold some new fields.
					user.setUserActivatedState(mRegistrationResponse
							.getString("status"));
					user.setEmailId(mRegistrationResponse.getString("email"));
					user.setMobileNo(mRegistrationResponse.getString("mobile"));
					user.setDomain(mRegistrationResponse
							.getString("domain_preference"));
					Log.d(TAG, "Subscriber_ID: "
							+ user.getSubscriberId());
					
					Log.d(TAG, "ActivationState: "
							+ user.getUserActivatedState());
					Log.d(TAG, "EmialID: "
							+ user.getEmailId());
					Log.d(TAG, "Mobile No: "
							+ user.getMobileNo());

					SharedPreferences pref = getSharedPreferences(
							Constants.SHARED_PREF_FILENAME,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();

					editor.putString(
							Constants.SHARED_PREF_SUBSCRIBERID,
							user.getSubscriberId());
					
					editor.putString(
							Constants.SHARED_PREF_REGISTRATION_STATUS,
							user.getUserActivatedState());
					
					editor.putString(Constants.SHARED_PREF_EMAIL,
							user.getEmailId());
					editor.putString(Constants.SHARED_PREF_DOMAIN,
							user.getDomain());
					editor.putString(Constants.SHARED_PREF_MOBILE,
							user.getMobileNo());
					
					editor.putBoolean(Constants.SHARED_PREF_USER,
							true);
					User.setUserFlag(true);
					
					editor.putString(
							Constants.SHARED_PREF_MOBILE_ACTIVATION_CODE,
							mRegistrationResponse.getString("code"));
					// The domain emails entry is filled with the user's own email address.
					editor.putString(
							Constants.SHARED_PREF_DOMAIN_EMAILS,
							user.getEmailId());
					editor.putString(
							Constants.SHARED_PREF_USER_SIP_ID,
							mRegistrationResponse.getString(Constants.USER_CONTACT_SIP_ID));
					
					
					
				
					editor.commit();

					// Starts mobile validation sequence
					if (user.getUserActivatedState().equals(
							Constants.REGISTRATION_STATUS_INACTIVE)) {
						mMobileValidationHelper
								.postMobileValidationSuccess(
										SharedPrefHelpers
												.getValueFromStoredSharedPrefrence(
														this,Constants.SHARED_PREF_FILENAME,
														Constants.SHARED_PREF_EMAIL),
										SharedPrefHelpers
												.getValueFromStoredSharedPrefrence(
														this,Constants.SHARED_PREF_FILENAME,
                                                        Constants.SHARED_PREF_SUBSCRIBERID));

					} else {
						mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
				Toast.makeText(this, Constants.REGISTRATION_FAILED, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

	/**
	 * A null class is ignored; the extra tells the next screen it was opened from registration,
	 * and the slide animation replaces the default transition.
	 */
	public void navigateToActivity(Class<?> activityName) {
		if (activityName != null) {
			try {
				Intent intent = new Intent(RegistrationActivity.this,
						activityName);
				intent.putExtra(Constants.FROM_ACTIVITY_CONSTANT,
						Constants.REGISTRATION_ACTIVITY);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 
	 * Mobile Validation Listeners
	 */

	@Override
	public void onMobileValidationRequestError(String errorMsg) {
		// Unlike the registration error path, the helper's own message is shown here.
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onMobileValidationRequestSuccess(String response) {
		try {
			JSONObject mobileValidationResponse = new JSONObject(response);
			// Navigating user to activation activity on success request
			if (mobileValidationResponse.getString("status")
					.equalsIgnoreCase(
							Constants.REGISTRATION_REQUEST_STATUS_SUCCESS)) {

				// The stored status is set to INACTIVE before navigating, so the activation screen
				// finds a consistent state.
				SharedPrefHelpers.storeValuesInSharedPreference(
						RegistrationActivity.this,
						Constants.SHARED_PREF_FILENAME,
						Constants.SHARED_PREF_REGISTRATION_STATUS,
						Constants.REGISTRATION_STATUS_INACTIVE, null);
				
				Class activityNameClass = ActivationActivity.class;
				navigateToActivity(activityNameClass);
			} 
			// Storing the auth code on success for DND request
			else if (mobileValidationResponse.getString("status")
					.equalsIgnoreCase(
							Constants.REGISTRATION_REQUEST_DND_STATUS_SUCCESS)) {

				
				// This branch only stores the activation code from the reply and keeps the user on
				// this screen.
				SharedPrefHelpers
						.storeValuesInSharedPreference(
								RegistrationActivity.this,
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_MOBILE_ACTIVATION_CODE,
								mobileValidationResponse.getString("code"),
								null);
				

			} else {

				// Any other status is shown to the user as-is.
				Toast.makeText(this,
						mobileValidationResponse.getString("status"), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed outside the try so the dialog is dismissed on every branch, including a JSON
		// parse error.
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);
	}

}
