package com.zenrovia.AtKlique;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrovia.AtKlique.services.BackgroundService;
import com.zenrovia.AtKlique.services.GcmIntentService;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests need around the app: the stand-in servers (started by stubs/servers), pushes
 * delivered as Android delivers them, a second user's phone over XMPP, and the app's static state
 * reset between tests.
 */
final class TestSupport {

	static final String PREFS = "com.zenrovia.atKlique";
	static final File RUN_DIR = new File("target/stubs-run");
	/**
	 * Seeded from the clock so reruns against the same record files get new numbers. The start is
	 * below 100000, so the formatted number keeps eight digits.
	 */
	private static final AtomicInteger sUnique = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	private TestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(String key) {
		return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	static void setPref(String key, String value) {
		app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	static void waitUntil(String what, BooleanSupplier condition) {
		// Wall-clock limit: time the looper spends idle counts too.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Posted work runs before each check, so conditions set by main-thread callbacks can
			// become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Gives network and background threads time between checks.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A mobile number no other test uses. */
	static String uniqueMobile() {
		// Always ten digits, for example counter 4217 gives "9800004217".
		return String.format("98%08d", sUnique.incrementAndGet());
	}

	/** Posts a form to the web server as the app does, and returns its JSON reply. */
	static JSONObject post(String url, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come in key, value pairs. An odd count throws on the missing value. Only
		// values are URL-encoded, for example a space becomes '+'.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failed request fails the test rather
		// than returning a reply.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The lines of a record file of the web server (pushes, mails, requests...). */
	static List<JSONObject> records(String name) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		// A missing file gives an empty list. Every line must be one JSON object, or the test
		// fails.
		File file = new File(RUN_DIR, name + ".jsonl");
		try {
			if (file.exists()) {
				for (String line : Files.readAllLines(file.toPath())) {
					records.add(new JSONObject(line));
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return records;
	}

	/** Registers a user on the server and activates it through its activation mail. */
	static JSONObject registerActiveUser(String first, String last, String mobile, String email)
			throws Exception {
		JSONObject user = post("https://app.example/dovetail/RegistrationServlet", "name", first + " " + last,
				"mob", mobile, "email", email, "NotificationId", "push-" + mobile, "device_type", "gcm",
				"subscriptionId", "", "isPublic", "1");
		// Needs the SubscriptionId from the registration reply, so registration must come first.
		// This call records the mail whose link is followed next.
		post("https://app.example/dovetail/EmailServlet", "email", email, "subscriptionId",
				user.getString("SubscriptionId"));
		// No matching mail gives a null link, and opening it throws.
		post(lastMailLink(email));
		return user;
	}

	static String lastMailLink(String to) throws Exception {
		// The last matching mail wins, so a resent mail's link replaces an earlier one.
		String link = null;
		for (JSONObject mail : records("mails")) {
			if (mail.getString("to").equals(to) && mail.has("link")) {
				link = mail.getString("link");
			}
		}
		return link;
	}

	/** Stores a registered user in the preferences as RegistrationActivity does, with a status. */
	static void storeUser(JSONObject user, String first, String last, String status) throws Exception {
		app().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("com.atKlique.user.subscriberId", user.getString("SubscriptionId"))
				.putString("com.atKlique.user.registrationStatus", status)
				.putString("com.atKlique.user.email", user.getString("email"))
				.putString("com.atKlique.user.domainEmails", user.getString("email"))
				.putString("com.atKlique.user.domain", user.getString("domain_preference"))
				.putString("com.atKlique.user.mobile", user.getString("mobile"))
				.putString("com.atKlique.user.sipid", user.getString("username_preference"))
				.putString("com.atKlique.user.firstname", first)
				.putString("com.atKlique.user.lastname", last)
				.putString("com.atKlique.user.isPublicToDomain", "1")
				.putBoolean("com.atKlique.user", true).commit();
	}

	/** Delivers a push as Android does: the RECEIVE broadcast, then the service it starts. */
	static void deliverPush(JSONObject data) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.addCategory(app().getPackageName());
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every value is read as a string, so all extras arrive as strings.
			push.putExtra(key, data.getString(key));
		}
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		// Skips services started for other reasons. If GcmIntentService was never started, started
		// becomes null and this throws.
		while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		// Runs the intent service directly on the test thread with the intent the receiver built.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers the pushes the server recorded for a registration id since the last call. */
	static int deliverPushes(String registrationId, int alreadyDelivered) throws Exception {
		int index = 0;
		for (JSONObject push : records("pushes")) {
			// index counts only this id's pushes, because && skips the increment for other ids.
			// Pushes at or past alreadyDelivered are delivered. For example, 3 recorded and
			// alreadyDelivered 2 delivers the third and returns 3. Pass the result back in as the
			// next call's alreadyDelivered.
			if (push.getString("registration_id").equals(registrationId) && index++ >= alreadyDelivered) {
				deliverPush(push.getJSONObject("data"));
			}
		}
		return index;
	}

	/**
	 * Another user's phone: logged in over XMPP, it answers each chat message with the client
	 * receipt the app sends and keeps the messages it got.
	 */
	static final class Phone {

		final XMPPConnection connection;
		final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		Phone(String sipId) throws Exception {
			ConnectionConfiguration configuration = new ConnectionConfiguration("openfire.chatserver.example", 443);
			configuration.setSASLAuthenticationEnabled(false);
			configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPConnection(configuration);
			connection.connect();
			// The password is the SIP id cut to its first 25 characters, the same value
			// VoipCallTest expects in the SIP profile.
			connection.login(sipId, sipId.length() > 25 ? sipId.substring(0, 25) : sipId, "Client");
			connection.addPacketListener(new PacketListener() {

				@Override
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					// Packets with no body are dropped and never answered.
					if (message.getBody() == null) {
						return;
					}
					received.add(message);
					// Messages from "server" get no receipt, and neither do receipts. Answering
					// receipts would make two phones answer each other without end.
					if (message.getType() == Message.Type.chat && !message.getFrom().equals("server")
							&& !message.getBody().startsWith("client_receipt")) {
						Message receipt = new Message(message.getFrom(), Message.Type.chat);
						receipt.setBody("client_receipt_d0vet@il@server/Client");
						// The receipt reuses the message's packet id so the sender can match it to
						// the message it sent.
						receipt.setPacketID(message.getPacketID());
						connection.sendPacket(receipt);
					}
				}
			}, new PacketTypeFilter(Message.class));
		}

		Message nextMessage() {
			// Fails after 20 s. Messages arrive on the connection's thread while waitUntil runs
			// the main looper.
			waitUntil("a message", () -> !received.isEmpty());
			return received.poll();
		}

		void send(String to, String body, String packetId) {
			// Takes a bare user name; the "@server" domain is added here.
			Message message = new Message(to + "@server", Message.Type.chat);
			message.setBody(body);
			message.setPacketID(packetId);
			connection.sendPacket(message);
		}

		void close() {
			connection.disconnect();
		}
	}

	/** The app keeps one XMPP connection and other state in static fields: reset them. */
	static void resetApp() throws Exception {
		// the app's background tasks run one after another: let this test's finish first
		XMPPManagerClass.disconnectXMPPConnection();
		// The countdown runs only after every task queued ahead of it on the serial executor.
		// await gives up after 30 s and the reset goes on.
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		tasksDone.await(30, TimeUnit.SECONDS);
		// Disconnects again after the wait, in case a task that ran meanwhile opened a connection.
		XMPPManagerClass.disconnectXMPPConnection();
		setStatic(XMPPManagerClass.class, "connection", null);
		setStatic(AtKliqueApplicationClass.class, "sChatFragment", null);
		setStatic(AtKliqueApplicationClass.class, "sContactFragment", null);
		AtKliqueApplicationClass.getUserPresenceList().clear();
		setStatic(SplashScreenActivity.class, "iSipService", null);
		setStatic(SplashScreenActivity.class, "existingProfileId", -1L);
		setStatic(BackgroundService.class, "existingProfileId", -1L);
		// screens of earlier tests stay registered with the one broadcast manager
		setStatic(LocalBroadcastManager.class, "mInstance", null);
	}

	/** A private field of one of the app's objects, such as a screen's data source. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only the owner's own class. A field inherited from a superclass
		// throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Whether a receiver is still registered with the app's LocalBroadcastManager for the action. */
	static boolean hasReceiverFor(String action) throws Exception {
		// Reads the support library's private action map, so this depends on that field name.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		return ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(app()))).containsKey(action);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Only fields declared on the given class itself; the null receiver works because the
		// field is static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
