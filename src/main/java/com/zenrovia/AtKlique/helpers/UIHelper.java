package com.zenrovia.AtKlique.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.LandingActivity;
import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.ChatMessagesModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, services and XMPP listeners.
 */
public class UIHelper {

	/**
	 * DetailChatActivity cancels this same id. Each new notification replaces the one before it.
	 */
	private static final int NOTIFICATION_ID = 1;

	private UIHelper() {
	}

	/**
	 * Now, in milliseconds, as text.
	 */
	public static String getCurrentTimstamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * "Email" gives the full date and time for mail bodies; the recent chat list key gives only
	 * the time for today and only the date for earlier days; any other key gives date and time.
	 */
	public static String writeActualDate(long timeInMillis, String requestedFor) {
		String pattern;
		// requestedFor must not be null. For the chat list key, a time of 09:05 today shows as
		// "09:05 AM", while an earlier day shows only day and month.
		if (requestedFor.equals("Email")) {
			pattern = "dd/MM/yyyy hh:mm a";
		} else if (requestedFor.equals(Constants.CHAT_LIST_ACTIVITY)) {
			Calendar today = Calendar.getInstance();
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(timeInMillis);
			if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				pattern = "hh:mm a";
			} else {
				pattern = "dd MMM";
			}
		} else {
			pattern = "dd MMM yyyy, hh:mm a";
		}
		// A new SimpleDateFormat is built on each call, with the default locale and time zone,
		// because instances must not be shared across threads.
		return new SimpleDateFormat(pattern).format(new Date(timeInMillis));
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Percent escapes (such as %27) are turned back into the characters they stand for.
	 */
	public static String replaceSpecialCharaterInTheString(String text) {
		// For example, "it%27s" becomes "it's".
		return Uri.decode(text);
	}

	/**
	 * The chat body sent over XMPP: {"MsgList":[{...}]} with the keys that
	 * InsertMessageIntoLocalDBHelper.storeMsgstoDataSource reads on the receiving side.
	 */
	public static String convertMessageObjToJSONString(ChatMessagesModel chatMessage) {
		JSONObject messageList = new JSONObject();
		// A JSONException leaves messageList empty, so "{}" is returned.
		try {
			Context context = AtKliqueApplicationClass.getContext();
			JSONObject message = new JSONObject();
			message.put("MsgNum", chatMessage.getMsgNum());
			message.put("isGroupChat", chatMessage.getIsGroup());
			message.put("MsgId", chatMessage.getChatMessageId());
			message.put("From", chatMessage.getChatMessageFrom());
			message.put("To", chatMessage.getChatMessageTo());
			message.put("Message", chatMessage.getChatMessageText());
			message.put("fromNumber", chatMessage.getMsgFromNumber());
			message.put("toNumber", chatMessage.getMsgToNumber());
			message.put("groupOwner", chatMessage.getGroupOwner());
			message.put("groupName", chatMessage.getGroupName());
			message.put("isGroupExit", chatMessage.getIsGroupExit());
			// The sender's name is read from preferences at send time, not taken from chatMessage.
			message.put("displayName", SharedPrefHelpers.getValueFromStoredSharedPrefrence(context,
					Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_FIRST_NAME)
					+ " "
					+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(context,
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_LAST_NAME));
			message.put("isFile", chatMessage.getIsFile());
			messageList.put("MsgList", new JSONArray().put(message));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageList.toString();
	}

	/**
	 * Shows the new-message notification for a received body; a body that is not a message list
	 * is shown as it is.
	 */
	public static void createNotifications(String messageBody) {
		Context context = AtKliqueApplicationClass.getContext();
		String text = messageBody;
		try {
			// Only the first entry of MsgList is shown.
			JSONObject message = new JSONObject(messageBody).getJSONArray("MsgList").getJSONObject(0);
			text = message.getString("displayName") + ": " + message.getString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, LandingActivity.class);
		// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP brings an
		// existing home screen forward instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE is required on newer platform levels. UPDATE_CURRENT keeps the single
		// pending intent current.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_logo_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	public static void CancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * Class name of the activity on top of the running task, or "" when there is none.
	 */
	public static String getCurrentTopActivity(ActivityManager activityManager) {
		// Asks for one task only, the one on top.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/**
	 * True when the task on top belongs to another application.
	 */
	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		// An empty or missing task list counts as not in the background.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	/**
	 * True while this application's process runs in the foreground.
	 */
	public static boolean applicationForegroundTestTask() {
		Context context = AtKliqueApplicationClass.getContext();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// The first process named after the package decides the answer.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * Shows an alert on the activity's UI thread, so it may be called from a background thread.
	 */
	public static void showAlertMessage(Context context, final String title, final String message,
			final Activity activity) {
		// The dialog is built on activity, so that activity must still be running when the
		// Runnable runs.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/**
	 * Registers the packet extensions the app's XMPP features use: message events, delivery
	 * receipts and delayed (offline) delivery.
	 */
	public static void configure(ProviderManager providerManager) {
		// These providers must be added before the connection receives packets with these
		// extensions, so that Smack parses them into objects.
		providerManager.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		providerManager.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		providerManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
		providerManager.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
	}
}
