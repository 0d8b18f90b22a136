/*
 * Lets the user edit first and last name and public visibility, and add a domain email, with
 * starting values read from shared preferences. Update and add-domain requests go through
 * ProfileUpadationHelper, which answers through the two IProfileUpdationHelper callbacks. The
 * requestFor field records which kind of request was sent last so the success callback can choose
 * its toast and whether to save the profile values. mHandler shows and hides a progress dialog
 * around each request. A local broadcast rebuilds the domain list while the screen is in the
 * foreground, and onResume/onPause connect and disconnect XMPP.
 */
package com.zenrovia.AtKlique;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrovia.AtKlique.adapters.ProfileSettingsAdapter;
import com.zenrovia.AtKlique.connectionhelper.ProfileUpadationHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IProfileUpdationHelper;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.ArrayList;

import org.json.JSONObject;

/***
 * The ProfileSettingActivity class is responsible for update user profile
 * details.
 * 
 */
public class ProfileSettingActivity extends SherlockActivity implements View.OnClickListener, IProfileUpdationHelper {

	/** Check if activity is on foreground. */
	private boolean isActivityOnForeGround;

	/** Instance for ProfileUpadationHelper class. */
	private ProfileUpadationHelper mUpdateProfileHelper;

	/** User name container. */
	private EditText mUserFullNameEditText;

	/** User last name container. */
	private EditText mUserLastNameEditText;

	/** User mobile number container. */
	private TextView mUserMobileNumber;

	/** Update buttons. */
	private Button mUpdateButton;

	/** Toggle button for the switching the visibility. */
	private ToggleButton mUserVisibletoggleButton;

	/** Stores the visibility value ("1"/"0"). */
	private String isPublic;

	/** Alert dialog reference */
	private AlertDialog alertDialog;

	/** Domain list view */
	private ListView mDomainListView;

	/** Profile setting adapter */
	private ProfileSettingsAdapter mProfileSettingAdapter;

	/**
	 * Opens the add-domain dialog, and it does so even without a network, because the dialog's own
	 * Add button repeats the network check.
	 */
	private Button mAddNewDomain;

	/**
	 * Dialog id passed to showDialog and matched in both onCreateDialog and onPrepareDialog.
	 */
	private static final int ADD_NEW_DOMAIN = 1;

	/** The color theme of application. */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;

	/**
	 * Set to the profile-update or domain-addition constant before a request and read in
	 * onProfileUpdationRequestSuccess to choose the toast and decide whether to persist names.
	 */
	private String requestFor;

