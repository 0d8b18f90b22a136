/*
 * Shows the user's recent chat conversations as a list loaded from a local recent-message table by
 * distinct msgId, and lets a tap open a conversation, while a long press offers to delete or email
 * it. onCreateView builds the list, adapter and data sources. onResume reconnects XMPP, registers
 * a local broadcast receiver, opens both databases and reloads. onPause unregisters the receiver
 * and onStop closes the databases, so the receiver and the reload work only between onResume and
 * onStop. The adapter can narrow the rows on screen through filterContacts, so both click handlers
 * map the tapped row back to its place in the full list before using it.
 */
package com.zenrovia.AtKlique.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.DetailChatActivity;
import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.adapters.RecentChatListAdapter;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ChatHistoryDataSource;
import com.zenrovia.AtKlique.dbhelpers.RecentMessageDataSource;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.IXMPPConnectionSuccessListener;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.model.RecentChatMessageHolder;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.ArrayList;

/*
 * @class:ChatsFragment
 * This class displays the all messages. The messages may have duplicate thread id. This class displays only distinct Thread id messages
 * */

public class ChatsFragment extends Fragment implements
		AdapterView.OnItemClickListener, IXMPPConnectionSuccessListener,
		android.widget.AdapterView.OnItemLongClickListener {


	private final String TAG = this.getClass().getSimpleName();

	// private fields used in the class
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Set to true in onStart and false in onPause; read only through isActivityOnForeGround.
	 */
	private boolean isActivityOnForeGround;
	/**
	 * The full, unfiltered list that clicks, deletes and emails index into; getRecentConversations
	 * replaces this reference rather than refilling it, which is why the adapter is rebuilt each
	 * time.
	 */
	private ArrayList<RecentChatMessageModel> mRecentChatMsgArray;
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;

	// private widget used in class
	private ListView mRecentChatListView;

	// private objects created in the class
	private RecentMessageDataSource mRecentMessageDataSrc;
	private ChatHistoryDataSource mChatHistoryDataSrc;
	private RecentChatListAdapter mRecentChatListAdapter;
	/**
	 * Compared with each message's sender in the email export to tell the user's own messages from
	 * the other side's.
	 */
	private String mUserSipAddress;
	/**
	 * Label for the user's own lines in the email export; a null stored name would show as the
	 * text null through string concatenation.
	 */
	private String mUserFullName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.e(TAG, "%%%%% onCreateView");
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_chats, container,
				false);
		// Starts empty and is first filled by getRecentConversations in onResume.
		mRecentChatMsgArray = new ArrayList<RecentChatMessageModel>();
		mRecentMessageDataSrc = new RecentMessageDataSource(getActivity());
		mChatHistoryDataSrc = new ChatHistoryDataSource(getActivity());
		mRecentChatListView = (ListView) rootView
				.findViewById(R.id.recentChatMsgList);
		// The click listener is set before the try block, while the long-click listener below is
		// set only if the preference reads succeed.
		mRecentChatListView.setOnItemClickListener(this);

		try {

			mUserSipAddress = SharedPrefHelpers
					.getValueFromStoredSharedPrefrence(getActivity()
							.getApplicationContext(), Constants.SHARED_PREF_FILENAME,
							Constants.SHARED_PREF_USER_SIP_ID);

			mUserFullName = SharedPrefHelpers
					.getValueFromStoredSharedPrefrence(getActivity()
							.getApplicationContext(), Constants.SHARED_PREF_FILENAME,
							Constants.SHARED_PREF_USER_FIRST_NAME)
					+ " "
					+ SharedPrefHelpers.getValueFromStoredSharedPrefrence(
							getActivity().getApplicationContext(),
							Constants.SHARED_PREF_FILENAME, Constants.SHARED_PREF_USER_LAST_NAME);

			mRecentChatListAdapter = new RecentChatListAdapter(getActivity(),
					mRecentChatMsgArray);
			mRecentChatListView.setAdapter(mRecentChatListAdapter);
			mRecentChatListView.setOnItemLongClickListener(this);
			System.out.println(TAG);
			TextView emptyText = (TextView) rootView.findViewById(R.id.empty);

			// The empty view is shown whenever the adapter has no rows, including when the reload
			// fails and returns an empty list.
			mRecentChatListView.setEmptyView(emptyText);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}


	@Override
	public void onStart() {

		super.onStart();
		Log.e(TAG, "%%%%% onStart");
		
		try {

			// connectXMPPConnection also runs in onResume, which follows onStart, so a fresh start
			// calls it twice.
			XMPPManagerClass.connectXMPPConnection();
			UIHelper.CancelNotification(getActivity().getApplicationContext(),
					NOTIFICATION_ID);
			setActivityOnForeGround(true);
			// Marks the chat list as the foreground screen; onPause resets this to the background
			// value.
			AtKliqueApplicationClass.setmForegroundActivity(Constants.CHAT_LIST_ACTIVITY);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		Log.e(TAG, "%%%%% Resume");

		// The steps run in order and stop at the first exception without logging; the databases
		// must be opened before getRecentConversations queries them.
		try {

			XMPPManagerClass.connectXMPPConnection();

			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.NEW_MESSAGE_IDENTIFIER);
			filter.addAction(Constants.XMPP_CONNECTION_IDENTIFIER);

			// Registered on each resume and unregistered in onPause, so at most one registration
			// is active at a time.
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(mOnNewBroadcastReceiver, filter);

			mRecentMessageDataSrc.open();
			mChatHistoryDataSrc.open();
			getRecentConversations();

		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		setActivityOnForeGround(false);
		Log.e(TAG, "#### is pause ");

		try {

			// Undoes the registration made in onResume, so broadcasts are not delivered while the
			// fragment is paused.
			if (mOnNewBroadcastReceiver != null) {

				LocalBroadcastManager.getInstance(getActivity())
						.unregisterReceiver(mOnNewBroadcastReceiver);
			}
			AtKliqueApplicationClass.setmForegroundActivity(Constants.APPLICATION_IS_BACKGROUND);

			UIHelper.isApplicationSentToBackground(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {

		super.onStop();

		try {
			// Both are opened again in onResume.
			if (mRecentMessageDataSrc.isDBOpen()) {

				mRecentMessageDataSrc.close();
			}

			if (mChatHistoryDataSrc.isDBOpen()) {

				mChatHistoryDataSrc.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {

		Log.e(TAG, "#### is Destory ");
		super.onDestroy();
	}

	/*
	 * Broadcast Receiver to receive the broadcast messages
	 */
	private final BroadcastReceiver mOnNewBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "mOnNewBroadcastReceiver :onReceive");
			if (intent.getAction().equalsIgnoreCase(Constants.NEW_MESSAGE_IDENTIFIER)) {

				// NEW MESSAGE in ChatsFragment Screen
				getRecentConversations();

			} else if (intent.getAction().equalsIgnoreCase(
					Constants.XMPP_CONNECTION_IDENTIFIER)) {

				// check for any unsend messages in chathistory tables and send
				// it to other user
				ArrayList<ChatMessagesModel> unsendMessages = mChatHistoryDataSrc
						.retriveMessageEntryForUnSendMessages();
				// Each unsent message from chat history is turned into a JSON body and sent again
				// with its stored packet id; a recipient such as 12345 is addressed as
				// 12345@server.
				if (unsendMessages.size() != 0) {

					for (ChatMessagesModel mesgUnsend : unsendMessages) {

						Log.d(TAG, "%%%% Message : "
								+ mesgUnsend.getChatMessageText() + " id :"
								+ mesgUnsend.getChatMessageId());
						String msgBody = UIHelper
								.convertMessageObjToJSONString(mesgUnsend);
						// send the message to the contact's JID on the chat server
						XMPPManagerClass.sendMessage(
								mesgUnsend.getChatMessageTo() + "@server",
								mesgUnsend.getChatMessageFrom(), msgBody,
								mesgUnsend.getMsgPacketId());

					}
				}
			}
		}
	};

	/**
	 * Foreground flag kept by onStart and onPause.
	 */
	public boolean isActivityOnForeGround() {
		return isActivityOnForeGround;
	}

	public void setActivityOnForeGround(boolean isActivityOnForeGround) {
		this.isActivityOnForeGround = isActivityOnForeGround;
	}

	/**
	 * The connection callbacks do nothing here; connection changes reach this screen through the
	 * XMPP broadcast instead.
	 */
	@Override
	public void onXMPPConnectionSuccess(String response) {

	}

	@Override
	public void onXMPPConnectionError(String errorMsg) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
			long id) {

		// the row's place in the full list, which a search may have narrowed on screen
		showAlertDialougeForChatConversation(mRecentChatMsgArray.indexOf(mRecentChatListAdapter.getItem(position)));
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the tapped item is not in the full list, indexOf returns -1 and get throws, so the
		// catch logs it and no chat opens.
		try {
			// the row's place in the full list, which a search may have narrowed on screen
			position = mRecentChatMsgArray.indexOf(mRecentChatListAdapter.getItem(position));

			// Sets the row's seen flag to 0 and stores it in the recent-message table before the
			// adapter redraws the row.
			mRecentChatMsgArray.get(position).setMsgIsSeen(0);
			mRecentMessageDataSrc.updateMsIsSeenColoumn(mRecentChatMsgArray.get(position));
			mRecentChatListAdapter.notifyDataSetChanged();

			// The extras give DetailChatActivity the conversation's ids, members and group details
			// taken from the chosen row.
			Intent intent = new Intent(getActivity(), DetailChatActivity.class);
			intent.putExtra(Constants.FROM_ACTIVITY_CONSTANT,
					Constants.CHAT_LIST_ACTIVITY);
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_SIPID, mRecentChatMsgArray.get(position).getSource());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MOBILE_NO, mRecentChatMsgArray
					.get(position).getMembersDestinationMobileNo());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_MSG_ID, mRecentChatMsgArray.get(position)
					.getMessageId());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_WITH_PERSON, mRecentChatMsgArray.get(position)
					.getMembers());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_IS_GROUP_CONVERSATION, mRecentChatMsgArray.get(position)
					.getIsGroupConversation());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_GROUP_OWNER, mRecentChatMsgArray.get(position)
					.getGroupOwner());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_GROUP_NAME, mRecentChatMsgArray.get(position)
					.getGroupName());
			intent.putExtra(Constants.ON_GOIN_CONVERSATION_IS_GROUP_EXIT,mRecentChatMsgArray.get(position).getIsGroupExit());

			// With CLEAR_TOP, an existing DetailChatActivity in the task is brought forward and
			// the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// The slide animation applies to the transition just started, so it must follow
			// startActivity.
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/*
	 * API to Display the All distinct chat conversation based on recent
	 * message
	 */
	public void getRecentConversations() {
		Log.d(TAG, "%%%%%%% getRecentConversations : ");
		try {

			// Clearing first also empties the list the old adapter holds, and a new adapter is
			// then built on the new list, because the old one still points at the old reference.
			mRecentChatMsgArray.clear();
			mRecentChatMsgArray = getRecentMessages();
			// empty the adapter contents
			mRecentChatListView.setAdapter(null);
			mRecentChatListAdapter = null;

			mRecentChatListAdapter = new RecentChatListAdapter(getActivity(),
					mRecentChatMsgArray);
			mRecentChatListView.setAdapter(mRecentChatListAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * API to Fetch the recent chat conversations
	 */
	private ArrayList<RecentChatMessageModel> getRecentMessages() {
		Log.d(TAG, "%%%%%%% getRecentMessages : ");
		// Stays empty if the query throws, so the screen then shows the empty view.
		ArrayList<RecentChatMessageModel> recentMessagesList = new ArrayList<RecentChatMessageModel>();
		try {
			// fetch one entry per distinct msgId from the local table
			recentMessagesList = mRecentMessageDataSrc
					.retriveDistinctEntriesForTableColoumn("msgId");
			// Only logs the ids of the loaded rows.
			for (RecentChatMessageModel recentMessage : recentMessagesList) {
				Log.d(TAG, " %%%%%% *** : " + recentMessage.getMessageId());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recentMessagesList;
	}

	/*
	 * API to Create Chat details to single array and create the response JSON
	 * with key ChatMessages
	 */

	public String createJsonOfMessages(
			ArrayList<RecentChatMessageModel> msgList) {

		// Wraps the list in a RecentChatMessageHolder and serializes it with Gson; returns an
		// empty string if serializing fails.
		Log.d(TAG, "createJsonOfMessages :" + msgList.size());
		String finalJson = "";
		try {

			RecentChatMessageHolder recentMsgHolder = new RecentChatMessageHolder();

			recentMsgHolder.setMessages(msgList);
			finalJson = new Gson().toJson(recentMsgHolder);
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			Log.d("TAG", "Message Json: " + finalJson);
		}
		return finalJson;

	}

	/*
	 * API to show list of options for Recent Chat message like Delete
	 * Conversation, Email Conversation etc
	 */

	public void showAlertDialougeForChatConversation(final int position) {
		// The position passed in is already an index into the full list, not the filtered row.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.ic_logo);
			CharSequence[] options = new CharSequence[] {
					"Delete Conversation", "Email Conversation" };
			builder.setItems(options, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// which is the index into options: 0 deletes and 1 emails the conversation.
					switch (which) {
					case 0:

						// Delete Conversation
						deleteChatConversation(position);
						break;
					case 1:

						// Email Conversation
						sendChatConversationThroughEmail(position);
						break;
					}

				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * API to delete the chat conversations from Recent Message Table and Chat
	 * History Table And refresh Recent Message Tab in Home Screen
	 */
	private void deleteChatConversation(int position){

		// Deletes from the recent table first, then from chat history, then from the adapter; if
		// either table delete throws, a failure toast shows and later steps are skipped, so a row
		// can leave the recent table while its history stays.
		try {

			mRecentMessageDataSrc.deleteEntryInTableForMsgId(mRecentChatMsgArray.get(position)
					.getMessageId());
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(),
						"Delete Failed.", Toast.LENGTH_LONG).show();
			return;
		}

		try{
		mChatHistoryDataSrc.deleteEntryInTableForMsgId(mRecentChatMsgArray.get(position)
				.getMessageId());
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(),
						"Delete Failed.", Toast.LENGTH_LONG).show();
			return;
		}


		// A failure removing the adapter row is only logged, and the success toast still shows.
		try{
		mRecentChatListAdapter.deleteRecentChatListItem(mRecentChatMsgArray
				.get(position).getMessageId());
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Display toast to alert success message
		Toast.makeText(getActivity().getApplicationContext(),
				"Deleted Successfully.", Toast.LENGTH_LONG).show();
	}

	/*
	 * API to Send Chat conversation as the body of an Email
	 */

	private void sendChatConversationThroughEmail(int position) {

		// Loads the whole history for the conversation's msgId; nothing is sent when it is empty.
		try {
			ArrayList<ChatMessagesModel> chatList = mChatHistoryDataSrc
					.retrieveAllMessagesForMsgID(mRecentChatMsgArray.get(
							position).getMessageId());
			if (chatList.size() != 0) {

				// The user's own stored email address goes in CC; the mailto: data names no
				// recipient.
				String[] CC = {SharedPrefHelpers
						.getValueFromStoredSharedPrefrence(
								getActivity().getApplicationContext(),
								Constants.SHARED_PREF_FILENAME,
								Constants.SHARED_PREF_EMAIL)};
				// SENDTO with a mailto: URI lets only email apps answer the chooser.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setType("text/html");
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_CC, CC);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chat with "
						+ mRecentChatMsgArray.get(position).getMembers());

				StringBuilder body = new StringBuilder();
				String headerString = "<h3 align=\"center\">Chat with "
						+ mRecentChatMsgArray.get(position).getMembers()
						+ "</h3>\n";
				body.append(headerString);

				for (ChatMessagesModel chatObj : chatList) {
					body.append("<br>");
					String rowDataString = "";
					// Messages from other senders are labelled with their id cut at the first "0."
					// and with dots turned into spaces, so first.last0.example becomes "first
					// last".
					if (!chatObj.getChatMessageFrom().equals(mUserSipAddress)) {

						Log.e(TAG, "######### SIP ADDRESSS : "
								+ mUserSipAddress);

						String divideTheSipId = (chatObj
								.getChatMessageFrom().split("0\\."))[0]
								.replace(".", " ");

						// The timestamp is parsed as a long; a non-numeric value throws, the catch
						// logs it, and no email is offered.
						rowDataString = divideTheSipId
								+ "["
								+ UIHelper.writeActualDate(Long
										.parseLong(chatObj.getChatMessageTimeStamp()),
										"Email") + "] : "
								+ chatObj.getChatMessageText();

					} else {
						rowDataString = mUserFullName
								+ "["
								+ UIHelper.writeActualDate(Long
										.parseLong(chatObj.getChatMessageTimeStamp()),
										"Email") + "] : "
								+ chatObj.getChatMessageText();

					}
					body.append(rowDataString);
				}

				// Html.fromHtml turns the centred header and the <br> tags into styled text with
				// line breaks for the mail body.
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body
						.toString()));
				startActivity(Intent.createChooser(emailIntent,
						"Send email..."));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * API to filter the recent chat list based on contact name
	 */
	public void filterContacts(String s) {

		try {
			// The adapter's Filter narrows the rows on screen in the background;
			// mRecentChatMsgArray keeps every row, which is why clicks look items up by indexOf.
			mRecentChatListAdapter.getFilter().filter(s);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
