/*
 * Fills the invitation screen's address fields, sends through the menu, and checks that one bad
 * address blocks the send with an error on its field. After a valid send, the request error
 * callback is called by hand so the addresses are saved. A new screen must then refill them and
 * send them again as one comma-joined invitation. The mail's sender is built from the stored first
 * and last names.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invitations by e-mail, and the addresses kept when they could not be sent. */
@RunWith(RobolectricTestRunner.class)
public class SendAtkliqueInvitationActivityTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * Address fields sit at even child positions, so index n maps to child 2n: index 2 is child 4.
	 */
	private static EditText field(SendAtkliqueInvitationActivity activity, int index) {
		// each address field is followed by a spacer
		return (EditText) ((LinearLayout) activity.findViewById(R.id.editTextLinearLayout)).getChildAt(2 * index);
	}

	/**
	 * True when any recorded request to a path ending in EmailInvite carried exactly this
	 * comma-joined list.
	 */
	private static boolean invited(String addresses) {
		return TestSupport.records("requests").stream().anyMatch(r -> r.optString("path").endsWith("EmailInvite")
				&& r.optJSONObject("params").optString("invite").equals(addresses));
	}

	@Test
	public void invitesValidAddressesOnlyAndKeepsUnsentOnesForNextTime() throws Exception {
		TestSupport.setPref("com.atKlique.user.firstname", "Ann");
		TestSupport.setPref("com.atKlique.user.lastname", "Lee");
		SendAtkliqueInvitationActivity activity = Robolectric.buildActivity(SendAtkliqueInvitationActivity.class)
				.setup().get();
		field(activity, 0).setText("cyd@invite.example");
		field(activity, 2).setText("dee@invite");
		shadowOf(activity).clickMenuItem(R.id.menu_sendinvitebutton);
		assertEquals("Please enter valid email address.", field(activity, 2).getError().toString());
		assertFalse(activity.isFinishing());

		field(activity, 2).setText("dee@invite.example");
		shadowOf(activity).clickMenuItem(R.id.menu_sendinvitebutton);
		assertTrue(activity.isFinishing());
		// the request fails before any answer is back: the addresses are kept
		activity.onProfileUpdationRequestError("Network Error");
		assertEquals("cyd@invite.example,dee@invite.example", TestSupport.pref("listOfUnSentInvitesToMail"));

		SendAtkliqueInvitationActivity again = Robolectric.buildActivity(SendAtkliqueInvitationActivity.class)
				.setup().get();
		// The saved addresses fill the first two fields in order, whatever fields they were typed
		// into before.
		assertEquals("cyd@invite.example", field(again, 0).getText().toString());
		assertEquals("dee@invite.example", field(again, 1).getText().toString());
		TestSupport.waitUntil("the first invitation", () -> invited("cyd@invite.example,dee@invite.example"));
		JSONObject mail = TestSupport.records("mails").stream().filter(m -> m.optString("to")
				.equals("dee@invite.example")).findFirst().get();
		assertEquals("Ann Lee", mail.getString("from"));
	}
}