	/**
	 * Replaced by a new ProgressDialog on each SHOW_PROGRESS, so DISMISS_PROGRESS only closes the
	 * most recent one.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getWindow().setBackgroundDrawableResource(R.drawable.background);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeColor)));
		actionBar.setTitle(getResources().getString(R.string.app_name));

		// Holds "1" or "0" as the pending visibility, and it is written back to preferences only
		// after a successful profile update.
		isPublic = SharedPrefHelpers.getValueFromStoredSharedPrefrence(ProfileSettingActivity.this,
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_ISPUBLIC);

		mUserFullNameEditText = (EditText) findViewById(R.id.userNameEditText);
		mUserFullNameEditText.setText(SharedPrefHelpers.getValueFromStoredSharedPrefrence(ProfileSettingActivity.this,
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_FIRST_NAME));
		// Moves the cursor to the end of the prefilled text.
		mUserFullNameEditText.setSelection(mUserFullNameEditText.getText().length());

		mUserLastNameEditText = (EditText) findViewById(R.id.userLastNameEditText);
		mUserLastNameEditText.setText(SharedPrefHelpers.getValueFromStoredSharedPrefrence(ProfileSettingActivity.this,
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_LAST_NAME));
		mUserLastNameEditText.setSelection(mUserLastNameEditText.getText().length());

		mUserMobileNumber = (TextView) findViewById(R.id.mobileNumberText);
		mUserMobileNumber.setText(SharedPrefHelpers.getValueFromStoredSharedPrefrence(ProfileSettingActivity.this,
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_MOBILE));

		mUserVisibletoggleButton = (ToggleButton) findViewById(R.id.makeMeVisibleToggleButton);
		// Only a stored "1" checks the toggle, and any other value leaves it unchecked.
		if (SharedPrefHelpers.getValueFromStoredSharedPrefrence(
				ProfileSettingActivity.this, Constants.SHARED_PREF_FILENAME,
				Constants.SHARED_PREF_ISPUBLIC).equals("1")) {
			mUserVisibletoggleButton.setChecked(true);
		}
		// Toggling only changes isPublic, and nothing is sent until the Update button is pressed.
		mUserVisibletoggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isPublic = "1";
				} else {
					isPublic = "0";
				}
			}
		});

		mUpdateButton = (Button) findViewById(R.id.updateButton);
		mUpdateButton.setOnClickListener(this);

		mAddNewDomain = (Button) findViewById(R.id.addDomainButton);
		mAddNewDomain.setOnClickListener(this);

		try {
			String lEmailsEntered = SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
					Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_DOMAIN_EMAILS);
			String lEmails[] = lEmailsEntered.split(",");

			ArrayList<String> lDomainList = new ArrayList<String>();
			for (int i = 0; i < lEmails.length; i++) {
				lDomainList.add(lEmails[i]);
			}

			mDomainListView = (ListView) findViewById(R.id.DomainList);
			mProfileSettingAdapter = new ProfileSettingsAdapter(ProfileSettingActivity.this, lDomainList);
			mDomainListView.setAdapter(mProfileSettingAdapter);
			mUpdateProfileHelper = new ProfileUpadationHelper(ProfileSettingActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		LocalBroadcastManager.getInstance(ProfileSettingActivity.this).registerReceiver(
				mOnNewDomainActivationMessageReceiver, new IntentFilter(Constants.NEW_DOMAIN_ADDED_MESSAGE));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connects on every resume, which pairs with the conditional disconnect in onPause.
		XMPPManagerClass.connectXMPPConnection();
		setActivityOnForeGround(true);
		AtKliqueApplicationClass.setmForegroundActivity(Constants.PROFILE_SCREEN_ACTIVITY);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			setActivityOnForeGround(false);
			AtKliqueApplicationClass.setmForegroundActivity(Constants.APPLICATION_IS_BACKGROUND);
			// XMPP is disconnected only when UIHelper.isApplicationSentToBackground returns true,
			// so a plain pause leaves the connection up.
			if (UIHelper.isApplicationSentToBackground(this)) {
				Toast.makeText(getApplicationContext(), "Home button Pressed", Toast.LENGTH_LONG).show();
				XMPPManagerClass.disconnectXMPPConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnNewDomainActivationMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Goes back with a slide transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation applies to the finishing
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Returns true if an activity is on foreground.
	 * 
	 * @return isActivityOnForeGround
	 */
	public boolean isActivityOnForeGround() {
		return isActivityOnForeGround;
	}

	/**
	 * Sets current activity status i.e. is on foreground.
	 * 
	 * @param isActivityOnForeGround
	 *            . isActivityOnForeGround
	 */
	public void setActivityOnForeGround(boolean isActivityOnForeGround) {
		// The broadcast receiver reads this flag to decide whether to rebuild the domain list.
		this.isActivityOnForeGround = isActivityOnForeGround;
	}

