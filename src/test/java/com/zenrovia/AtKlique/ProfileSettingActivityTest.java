/*
 * Registers a fresh active user, stores that user locally, and opens the profile screen. Android's
 * own showDialog is used, so the add-domain dialog has its views when the test reaches into it.
 * The first test checks that the name update refuses an empty last name and stores the name and
 * visibility only after the server accepts them. It also checks that stored values are kept when
 * the server rejects the e-mail. The second test walks the add-domain dialog through each refusal
 * and then a successful add activated by push. It ends by checking that the screen's receiver is
 * gone once the screen is destroyed.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile's name and visibility, and adding an e-mail domain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkShowDialogShadow.class)
public class ProfileSettingActivityTest {

	private ProfileSettingActivity mProfile;
	private ActivityController<ProfileSettingActivity> mController;

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * Each call takes a new mobile number, so registrations never clash with earlier ones. The
	 * returned JSON later supplies the user's email and mobile.
	 */
	private JSONObject openAsAnn(String domain) throws Exception {
		String mobile = TestSupport.uniqueMobile();
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", mobile, "ann" + mobile + "@" + domain);
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		mController = Robolectric.buildActivity(ProfileSettingActivity.class).setup();
		mProfile = mController.get();
		return ann;
	}

	/**
	 * The last toast is cleared first, so the wait ends only on a toast raised by this action.
	 */
	private String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		TestSupport.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private String update(String first, String last) {
		((EditText) mProfile.findViewById(R.id.userNameEditText)).setText(first);
		((EditText) mProfile.findViewById(R.id.userLastNameEditText)).setText(last);
		return toastAfter(() -> mProfile.findViewById(R.id.updateButton).performClick());
	}

	@Test
	public void theProfileIsStoredOnlyWhenTheServerTakesIt() throws Exception {
		openAsAnn("profile.example");
		assertEquals("Ann", ((EditText) mProfile.findViewById(R.id.userNameEditText)).getText().toString());
		assertEquals("User name details cannot be empty.", update("Annie", ""));

		// Toggling visibility before the successful update is what makes isPublicToDomain read "0"
		// afterwards.
		mProfile.findViewById(R.id.makeMeVisibleToggleButton).performClick();
		assertEquals("Updated Successfully..!!", update("Annie", "Leigh"));
		assertEquals("Annie", TestSupport.pref("com.atKlique.user.firstname"));
		assertEquals("Leigh", TestSupport.pref("com.atKlique.user.lastname"));
		assertEquals("0", TestSupport.pref("com.atKlique.user.isPublicToDomain"));

		// Pointing the stored e-mail at an address the server has no user for makes the update
		// fail, and the first name must stay the one already accepted.
		TestSupport.setPref("com.atKlique.user.email", "ghost@nowhere.example");
		assertEquals("No user with this email", update("Zed", "Leigh"));
		assertEquals("Annie", TestSupport.pref("com.atKlique.user.firstname"));
	}

	@Test
	public void anEmailDomainIsCheckedAddedAndListedOnceActivated() throws Exception {
		String bobMobile = TestSupport.uniqueMobile();
		TestSupport.registerActiveUser("Bob", "Ray", bobMobile, "bob" + bobMobile + "@taken.example");
		JSONObject ann = openAsAnn("first.example");

		mProfile.findViewById(R.id.addDomainButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		final EditText address = (EditText) dialog.findViewById(R.id.txt_user_newDomain);
		Runnable add = () -> dialog.findViewById(R.id.btn_add_domain).performClick();
		address.setText("");
		assertEquals("E-mail field cannot be empty.", toastAfter(add));
		address.setText("ann.other@first.example");
		assertEquals("Same Domain name not allowed", toastAfter(add));
		address.setText("not an address");
		assertEquals("Enter a Valid Mail Address.", toastAfter(add));
		// An address already registered to the other user is refused, even though its domain
		// differs from the profile's.
		address.setText("bob" + bobMobile + "@taken.example");
		assertEquals("Email already added..!!", toastAfter(add));

		String second = "ann@second" + bobMobile + ".example";
		mProfile.findViewById(R.id.addDomainButton).performClick();
		address.setText(second);
		assertEquals("New E-mail added..!!\nWaiting for activation.", toastAfter(add));
		// Opening the mailed link activates the address. The single push that follows makes the
		// screen append it to the stored list, so the domain list shows two rows.
		TestSupport.post(TestSupport.lastMailLink(second));
		TestSupport.deliverPushes("push-" + ann.getString("mobile"), 1);
		assertEquals(ann.getString("email") + "," + second, TestSupport.pref("com.atKlique.user.domainEmails"));
		assertEquals(2, ((ListView) mProfile.findViewById(R.id.DomainList)).getAdapter().getCount());

		// leaving the screen takes its receiver for new domains with it
		mController.pause().stop().destroy();
		assertFalse(TestSupport.hasReceiverFor("newDomain"));
	}
}
