/*
 * Checks that SplashScreenActivity picks its next screen from the stored registration status,
 * starts BackgroundService only for an ACTIVE user, and writes the SIP defaults without
 * overwriting a later change. Each launch stores a status, builds and sets up the activity,
 * advances the main looper two seconds, then reads the activity it started. The @After hook clears
 * the app's static state so one test's connections and screens do not leak into the next.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.csipsimple.api.SipConfigManager;
import com.zenrovia.AtKlique.services.BackgroundService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes by the stored registration status. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@After
	public void resetApp() throws Exception {
		// Static connections, fragments and broadcast receivers outlive a single Robolectric test,
		// so each test must clear them before the next one runs.
		TestSupport.resetApp();
	}

	private String launch(String status) {
		TestSupport.setPref("com.atKlique.user.registrationStatus", status);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// This runs the main-looper tasks due within the next two seconds, so routing posted with
		// a delay up to that long has happened before the started activity is read; without it
		// getNextStartedActivity could return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	private boolean backgroundServiceStarted() {
		boolean started = false;
		// Each getNextStartedService call removes one intent from the queue, so this loop drains
		// it. A later check therefore sees only services started after this call.
		for (Intent service; (service = shadowOf(TestSupport.app()).getNextStartedService()) != null;) {
			started |= service.getComponent().getClassName().equals(BackgroundService.class.getName());
		}
		return started;
	}

	@Test
	public void routesByStoredStatus() {
		assertEquals(RegistrationActivity.class.getName(), launch(""));
		assertEquals(RegistrationActivity.class.getName(), launch("NONE"));
		assertEquals(ActivationActivity.class.getName(), launch("INACTIVE"));
		assertEquals(ActivationActivity.class.getName(), launch("MOBILE_ACTIVATED"));
		// None of the four earlier launches started BackgroundService, and draining the queue here
		// means the next check sees only what the ACTIVE launch started.
		assertFalse(backgroundServiceStarted());
		assertEquals(LandingActivity.class.getName(), launch("ACTIVE"));
		assertTrue(backgroundServiceStarted());
	}

	@Test
	public void writesTheSipDefaultsOnlyOnce() {
		launch("");
		SharedPreferences sipSettings = TestSupport.app().getSharedPreferences(
				SipConfigManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
		assertEquals("1", sipSettings.getString(SipConfigManager.LOG_LEVEL, null));
		assertEquals(300, sipSettings.getInt(SipConfigManager.TIMER_MIN_SE, 0));
		// The second launch leaves this value at "4", so the defaults are written on the first
		// launch only.
		sipSettings.edit().putString(SipConfigManager.LOG_LEVEL, "4").commit();
		launch("");
		assertEquals("4", sipSettings.getString(SipConfigManager.LOG_LEVEL, null));
	}
}