	@Override
	public void onClick(View view) {
		if (!NetworkHelper.isNetworkConnceted(ProfileSettingActivity.this)) {
			Toast.makeText(ProfileSettingActivity.this, Constants.NOT_CONNECTED_TO_NETWORK_ERROR, Toast.LENGTH_SHORT)
					.show();
		} else {
			/** Click event for update button */
			try {
				if (view == mUpdateButton) {
					// The empty check uses the untrimmed text, so a field of only spaces passes
					// here but is sent as an empty trimmed value.
					if (mUserFullNameEditText.getText().toString().equals("")
							|| mUserLastNameEditText.getText().toString().equals("")) {
						Log.d("ProfileSettingsActivity : ", Constants.PROFILE_USER_NAME_EMPTY);
						Toast.makeText(getApplicationContext(), Constants.PROFILE_USER_NAME_EMPTY,
								Toast.LENGTH_SHORT).show();
					} else {
						// Set before sending so the asynchronous success callback knows this was a
						// profile update.
						requestFor = Constants.PROFILE_REQUEST_FOR_PROFILE_UPDATE;
						hideSoftKeyboard();
						/** Request new instance for update user profile. */
						mHandler.sendEmptyMessage(Constants.SHOW_PROGRESS);/* Show loader to indicate to user. */
						// The two names are trimmed separately and joined by one space, so " Ann "
						// and "Lee" become "Ann Lee". The stored email and the current isPublic go
						// with them.
						mUpdateProfileHelper.postProfileUpdateDetails(mUserFullNameEditText.getText().toString().trim()
								+ (" ") + mUserLastNameEditText.getText().toString().trim(),
								SharedPrefHelpers.getValueFromStoredSharedPrefrence(ProfileSettingActivity.this,
										Constants.SHARED_PREF_FILENAME,
										Constants.SHARED_PREF_EMAIL), isPublic);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ((view == mAddNewDomain)) {
			// requestFor switches to domain addition as soon as the dialog opens, even if no
			// domain request is then sent.
			requestFor = Constants.PROFILE_REQUEST_FOR_DOMAIN_ADDITION;
			// Activity-managed dialog: onCreateDialog runs once for this id, and onPrepareDialog
			// runs before every show.
			showDialog(ADD_NEW_DOMAIN);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for an unknown id or if building the dialog throws.
		AlertDialog dialogDetails = null;
		switch (id) {

		case ADD_NEW_DOMAIN:
			try {
				LayoutInflater inflater = LayoutInflater.from(ProfileSettingActivity.this);

				View dialogview = inflater.inflate(R.layout.add_domain_custom_dialouge, null);

				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(ProfileSettingActivity.this);

				dialogbuilder.setTitle(Constants.PROFILE_ADDNEW_DOMAIN_TEXT);
				dialogbuilder.setView(dialogview);
				dialogDetails = dialogbuilder.create();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
			default:
				break;
		}

		return dialogDetails;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
		case ADD_NEW_DOMAIN:
			// Kept in a field so the button listeners below can dismiss it. The listeners are
			// reattached on every show because the same dialog instance is reused.
			alertDialog = ((AlertDialog) dialog);
			Button addDomain = (Button) alertDialog.findViewById(R.id.btn_add_domain);
			Button cancelbutton = (Button) alertDialog.findViewById(R.id.btn_cancel);
			final EditText domainMailAddress = (EditText) alertDialog.findViewById(R.id.txt_user_newDomain);

			addDomain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkHelper.isNetworkConnceted(ProfileSettingActivity.this)) {
						Toast.makeText(ProfileSettingActivity.this, Constants.NOT_CONNECTED_TO_NETWORK_ERROR,
								Toast.LENGTH_SHORT).show();
					} else {
						String registeredDomains = SharedPrefHelpers.getValueFromStoredSharedPrefrence(
								ProfileSettingActivity.this.getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_DOMAIN_EMAILS);
						String[] domainNameEntered = domainMailAddress.getText().toString().split("@");
						// This duplicate check matches the text after '@' against the domain of each
						// address in the comma-separated stored string. It runs before the empty and
						// format checks.
						if (domainNameEntered.length > 1 && (registeredDomains + ",").contains("@" + domainNameEntered[1] + ",")) {
							Toast.makeText(ProfileSettingActivity.this, "Same Domain name not allowed",
									Toast.LENGTH_SHORT).show();
						} else if (!domainMailAddress.getText().toString().equals("")) {
							// Only a non-empty address that UIHelper.isValidEmail accepts reaches
							// the request, and each other case only shows a toast.
							if (UIHelper.isValidEmail(domainMailAddress.getText().toString())) {
								try {
									// Sends the user's stored email together with the new address,
									// and the reply arrives through the IProfileUpdationHelper
									// callbacks.
									mUpdateProfileHelper.postNewDomainDeatailsToAdd(
											SharedPrefHelpers.getValueFromStoredSharedPrefrence(
													ProfileSettingActivity.this.getApplicationContext(),
													Constants.SHARED_PREF_FILENAME,
													Constants.SHARED_PREF_EMAIL),
											domainMailAddress.getText().toString());
									alertDialog.dismiss();
									mHandler.sendEmptyMessage(Constants.SHOW_PROGRESS);/* Show loader to indicate to user. */
									// Cleared because the reused dialog would otherwise show the
									// old address the next time it opens.
									domainMailAddress.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_ENTER_VALID_MAIL,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_USER_EMAIL_EMPTY,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			cancelbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}

			});
			break;

			default:
				break;
		}
	}

	public void populateDomainListview() {

	}

	/**
	 * Implemented callback for an error response on a profile update request.
	 */
	@Override
	public void onProfileUpdationRequestError(String errorMsg) {
		// The message is shown as given, and the loader is dismissed so the screen is usable
		// again.
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);/* Hide loader. */
	}

	@Override
	public void onProfileUpdationRequestSuccess(String responseMsg) {
		mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);/* Hide loader. */

		if (responseMsg != null) {
			try {
				// The reply must be JSON with a "status" key, compared ignoring case. A missing
				// key throws JSONException, which is caught and printed, so no toast appears in
				// that case.
				JSONObject messageParser = new JSONObject(responseMsg);
				String result = messageParser.getString("status");

				if (result.equalsIgnoreCase(Constants.PROFILE_UPDATE_REQUEST_STATUS_FAIL)) {
					mHandler.sendEmptyMessage(Constants.DISMISS_PROGRESS);/* Hide loader. */
					Toast.makeText(ProfileSettingActivity.this, messageParser.getString("errorResponse"),
							Toast.LENGTH_SHORT).show();
				} else if (result.equalsIgnoreCase(Constants.PROFILE_UPDATE_REQUEST_STATUS_SUCCESS)) {
					// Only a successful profile update writes isPublic and the trimmed names to
					// preferences, so the next onCreate shows them. A domain success only shows a
					// toast, and the list is refreshed by the broadcast receiver.
					if (requestFor.equalsIgnoreCase(Constants.PROFILE_REQUEST_FOR_PROFILE_UPDATE)) {
						Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_UPDATED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
						SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_ISPUBLIC, isPublic, null);
						SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_USER_FIRST_NAME, mUserFullNameEditText.getText().toString()
										.trim(), null);
						SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_USER_LAST_NAME, mUserLastNameEditText.getText().toString()
										.trim(), null);
					} else {
						Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_NEWDOMAIN_SUCCESSFULLY,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any status other than the fail and success constants shows a generic error
					// chosen by requestFor.
					if (requestFor.equalsIgnoreCase(Constants.PROFILE_REQUEST_FOR_PROFILE_UPDATE)) {
						Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_UPDATED_REQUEST_ERROR, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ProfileSettingActivity.this, Constants.PROFILE_NEWDOMAIN_REQUEST_ERROR, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The BroadcastReceiver that listens for local message on add new domain
	 * activation.
	 * 
	 */
	private final BroadcastReceiver mOnNewDomainActivationMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("TAG", "mOnNewDomainActivationMessageReceiver :onReceive");
			try {
				if (intent.getAction().equalsIgnoreCase(Constants.NEW_DOMAIN_ADDED_MESSAGE)) {
					// When the screen is not in the foreground the refresh is skipped, and the
					// list is rebuilt from preferences on the next onCreate.
					if (ProfileSettingActivity.this.isActivityOnForeGround()) {
						String lEmailsEntered = SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_DOMAIN_EMAILS);
						String lEmails[] = lEmailsEntered.split(",");

						ArrayList<String> lDomainList = new ArrayList<String>();
						for (int i = 0; i < lEmails.length; i++) {
							lDomainList.add(lEmails[i]);
						}

						mDomainListView = (ListView) findViewById(R.id.DomainList);
						// A new adapter is built from the current stored string instead of
						// changing the old one.
						mProfileSettingAdapter = new ProfileSettingsAdapter(ProfileSettingActivity.this, lDomainList);
						mDomainListView.setAdapter(mProfileSettingAdapter);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Action bar selection of settings
	 * 
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Goes to the parent activity declared for this one and then applies the same slide
			// animation as Back.
			NavUtils.navigateUpFromSameTask(this);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Handling the handler message for hide (2) and show (1) loader **/
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SHOW_PROGRESS:
				mLoadingDialog = ProgressDialog.show(ProfileSettingActivity.this, "", getString(R.string.action_update_profile));
				break;
			case Constants.DISMISS_PROGRESS:
				mLoadingDialog.dismiss();
				break;
			default:
				// Returning false for unknown codes lets the message fall through to the handler's
				// default handling.
				return false;
			}
			return true;
		}
	});

	/**
	 * Hides the soft keyboard.
	 */
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(ProfileSettingActivity.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, and the resulting exception is
			// caught and printed.
			inputMethodManager.hideSoftInputFromWindow(ProfileSettingActivity.this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
