/*
 * Shows one conversation's messages from ChatHistoryDataSource and sends new ones. onCreate reads
 * the partner, group data and conversation id from the intent and opens both data sources. For a
 * one-to-one chat it also asks DetailChatHelper for presence, whose answer reaches mHandler. While
 * resumed, the screen marks its conversation as seen, listens for new-message and delivery
 * broadcasts and reloads the list on each one; onPause undoes all of this. Sending first stores
 * the message and the recent-chat entry. It then sends over XMPP on a new thread, or posts through
 * DetailChatHelper for a group.
 */
package com.zenrovia.AtKlique;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zenrovia.AtKlique.connectionhelper.DetailChatHelper;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.TextMessageSendingThread;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IDetailChatListener;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * One conversation: its messages with their delivery state, and sending a new one, over XMPP to
 * one contact or through the server to a group.
 */
public class DetailChatActivity extends SherlockActivity implements IDetailChatListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Applied before super.onCreate, because a theme has to be set before the window is built.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	/**
	 * Equals the id UIHelper.createNotifications posts under (1), so onResume clears the
	 * new-message notification.
	 */
	private static final int NOTIFICATION_ID = 1;

	private String mConversationId;
	private String mContactSipId;
	private String mContactMobileNo;
	private String mPersonName;
	private String mGroupOwner;
	private String mGroupName;
	private int mIsGroup;
	/**
	 * Both group flags are 0 or 1 from the intent, defaulting to 0.
	 */
	private int mIsGroupExit;
	private String mUserSipId;
	private String mUserMobileNo;

	private ActionBar mActionBar;
	private EditText mMessageEditText;
	private Button mSendButton;
	/**
	 * The adapter wraps this very list, so refreshMessages refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<ChatMessagesModel> mMessages = new ArrayList<ChatMessagesModel>();
	private ArrayAdapter<ChatMessagesModel> mMessagesAdapter;
	private ChatHistoryDataSource mChatHistoryDataSrc;
	private RecentMessageDataSource mRecentMessageDataSrc;
	private DetailChatHelper mDetailChatHelper;

	// DetailChatHelper.getPresenceFromServer answers 2 for online and 3 for offline.
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				mActionBar.setSubtitle("Online");
				return true;
			case 3:
				mActionBar.setSubtitle("Offline");
				return true;
			default:
				return false;
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_chat);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeColor)));

		Intent intent = getIntent();
		mContactSipId = intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_SIPID);
		mContactMobileNo = intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_NO);
		mPersonName = intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_WITH_PERSON);
		mIsGroup = intent.getIntExtra(Constants.ON_GOIN_CONVERSATION_IS_GROUP_CONVERSATION, 0);
		// Missing group extras become "" rather than null, because they go into the stored models
		// and the message JSON.
		mGroupOwner = intent.hasExtra(Constants.ON_GOIN_CONVERSATION_GROUP_OWNER) ? intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_GROUP_OWNER) : "";
		mGroupName = intent.hasExtra(Constants.ON_GOIN_CONVERSATION_GROUP_NAME) ? intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_GROUP_NAME) : "";
		mIsGroupExit = intent.getIntExtra(Constants.ON_GOIN_CONVERSATION_IS_GROUP_EXIT, 0);
		mUserSipId = SharedPrefHelpers.getValueFromStoredSharedPrefrence(this, Constants.SHARED_PREF_FILENAME,
				Constants.SHARED_PREF_USER_SIP_ID);
		mUserMobileNo = SharedPrefHelpers.getValueFromStoredSharedPrefrence(this,
				Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_MOBILE);

		mConversationId = intent.getStringExtra(Constants.ON_GOIN_CONVERSATION_WITH_MSG_ID);
		// Without the extra, both sip ids must be non-null or compareTo throws. Example: user
		// "bob" and contact "ann" give "bob".compareTo("ann") > 0, so the id is "ann_bob", the
		// same as on ann's side.
		if (mConversationId == null) {
			// Both sides of a one-to-one chat derive the same id from the two sip ids.
			mConversationId = mUserSipId.compareTo(mContactSipId) < 0 ? mUserSipId + "_" + mContactSipId
					: mContactSipId + "_" + mUserSipId;
		}
		mActionBar.setTitle(mIsGroup == 1 ? mGroupName : mPersonName);

		mMessageEditText = (EditText) findViewById(R.id.chatMessageEditText);
		mSendButton = (Button) findViewById(R.id.sendMessageButton);
		mSendButton.setOnClickListener(this);

		ListView messagesListView = (ListView) findViewById(R.id.chatMessagesList);
		mMessagesAdapter = new ArrayAdapter<ChatMessagesModel>(this,
				android.R.layout.simple_list_item_2, android.R.id.text1, mMessages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills text1 with the item's toString; the lines below overwrite
				// both text views.
				View row = super.getView(position, convertView, parent);
				ChatMessagesModel message = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(senderName(message) + ": "
						+ ("1".equals(message.getIsFile()) ? "Image" : message.getChatMessageText()));
				((TextView) row.findViewById(android.R.id.text2)).setText(UIHelper.writeActualDate(
						Long.parseLong(message.getChatMessageTimeStamp()), "")
						+ deliveryState(message.getIsMsgDelivered()));
				return row;
			}
		};
		messagesListView.setAdapter(mMessagesAdapter);
		messagesListView.setOnItemClickListener(this);

		mChatHistoryDataSrc = new ChatHistoryDataSource(this);
		// Opened here and closed in onDestroy; refreshMessages and onClick need both open.
		mChatHistoryDataSrc.open();
		mRecentMessageDataSrc = new RecentMessageDataSource(this);
		mRecentMessageDataSrc.open();

		mDetailChatHelper = new DetailChatHelper(this);
		if (mIsGroup == 0) {
			// Only one-to-one chats ask for presence, since a group has no single contact.
			mDetailChatHelper.getPresenceFromServer(mHandler, mContactSipId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// InsertMessageIntoLocalDBHelper stores messages of this conversation as seen.
		SharedPrefHelpers.storeValuesInSharedPreference(this, "CHAT_MESSAGE_SEEN", "MESSAGE_ID",
				mConversationId, null);
		AtKliqueApplicationClass.setmForegroundActivity(Constants.CHAT_ACTIVITY);
		UIHelper.CancelNotification(getApplicationContext(), NOTIFICATION_ID);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.NEW_MESSAGE_IDENTIFIER);
		filter.addAction(Constants.MESSAGE_DELIVERED_IDENTIFIER);
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnMessageReceiver, filter);
		// Connects each time the screen comes forward. onPause disconnects only when another app's
		// task is on top, so moving between this app's screens keeps the connection.
		XMPPManagerClass.connectXMPPConnection();
		// Reloads because no receiver was registered while paused, so messages stored during that
		// time would not show.
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The empty id clears the seen marker, so messages that come after this point are not
		// stored as seen.
		SharedPrefHelpers.storeValuesInSharedPreference(this, "CHAT_MESSAGE_SEEN", "MESSAGE_ID", "", null);
		AtKliqueApplicationClass.setmForegroundActivity(Constants.APPLICATION_IS_BACKGROUND);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnMessageReceiver);
		if (UIHelper.isApplicationSentToBackground(this)) {
			XMPPManagerClass.disconnectXMPPConnection();
		}
	}

	@Override
	protected void onDestroy() {
		mChatHistoryDataSrc.close();
		mRecentMessageDataSrc.close();
		super.onDestroy();
	}

	private final BroadcastReceiver mOnMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshMessages();
		}
	};

	/**
	 * Reloads everything from the database, so delivery-state changes stored elsewhere also
	 * appear.
	 */
	private void refreshMessages() {
		mMessages.clear();
		mMessages.addAll(mChatHistoryDataSrc.retrieveAllMessagesForMsgID(mConversationId));
		mMessagesAdapter.notifyDataSetChanged();
	}

	private String senderName(ChatMessagesModel message) {
		if (message.getChatMessageFrom().equals(mUserSipId)) {
			return "Me";
		}
		if (mIsGroup == 0) {
			return mPersonName;
		}
		// The split uses a regex: "0" followed by any character. Example: "john.smith0123@host"
		// splits to "john.smith", which becomes "john smith". With no match, the whole id is kept
		// with its dots turned to spaces.
		return message.getChatMessageFrom().split("0.")[0].replace(".", " ");
	}

	private static String deliveryState(int isMsgDelivered) {
		// 4 is the state a message gets when created in onClick. Codes not listed add no label.
		switch (isMsgDelivered) {
		case 4:
			return "  Sent";
		case 2:
			return "  At server";
		case 1:
			return "  Delivered";
		case 3:
			return "  Failed";
		default:
			return "";
		}
	}

	@Override
	public void onClick(View view) {
		if (view != mSendButton) {
			return;
		}
		// Trimmed first, so text made only of whitespace sends nothing.
		String text = mMessageEditText.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		String timeStamp = UIHelper.getCurrentTimstamp();
		// The same id goes into the stored row and into the outgoing stanza's packet id.
		String packetId = Packet.nextID();
		// MsgNum is the list size plus one; with 5 messages shown it is 6. Delivery state starts
		// at 4 (Sent) and isFile at "0".
		ChatMessagesModel chatMessage = new ChatMessagesModel(mMessages.size() + 1, mIsGroup,
				mConversationId, mUserSipId, mContactSipId, text, timeStamp, packetId, mUserMobileNo,
				mContactMobileNo, 4, mGroupOwner, mGroupName, mIsGroupExit, "0");
		mChatHistoryDataSrc.insertEntry(chatMessage);
		RecentChatMessageModel recentChat = new RecentChatMessageModel((mIsGroup == 1 ? "Group: "
				: "Subject: ") + text, mConversationId, text, mContactSipId, timeStamp,
				mIsGroup == 1 ? mGroupName : mPersonName, mContactMobileNo, 0, mIsGroup, mGroupOwner,
				mGroupName, mIsGroupExit, "0");
		// A result of 0 from insertEntry leads to updateEntry with the same model.
		if (mRecentMessageDataSrc.insertEntry(recentChat) == 0) {
			mRecentMessageDataSrc.updateEntry(recentChat);
		}

		// One JSON body serves both paths: the XMPP message body and the group post.
		String body = UIHelper.convertMessageObjToJSONString(chatMessage);
		if (mIsGroup == 1) {
			mDetailChatHelper.postChatMsg(body, mUserSipId, mContactSipId);
		} else {
			Message message = new Message();
			message.setBody(body);
			message.setPacketID(packetId);
			// Sent on a new thread, because Android forbids network I/O on the main thread.
			new Thread(new TextMessageSendingThread(message, chatMessage)).start();
		}
		mMessageEditText.setText("");
		// Shows the new row at once in the Sent state, before any send result comes back.
		refreshMessages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatMessagesModel message = mMessages.get(position);
		// Only file messages open a detail screen; for these the message text holds the image
		// location.
		if ("1".equals(message.getIsFile())) {
			Intent intent = new Intent(this, PostDetailsActivity.class);
			intent.putExtra("image_location", message.getChatMessageText());
			intent.putExtra("sender_name", message.getChatMessageFrom());
			intent.putExtra("time", message.getChatMessageTimeStamp());
			startActivity(intent);
		}
	}

	@Override
	public void onDetailChatMsgSendSuccess(String result) {
		// A successful group post reloads the list, so the stored state is shown.
		refreshMessages();
	}

	@Override
	public void onDetailChatError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * These three callbacks are required by IDetailChatListener; this screen ignores them.
	 */
	@Override
	public void onTimeStampServerSuccess(String result) {
	}

	@Override
	public void onMsgPacketDeliveryStatusSuccess(String result) {
	}

	@Override
	public void onMsgPacketDeliveryStatusError(String message) {
	}
}
