package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 8, 9 and 10: a conversation between the app (Ann) and Bob's phone over the XMPP server:
 * sending with delivery marks, receiving, presence, and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailChatActivityTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	private static String row(ListView list, int position, int line) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(line)).getText().toString();
	}

	private static String body(String conversation, String from, String to, String fromNumber, String toNumber,
			String text) throws Exception {
		JSONObject message = new JSONObject().put("MsgNum", 1).put("isGroupChat", 0).put("MsgId", conversation)
				.put("From", from).put("To", to).put("Message", text).put("fromNumber", fromNumber)
				.put("toNumber", toNumber).put("groupOwner", "").put("groupName", "").put("isGroupExit", 0)
				.put("displayName", "Bob Ray").put("isFile", "0");
		return new JSONObject().put("MsgList", new JSONArray().put(message)).toString();
	}

	@Test
	public void aConversationWithDeliveryMarksPresenceAndReplies() throws Exception {
		String annMobile = TestSupport.uniqueMobile();
		String bobMobile = TestSupport.uniqueMobile();
		String domain = "d" + annMobile + ".example";
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", annMobile, "ann@" + domain);
		JSONObject bob = TestSupport.registerActiveUser("Bob", "Ray", bobMobile, "bob@" + domain);
		String annSip = ann.getString("username_preference");
		String bobSip = bob.getString("username_preference");
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		final TestSupport.Phone bobPhone = new TestSupport.Phone(bobSip);

		Intent intent = new Intent(TestSupport.app(), DetailChatActivity.class)
				.putExtra("fromActivity", "com.zenrovia.gsvoco.ContactsActivity").putExtra("sipId", bobSip)
				.putExtra("mobileNumber", bobMobile).putExtra("personName", "Bob Ray");
		ActivityController<DetailChatActivity> controller = Robolectric.buildActivity(DetailChatActivity.class, intent).setup();
		final DetailChatActivity chat = controller.get();
		assertEquals("Bob Ray", chat.getSupportActionBar().getTitle());
		TestSupport.waitUntil("Bob's presence", () -> "Online".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())));
		TestSupport.waitUntil("Ann online for Bob",
				() -> bobPhone.connection.getRoster().getPresence(annSip + "@server").isAvailable());

		// send
		final ListView list = (ListView) chat.findViewById(R.id.chatMessagesList);
		chat.findViewById(R.id.sendMessageButton).performClick();
		assertEquals(0, list.getCount());
		((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Hello Bob");
		chat.findViewById(R.id.sendMessageButton).performClick();
		assertEquals("Me: Hello Bob", row(list, 0, android.R.id.text1));
		Message sent = bobPhone.nextMessage();
		JSONObject sentMessage = new JSONObject(sent.getBody()).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("Hello Bob", sentMessage.getString("Message"));
		assertEquals(annSip, sentMessage.getString("From"));
		String conversation = sentMessage.getString("MsgId");
		TestSupport.waitUntil("the delivered mark", () -> row(list, 0, android.R.id.text2).endsWith("Delivered"));

		// Bob answers in the same conversation: shown, stored as seen, receipt sent back
		bobPhone.send(annSip, body(conversation, bobSip, annSip, bobMobile, annMobile, "Hi Ann"), "reply-1");
		TestSupport.waitUntil("the reply", () -> list.getCount() == 2);
		assertEquals("Bob Ray: Hi Ann", row(list, 1, android.R.id.text1));
		TestSupport.waitUntil("Ann's receipt", () -> bobPhone.received.stream().anyMatch(m -> m.getPacketID()
				.equals("reply-1") && m.getBody().equals("client_receipt_d0vet@il@server/Client")));
		NotificationManager notifications = (NotificationManager) TestSupport.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		// in the background a new message also shows a notification
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				TestSupport.app().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager activityManager = (ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
		bobPhone.send(annSip, body(conversation, bobSip, annSip, bobMobile, annMobile, "Still there?"), "reply-2");
		TestSupport.waitUntil("the notification", () -> shadowOf(notifications).getNotification(1) != null);
		assertEquals("Bob Ray: Still there?", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

		// leaving the app for another one ends the XMPP session
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		shadowOf(activityManager).setTasks(Collections.singletonList(home));
		controller.pause();
		TestSupport.waitUntil("Ann offline for Bob",
				() -> !bobPhone.connection.getRoster().getPresence(annSip + "@server").isAvailable());
		assertTrue(TestSupport.post("https://app.example/dovetail/Presence?identification=" + annSip)
				.toString().contains("Offline"));
		bobPhone.close();
	}
}
