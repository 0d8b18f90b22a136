/*
 * Robolectric tests of the chat screen against the servers that TestSupport reaches, with
 * TestSupport.Phone acting as the other user's client. The first test follows one message from a
 * send while the peer is offline, through the server's acknowledgement, offline delivery and the
 * delivered mark. It continues to a reply that is shown and answered with a receipt, a background
 * message that raises a notification, and a switch to another app that logs the user out. The
 * second test checks that a stored group image row opens PostDetailsActivity and that a group
 * message reaches a member.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
 * A conversation between the app (Ann) and Bob's phone over the XMPP server:
 * sending with delivery marks, receiving, presence, and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailChatActivityTest {

	@After
	public void resetApp() throws Exception {
		TestSupport.resetApp();
	}

	/**
	 * Inflates a fresh view for the given position and reads one of its text lines, so the text
	 * reflects the adapter's current data.
	 */
	private static String row(ListView list, int position, int line) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(line)).getText().toString();
	}

	/**
	 * Builds the payload the app parses: an object whose MsgList array holds one message, the same
	 * shape in which the app's own sent bodies are read below.
	 */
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

		// Bob is offline: his presence shows so, and the server takes the message for him
		Intent intent = new Intent(TestSupport.app(), DetailChatActivity.class)
				.putExtra("fromActivity", "com.zenrovia.gsvoco.ContactsActivity").putExtra("sipId", bobSip)
				.putExtra("mobileNumber", bobMobile).putExtra("personName", "Bob Ray");
		// The extras name the peer, and personName becomes the action bar title.
		ActivityController<DetailChatActivity> controller = Robolectric.buildActivity(DetailChatActivity.class, intent).setup();
		final DetailChatActivity chat = controller.get();
		assertEquals("Bob Ray", chat.getSupportActionBar().getTitle());
		// Presence arrives asynchronously, so the subtitle is polled until it reads Offline.
		TestSupport.waitUntil("Bob's presence", () -> "Offline".equals(String.valueOf(chat.getSupportActionBar().getSubtitle())));
		// The test waits for the app's XMPP login before sending.
		TestSupport.waitUntil("Ann logged in", () -> XMPPManagerClass.getXMPPConnectionInstance().isAuthenticated());
		final ListView list = (ListView) chat.findViewById(R.id.chatMessagesList);
		// A thread-safe list, because broadcasts add to it while waitUntil predicates read it.
		final List<String> marks = new CopyOnWriteArrayList<String>();
		LocalBroadcastManager.getInstance(TestSupport.app()).registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent delivered) {
				marks.add(delivered.getStringExtra("MsgDeliveryStatus"));
			}
		}, new IntentFilter("MESSAGE_DELIVERED"));
		// An empty text field sends nothing and adds no row.
		chat.findViewById(R.id.sendMessageButton).performClick();
		assertEquals(0, list.getCount());
		((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Hello Bob");
		chat.findViewById(R.id.sendMessageButton).performClick();
		assertEquals("Me: Hello Bob", row(list, 0, android.R.id.text1));
		// Status "2" is broadcast once the server has taken the message, even though the peer is
		// offline.
		TestSupport.waitUntil("the server's acknowledgement", () -> marks.contains("2"));

		// Bob's phone comes online, gets the message and answers with a receipt
		final TestSupport.Phone bobPhone = new TestSupport.Phone(bobSip);
		// Waits for the peer to see the user as available before expecting the stored message.
		TestSupport.waitUntil("Ann online for Bob",
				() -> bobPhone.connection.getRoster().getPresence(annSip + "@server").isAvailable());
		// The message held by the server reaches the peer's phone when it logs in, with the user
		// as sender.
		Message sent = bobPhone.nextMessage();
		JSONObject sentMessage = new JSONObject(sent.getBody()).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("Hello Bob", sentMessage.getString("Message"));
		assertEquals(annSip, sentMessage.getString("From"));
		String conversation = sentMessage.getString("MsgId");
		// The peer client's receipt changes the row's second line to end in Delivered.
		TestSupport.waitUntil("the delivered mark", () -> row(list, 0, android.R.id.text2).endsWith("Delivered"));

		// Bob answers in the same conversation: shown, and a receipt goes back
		bobPhone.send(annSip, body(conversation, bobSip, annSip, bobMobile, annMobile, "Hi Ann"), "reply-1");
		TestSupport.waitUntil("the reply", () -> list.getCount() == 2);
		assertEquals("Bob Ray: Hi Ann", row(list, 1, android.R.id.text1));
		// The receipt goes back under the reply's packet id with a fixed body.
		TestSupport.waitUntil("Ann's receipt", () -> bobPhone.received.stream().anyMatch(m -> m.getPacketID()
				.equals("reply-1") && m.getBody().equals("client_receipt_d0vet@il@server/Client")));
		NotificationManager notifications = (NotificationManager) TestSupport.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the app is in the foreground, the reply raises no notification.
		assertEquals(0, shadowOf(notifications).size());

		// in the background a new message also shows a notification
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				TestSupport.app().getPackageName(), 1, null);
		// A process entry with cached importance makes the app count as being in the background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager activityManager = (ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(process));
		bobPhone.send(annSip, body(conversation, bobSip, annSip, bobMobile, annMobile, "Still there?"), "reply-2");
		// The notification is posted with id 1 and shows the sender's name and the text.
		TestSupport.waitUntil("the notification", () -> shadowOf(notifications).getNotification(1) != null);
		assertEquals("Bob Ray: Still there?", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

		// leaving the app for another one ends the XMPP session
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		// A foreign app on top of the task list, together with the pause, counts as leaving the
		// app.
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
		shadowOf(activityManager).setTasks(Collections.singletonList(home));
		controller.pause();
		TestSupport.waitUntil("Ann offline for Bob",
				() -> !bobPhone.connection.getRoster().getPresence(annSip + "@server").isAvailable());
		// The server's presence service also reports the user as Offline.
		assertTrue(TestSupport.post("https://app.example/dovetail/Presence?identification=" + annSip)
				.toString().contains("Offline"));
		bobPhone.close();
	}

	@Test
	public void groupMessagesGoThroughTheServerAndImageRowsOpenTheImage() throws Exception {
		String annMobile = TestSupport.uniqueMobile();
		String bobMobile = TestSupport.uniqueMobile();
		JSONObject ann = TestSupport.registerActiveUser("Ann", "Lee", annMobile, "ann" + annMobile + "@group.example");
		JSONObject bob = TestSupport.registerActiveUser("Bob", "Ray", bobMobile, "bob" + bobMobile + "@group.example");
		String annSip = ann.getString("username_preference");
		String bobSip = bob.getString("username_preference");
		TestSupport.storeUser(ann, "Ann", "Lee", "ACTIVE");
		TestSupport.Phone bobPhone = new TestSupport.Phone(bobSip);
		ChatHistoryDataSource history = new ChatHistoryDataSource(TestSupport.app());
		history.open();
		// A stored group message whose isFile value is "1" and whose text is a file path, so the
		// screen shows it as an image row.
		history.insertEntry(new ChatMessagesModel(1, 1, "g1", bobSip, annSip, "/sdcard/Atklique/b@server_1_2_photo.png",
				"1700000000000", "img-1", bobMobile, annMobile, 0, bobSip, "Friends", 0, "1"));

		Intent intent = new Intent(TestSupport.app(), DetailChatActivity.class).putExtra("sipId", bobSip)
				.putExtra("mobileNumber", bobMobile).putExtra("personName", "Bob Ray").putExtra("msgId", "g1")
				.putExtra("isGroup", 1).putExtra("groupOwner", bobSip).putExtra("groupName", "Friends")
				.putExtra("isGroupExit", 0);
		DetailChatActivity chat = Robolectric.buildActivity(DetailChatActivity.class, intent).setup().get();
		assertEquals("Friends", chat.getSupportActionBar().getTitle());
		ListView list = (ListView) chat.findViewById(R.id.chatMessagesList);
		// The sender is shown in lower case, and the row text is Image.
		assertEquals("bob ray: Image", row(list, 0, android.R.id.text1));
		// Tapping the image row opens PostDetailsActivity with the stored path and time.
		list.performItemClick(null, 0, 0);
		Intent image = shadowOf(chat).getNextStartedActivity();
		assertEquals(PostDetailsActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("/sdcard/Atklique/b@server_1_2_photo.png", image.getStringExtra("image_location"));
		assertEquals("1700000000000", image.getStringExtra("time"));

		((EditText) chat.findViewById(R.id.chatMessageEditText)).setText("Hi all");
		chat.findViewById(R.id.sendMessageButton).performClick();
		// The group message reaches the member from the user's own address, with isGroupChat 1 and
		// the group name in the body.
		Message delivered = bobPhone.nextMessage();
		assertEquals(annSip + "@server", delivered.getFrom());
		JSONObject message = new JSONObject(delivered.getBody()).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("Hi all", message.getString("Message"));
		assertEquals(1, message.getInt("isGroupChat"));
		assertEquals("Friends", message.getString("groupName"));
		// Both the stored image row and the sent one are listed.
		assertEquals(2, list.getCount());
		bobPhone.close();
	}
}
