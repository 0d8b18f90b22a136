package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (the push service is not rebuilt here). register hands out
 * a new registration id; a push reaches the app the way Android delivers one, as a
 * com.google.android.c2dm.intent.RECEIVE broadcast carrying the server's data as extras.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Ignores the sender ids and sends nothing, unlike the real register.
	 */
	public String register(String... senderIds) throws IOException {
		return "stub-" + UUID.randomUUID();
	}

	/**
	 * The "message_type" extra of a push; a push without one is a plain message.
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
	}
}
