/*
 * Delivers two pushes in order and checks the notification manager's shadow after each. A push
 * without a type must post nothing and leave the registration status as it was set. A push typed
 * as a new message must post notification 1, whose text and tap intent are then checked.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new-message push shows a notification; a push without a type changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Test
	public void aNewMessagePushShowsANotification() throws Exception {
		TestSupport.setPref("com.atKlique.user.registrationStatus", "ACTIVE");
		NotificationManager notifications = (NotificationManager) TestSupport.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The status is set to ACTIVE first, so the untyped push can be shown to leave it
		// untouched.
		TestSupport.deliverPush(new JSONObject().put("note", "no type"));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("ACTIVE", TestSupport.pref("com.atKlique.user.registrationStatus"));

		TestSupport.deliverPush(new JSONObject().put("type", "New message recieved"));
		// The new-message push is expected under notification id 1, with a full stop added to its
		// type as the content text.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("New message recieved.", shadowOf(notification).getContentText().toString());
		assertEquals(LandingActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}
}
