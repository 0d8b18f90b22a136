/*
 * Opens the registration screen and waits until its push id is stored before it fills the form.
 * The first test registers a new user and confirms the number in the alert. It checks that the
 * screen moves to activation with the user's details stored. It then checks that a second
 * registration with the same mobile shows the server's refusal and starts nothing. The second test
 * feeds replies straight into the success callback to check that the progress dialog closes each
 * time. The third covers each input check in turn.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration, its input checks and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

	/**
	 * The controller is kept so a test can take the screen through pause, stop and destroy after
	 * its checks.
	 */
	private ActivityController<RegistrationActivity> mController;

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	private RegistrationActivity open() {
		mController = Robolectric.buildActivity(RegistrationActivity.class).setup();
		final RegistrationActivity activity = mController.get();
		TestSupport.waitUntil("the push id", () -> activity.getSharedPreferences("RegistrationActivity",
				Context.MODE_PRIVATE).getString("registration_id", "").length() > 0);
		return activity;
	}

	private String register(RegistrationActivity activity, String first, String last, String email, String mobile) {
		((EditText) activity.findViewById(R.id.registrationUserFirstName)).setText(first);
		((EditText) activity.findViewById(R.id.registrationUserLastName)).setText(last);
		((EditText) activity.findViewById(R.id.registrationMailAddress)).setText(email);
		((EditText) activity.findViewById(R.id.registrationMobileNo)).setText(mobile);
		// The toast is reset before the click, so a null result means this click raised none. The
		// confirm alert is the other sign that the click got through.
		ShadowToast.reset();
		activity.findViewById(R.id.registerButton).performClick();
		if (ShadowToast.getTextOfLatestToast() == null && ShadowAlertDialog.getLatestAlertDialog() == null) {
			// onCreate may clear the push id its own request already got: this click reloads it
			activity.findViewById(R.id.registerButton).performClick();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersAndMovesToActivation() throws Exception {
		RegistrationActivity activity = open();
		String mobile = TestSupport.uniqueMobile();
		String email = "ann" + mobile + "@acme.example";
		// Valid input raises no toast, only an alert asking the user to confirm the mobile number.
		assertNull(register(activity, "Ann", "Lee", email, mobile));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Is " + mobile + " your number?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TestSupport.waitUntil("the activation screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("INACTIVE", TestSupport.pref("com.atKlique.user.registrationStatus"));
		// The sip id must start with the lower-case first and last names joined by a dot, followed
		// by "0." ("ann.lee0."). The rest of it is not fixed.
		assertTrue(TestSupport.pref("com.atKlique.user.sipid").startsWith("ann.lee0."));
		assertEquals(mobile, TestSupport.pref("com.atKlique.user.mobile"));
		assertEquals(email, TestSupport.pref("com.atKlique.user.domainEmails"));
		assertEquals(6, TestSupport.pref("com.atKlique.mobile.authcode").length());
		assertTrue(TestSupport.lastMailLink(email).contains("activate="));

		// the same mobile number again: the server's answer is shown and nothing moves on
		RegistrationActivity again = open();
		// Clearing the alerts makes sure the dialog clicked next belongs to the second screen and
		// not to the first screen's confirm.
		ShadowAlertDialog.reset();
		register(again, "Ann", "Other", "other" + email, mobile);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void repliesThatMoveNowhereStillCloseTheProgressDialog() throws Exception {
		RegistrationActivity activity = open();
		// The private mHandler is read so that message 1 can be sent directly. Each reply below
		// must close the progress dialog that message shows.
		Handler handler = (Handler) TestSupport.field(activity, "mHandler");
		handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A bare INACTIVE reply leads to the Registration Failed toast, and the dialog must close
		// anyway.
		activity.onUserRegistrationSuccess("{\"status\":\"INACTIVE\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Registration Failed", ShadowToast.getTextOfLatestToast());

		handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A full ACTIVE reply is stored, so the status preference reads ACTIVE, and again the
		// dialog closes.
		activity.onUserRegistrationSuccess("{\"status\":\"ACTIVE\",\"SubscriptionId\":\"s1\",\"email\":\"ann@acme.example\","
				+ "\"mobile\":\"9800000001\",\"domain_preference\":\"app.example\",\"code\":\"123456\","
				+ "\"username_preference\":\"ann.lee0.1\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("ACTIVE", TestSupport.pref("com.atKlique.user.registrationStatus"));

		// the screen's receiver for the activation goes with it
		assertTrue(TestSupport.hasReceiverFor("Activation successful"));
		mController.pause().stop().destroy();
		assertFalse(TestSupport.hasReceiverFor("Activation successful"));
	}

	@Test
	public void refusesMissingOrBadInput() {
		RegistrationActivity activity = open();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is saved and then set back, so only the first attempt sees no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("You are not connected to Network.", register(activity, "Ann", "Lee", "ann@acme.example", "9800000001"));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Each remaining case breaks one field: an empty last name, an e-mail without a dotted
		// domain, and a nine-digit mobile.
		assertEquals("Please Enter your details", register(activity, "Ann", "", "ann@acme.example", "9800000001"));
		assertEquals("Enter A valid Email Address..!!", register(activity, "Ann", "Lee", "ann@acme", "9800000001"));
		assertEquals("Enter A valid Mobile No..!!", register(activity, "Ann", "Lee", "ann@acme.example", "980000000"));
		// None of the refusals reaches the confirm alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
