package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private Intent launch(String status) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("com.zenrovia.atKlique", Context.MODE_PRIVATE).edit()
				.putString("com.atKlique.user.registrationStatus", status).commit();
		SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void routesByStoredStatus() {
		assertEquals(RegistrationActivity.class.getName(), launch("").getComponent().getClassName());
	}
}
