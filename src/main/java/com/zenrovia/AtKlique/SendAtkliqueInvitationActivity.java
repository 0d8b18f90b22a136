/*
 * Lets the user enter email addresses in a column of fields built at runtime and send them as one
 * comma-separated invitation request through ProfileUpadationHelper, whose outcome arrives through
 * the IProfileUpdationHelper callbacks this activity implements. onCreate reads the unsent-invites
 * preference and pre-fills one field per stored address, or shows five empty fields. A text
 * watcher on each launch field recomputes hasEnteredText, and that flag sets whether the clear-all
 * menu item is enabled. The error callback saves the attempted list back to that preference, and
 * the success callback overwrites it with a marker so the next launch starts empty.
 */
package com.zenrovia.AtKlique;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrovia.AtKlique.connectionhelper.ProfileUpadationHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.NetworkHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IProfileUpdationHelper;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendAtkliqueInvitationActivity extends SherlockActivity implements OnClickListener, IProfileUpdationHelper {

	/**
	 * Applied in onCreate before the action bar and content view are created.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private final String TAG = getClass().getSimpleName();
	private ProfileUpadationHelper mProfileHelper;
	private LinearLayout mEditTextLinerLayout;
	private Button mAddMoreInvitesButton;
	private ArrayList<EditText> mEditTextArray;
	private MenuItem clearAll_btn;
	private ActionBar bar;
	private String mUserName;
	/**
	 * Set when any non-empty field fails validation, and it then blocks sending; only
	 * onOptionsItemSelected resets it, after each send attempt.
	 */
	private boolean isAnyMailAddressWrong = false;
	/**
	 * Comma-joined valid addresses from the latest send attempt, or null when none were valid; the
	 * error callback persists this value.
	 */
	private String listOfEmailIds = null;
	private static final String INVALID_EMAIL = "Please enter valid email address.";
	/**
	 * Marker written to the unsent-invites preference after a successful send; onCreate treats it
	 * the same as an empty value.
	 */
	private static final String INVITES_SENT_SUCCESSFULLY = "SentSuccessfully";
	/**
	 * Default field count, replaced by the number of restored addresses when there are any.
	 */
	private int numberOfEditTextOnLauch = 5 ;
	/**
	 * True while at least one field has text; read by onPrepareOptionsMenu and
	 * invalidateOptionsMenu.
	 */
	private boolean hasEnteredText = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Theme for Action Bar.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeColor)));
		setContentView(R.layout.activity_sendatklique_invitation);
		getWindow().setBackgroundDrawableResource(R.drawable.background);
		mProfileHelper = new ProfileUpadationHelper(SendAtkliqueInvitationActivity.this);

		// User First name and Last name.
		mUserName = SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_FIRST_NAME)
				+ " "
				+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
						Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_LAST_NAME);

		// In this class the preference is written only with the success marker or a
		// comma-separated address list.
		String previousInviteStatus = SharedPrefHelpers.getValueFromStoredSharedPrefrence(getApplicationContext(),
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_LIST_OF_UNSENT_INVITES);
		
		try {
			
			List<String> listOfEmailAddress = new ArrayList<String>();

			// Nothing to restore, so the list stays empty and five blank fields are built.
			if (previousInviteStatus.equals(INVITES_SENT_SUCCESSFULLY)
					|| previousInviteStatus.length() == 0) {
			} else {
				listOfEmailAddress = populateEditTextsWithPreviousInvites(previousInviteStatus);
				if(listOfEmailAddress.size()!=0){
					numberOfEditTextOnLauch = listOfEmailAddress.size();
				}
			}
			mAddMoreInvitesButton = (Button) findViewById(R.id.addMoreInviteButton);
			mAddMoreInvitesButton.setOnClickListener(this);
			mEditTextLinerLayout = (LinearLayout) findViewById(R.id.editTextLinearLayout);

			mEditTextArray = new ArrayList<EditText>();

			for (int i = 0; i < numberOfEditTextOnLauch; i++) {

				EditText et = new EditText(this);
				et.setHint("Enter email address");
				et.setSingleLine(true);
				et.setTag(i);
				// When addresses were restored, the loop count equals the list size, so get(i)
				// stays in range.
				if(listOfEmailAddress.size()!=0)
					et.setText(listOfEmailAddress.get(i));
				
				// The watcher is attached after setText, so pre-filled addresses do not fire it
				// and hasEnteredText changes only on later edits.
				et.addTextChangedListener(new TextWatcher()  {
                     
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Recompute the flag first so the menu refresh sees the current state.
						updateSaveButton();
						invalidateOptionsMenu();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// do nothing
					}

					@Override
					public void afterTextChanged(Editable s) {
						// do nothing
					}  
				});
				
				et.setBackgroundResource(R.drawable.round_corner);
				mEditTextLinerLayout.addView(et);
				mEditTextArray.add(et);
				// An empty TextView after each field acts as a spacer between fields.
				TextView tv = new TextView(this);
				mEditTextLinerLayout.addView(tv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans the fields in order, stops at the first non-empty one, and sets hasEnteredText to true
	 * if one is found, otherwise false.
	 */
	private void updateSaveButton()
	{
		boolean isTextPresent = false;
		for(int i=0; i<mEditTextArray.size(); i++){
			EditText et = mEditTextArray.get(i);
			if(et.getText().length()!=0){
				isTextPresent = true;
				break;
			}
		}
	
		if(isTextPresent)
			hasEnteredText = true;
		else
			hasEnteredText = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Connect to the XMPP server.
		XMPPManagerClass.connectXMPPConnection();
	}

	/**
	 * String.split drops trailing empty strings, so "a,b," gives two items while "a,,b" gives
	 * three, including an empty one; the returned list is fixed-size.
	 */
	private List<String> populateEditTextsWithPreviousInvites(String listOfEmail) {
		String[] items = listOfEmail.split(",");
		List<String> container = Arrays.asList(items);
		return container;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.sendinvitepage_menu, menu);
		// Kept so the flag can be applied to this item outside menu creation; the methods below
		// expect it to be set already.
		clearAll_btn = menu.findItem(R.id.menu_clearallbutton);
		return super.onCreateOptionsMenu(menu);
	}

	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        clearAll_btn.setEnabled(hasEnteredText);
        return super.onPrepareOptionsMenu(menu);
    }
	
    
    /**
     * Applies the current flag to the clear-all item before asking the framework to rebuild the
     * menu.
     */
    @Override
	public void invalidateOptionsMenu() {
		clearAll_btn.setEnabled(hasEnteredText);
		super.invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:

			// Up navigation uses the same slide animation as the back key.
			NavUtils.navigateUpFromSameTask(this);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;

		case R.id.menu_sendinvitebutton:
			if(NetworkHelper.isNetworkConnceted(getApplicationContext())){
				sendInviteToMailAddress();
				// Reset after the attempt so the next tap validates every field again from
				// scratch.
				isAnyMailAddressWrong = false;
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(),
						"Not connected to network.", Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.TOP, 25, 400);
		        toast.show();
			}
			break;
		case R.id.menu_clearallbutton:
			clearAllEditTextFields();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Only non-empty fields are reset; each setText("") fires that field's watcher, if it has one,
	 * which updates the flag and the menu.
	 */
	private void clearAllEditTextFields() {
		try{
		for(int i=0; i<mEditTextArray.size(); i++){
			EditText et = mEditTextArray.get(i);
			if(et.getText().length()!=0){
				et.setText("");
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	private void sendInviteToMailAddress() {
		
		try{
		
		// Rebuild the list from the current fields on every attempt.
		listOfEmailIds = null;
		for(int i=0; i<mEditTextArray.size(); i++){	
			EditText et = mEditTextArray.get(i);
			Log.d(TAG, "########### EDIT TEXT : "+et.getText().toString());
			// The first field can assign directly because the list was just reset to null; later
			// fields append with a comma unless the list is still null.
			if(i==0){
				if(et.getText().length()!=0){
				if(UIHelper.isValidEmail(et.getText().toString())){
					listOfEmailIds = et.getText().toString();
				}
				else{
					et.setError(INVALID_EMAIL);
					isAnyMailAddressWrong = true;
				}
				}
			}else{
				if(et.getText().length()!=0){
					if (UIHelper.isValidEmail(et.getText().toString())) {
						if (listOfEmailIds == null) {
							listOfEmailIds = et.getText().toString();
						} else {
							listOfEmailIds = listOfEmailIds + "," + et.getText().toString();
						}
					} else {
						et.setError(INVALID_EMAIL);
						isAnyMailAddressWrong = true;
					}
				}
		
			}
		}		
		
		if(listOfEmailIds!=null){
			if (!isAnyMailAddressWrong) {
				// Sends one request with every address and closes the screen without waiting for
				// the callback.
				mProfileHelper.postRequestToInvitePeople(mUserName, listOfEmailIds);
				finish();
			}
		}else{
			Toast toast = Toast.makeText(getApplicationContext(),
					"Please enter email address.", Toast.LENGTH_LONG);
			toast.show();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Fields added here get no text watcher and no tag and allow up to three lines, so typing
		// in them does not change hasEnteredText.
		if (view == mAddMoreInvitesButton) {
			EditText et = new EditText(this);
			et.setHint("Enter email address");
			et.setMinLines(1);
			et.setMaxLines(3);
			et.setBackgroundResource(R.drawable.round_corner);
			mEditTextLinerLayout.addView(et);
			mEditTextArray.add(et);
			TextView tv = new TextView(this);
			mEditTextLinerLayout.addView(tv);
		}
	}

	@Override
	public void onProfileUpdationRequestError(String errorMsg) {
		// Saves the attempted list so the next onCreate pre-fills the fields with it.
		SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(),
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_LIST_OF_UNSENT_INVITES, listOfEmailIds, null);
		Toast toast = Toast.makeText(getApplicationContext(),
				"Invites were not sent.\nPlease try Later.", Toast.LENGTH_LONG);
		toast.show();

	}

	@Override
	public void onProfileUpdationRequestSuccess(String response) {
		try{
		Toast toast = Toast.makeText(getApplicationContext(), "Invites sent successfully.", Toast.LENGTH_LONG);
		toast.show();
		// The marker makes the next onCreate skip restoring addresses.
		SharedPrefHelpers.storeValuesInSharedPreference(getApplicationContext(),
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_LIST_OF_UNSENT_INVITES, INVITES_SENT_SUCCESSFULLY, null);
		clearAllEditTextFields();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
