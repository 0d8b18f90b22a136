/*
 * Robolectric test of the activation screen. It registers an inactive user on the server and
 * checks that the screen shows that user's e-mail and number. It then asks for a new code and
 * waits for it to replace the stored one. Finally it completes activation through the mailed link
 * and a delivered push, and checks that the status turns ACTIVE, a BackgroundService start is
 * requested and only the landing screen is opened.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenrovia.AtKlique.services.BackgroundService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new code on request, and the activation push that opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	@Test
	public void resendsTheCodeAndTheActivationPushOpensHome() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		String email = "cy" + mobile + "@acme.example";
		JSONObject user = TestSupport.post("https://app.example/dovetail/RegistrationServlet", "name", "Cy Ng",
				"mob", mobile, "email", email, "NotificationId", "push-" + mobile, "device_type", "gcm",
				"subscriptionId", "", "isPublic", "1");
		TestSupport.storeUser(user, "Cy", "Ng", "INACTIVE");
		// Seeds the stored code with the one from registration, so the wait below can tell when
		// the resend has replaced it.
		TestSupport.setPref("com.atKlique.mobile.authcode", user.getString("code"));

		ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
		String details = ((TextView) activity.findViewById(R.id.activationDetailsText)).getText().toString();
		assertTrue(details.contains(email) && details.contains(mobile));

		activity.findViewById(R.id.resendCodeButton).performClick();
		TestSupport.waitUntil("the new code",
				() -> !TestSupport.pref("com.atKlique.mobile.authcode").equals(user.optString("code")));
		assertEquals(6, TestSupport.pref("com.atKlique.mobile.authcode").length());

		// the user follows the activation mail; the server's push reaches the phone
		TestSupport.post("https://app.example/dovetail/EmailServlet", "email", email, "subscriptionId",
				user.getString("SubscriptionId"));
		TestSupport.post(TestSupport.lastMailLink(email));
		// Expects exactly one push delivered to this user's push id; the checks below rely on it
		// having been handled.
		assertEquals(1, TestSupport.deliverPushes("push-" + mobile, 0));

		assertEquals("ACTIVE", TestSupport.pref("com.atKlique.user.registrationStatus"));
		assertTrue(activity.isFinishing());
		boolean backgroundServiceStarted = false;
		// Drains every queued service start, since other services may be started too; only one of
		// them needs to be the BackgroundService.
		for (Intent service; (service = shadowOf(TestSupport.app()).getNextStartedService()) != null;) {
			backgroundServiceStarted |= BackgroundService.class.getName().equals(service.getComponent().getClassName());
		}
		assertTrue(backgroundServiceStarted);
		assertEquals(LandingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The landing screen must be the only activity started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
