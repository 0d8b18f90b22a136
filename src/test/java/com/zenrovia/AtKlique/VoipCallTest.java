/*
 * Registers and activates a fresh user on the web server, stores it as ACTIVE, and follows the
 * boot broadcast to BackgroundService, which must write the SIP account into the SIP provider and
 * then start the SIP service. It then binds the SIP service to an in-process binder, opens the
 * splash and landing screens, and picks the VoIP call from a contact's dialog. Finally it checks
 * that the recorded call request names the contact's SIP address and the stored account's id.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.csipsimple.api.SipProfile;
import com.csipsimple.service.SipService;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.services.BackgroundService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's SIP account and a VoIP call chosen from a contact. */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	@Test
	public void writesTheSipAccountAndACallReachesTheSipService() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		JSONObject user = TestSupport.registerActiveUser("Maximiliana", "Wollstonecraft", mobile, "max" + mobile
				+ "@voip.example");
		TestSupport.storeUser(user, "Maximiliana", "Wollstonecraft", "ACTIVE");
		String sipId = user.getString("username_preference");
		// The generated SIP id is longer than 25 characters, so the password check below exercises
		// the cut to 25.
		assertTrue(sipId.length() > 25);

		TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// This polls the main looper for up to 20 seconds until the boot receiver has started a
		// service.
		TestSupport.waitUntil("the boot broadcast", () -> shadowOf(TestSupport.app()).peekNextStartedService() != null);
		Intent background = shadowOf(TestSupport.app()).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), background.getComponent().getClassName());
		// This runs onCreate and one onStartCommand with flags 0 and start id 1. The account row
		// must be in the provider once it returns.
		Robolectric.buildService(BackgroundService.class, background).create().startCommand(0, 1);

		Cursor account = TestSupport.app().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		assertTrue(account.moveToFirst());
		SipProfile profile = new SipProfile(account);
		assertEquals("sip:" + sipId + "@app.example", profile.acc_id);
		assertEquals(sipId, profile.username);
		// The password field holds the first 25 characters of the SIP id, the same cut
		// TestSupport.Phone uses for its XMPP login.
		assertEquals(sipId.substring(0, 25), profile.data);
		assertEquals("sip:app.example", profile.proxies[0]);
		// The service started after the account write is addressed by the SIP service's action,
		// not by a component.
		assertEquals("com.csipsimple.service.SipService",
				shadowOf(TestSupport.app()).getNextStartedService().getAction());

		// the SIP service binds when the app starts; a call chosen from a contact reaches it
		shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
				new ComponentName(TestSupport.app(), SipService.class),
				Robolectric.setupService(SipService.class).onBind(null));
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// One second of main-looper tasks lets the landing screen create its contact fragment, so
		// getContactFragment returns it on the next line.
		shadowOf(landing.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AtKliqueApplicationClass.getContactFragment().showAlertDialouge(
				new ContactModel("Bob Ray", "", "9800000002", "bob.ray0.2", "Atklique", "bob@acme.example",
						"unavilable", "acme.example"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("bob.ray0.2@app.example," + profile.id, SipService.CALL_REQUESTS.get(SipService.CALL_REQUESTS.size() - 1));
	}
}
