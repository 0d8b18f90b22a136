/*
 * Sends one prepared Smack Message to the chat partner named in a ChatMessagesModel and records
 * the outcome in the local message store. run takes the app's XMPP connection, registers receipt
 * parsers and message-event listeners on it, and logs in with credentials read from preferences
 * when not yet authenticated. It then creates a chat and sends. Failures call
 * messageFailDueToException and a completed send calls messageSendingSuccess; a later delivered
 * notification updates the row keyed by that packet ID. Every database update opens and closes
 * InsertMessageIntoLocalDBHelper's data source around a single call.
 */
package com.zenrovia.AtKlique.helpers;

import android.util.Log;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.ChatMessagesModel;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.DefaultMessageEventRequestListener;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * Sends one chat message on the app's XMPP connection and records its state through
 * InsertMessageIntoLocalDBHelper. "3" marks a failure, "4" marks a successful send, and "1" marks
 * a delivery receipt.
 */
public class TextMessageSendingThread implements Runnable {

    private final String TAG = getClass().getSimpleName();
    /**
     * Packet ID of the last delivered notification handled, used to skip a repeat for the same
     * packet; it starts as "0".
     */
    private String mDeliveredMsgPacketId = "0";

    private XMPPConnection newConnection;
    private Message newMessage;
    private ChatManager chatManager;
    private MessageListener messageListener;
    private ChatMessagesModel mChatMessageModel;
    private MessageEventManager messageEventManager;

    /**
     * Only stores the message and model; nothing touches the network until run, which is meant for
     * a worker thread.
     */
    public TextMessageSendingThread(Message inNewMessage,
            ChatMessagesModel inChatMessageModel) {
        newMessage = inNewMessage;
        mChatMessageModel = inChatMessageModel;
    }

    @Override
    public void run() {

        Log.d(TAG, "######### run STARTED");

        try {
            Log.e(TAG, "######### RUn 1 : ");

            try {
                Log.e(TAG, "######### RUn 2 : ");

                // newConnection is null on a fresh instance, so this disconnect happens only when
                // run is called again on the same instance.
                try {
                    if (newConnection != null)
                        newConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "######### Disconnect Exception : "
                            + e.getMessage());
                }

                newConnection = XMPPManagerClass.getXMPPConnectionInstance();

                // The user name is the SIP ID from preferences; it is "" when none is stored.
                String userName = SharedPrefHelpers
                        .getValueFromStoredSharedPrefrence(AtKliqueApplicationClass
                                        .getContext(),
                                Constants.SHARED_PREF_FILENAME,
                                Constants.SHARED_PREF_USER_SIP_ID);
                String password;
                // The password is the SIP id, cut to at most 25 characters.
                if (SharedPrefHelpers
                        .getValueFromStoredSharedPrefrence(
                                AtKliqueApplicationClass.getContext(),
                                Constants.SHARED_PREF_FILENAME,
                                Constants.SHARED_PREF_USER_SIP_ID).length() > 25) {

                    // Example: a 30-character SIP ID yields its first 25 characters as the
                    // password.
                    password = SharedPrefHelpers
                            .getValueFromStoredSharedPrefrence(
                                    AtKliqueApplicationClass
                                            .getContext(),
                                    Constants.SHARED_PREF_FILENAME,
                                    Constants.SHARED_PREF_USER_SIP_ID)
                            .substring(
                                    0,
                                    25);
                } else {
                    password = SharedPrefHelpers
                            .getValueFromStoredSharedPrefrence(
                                    AtKliqueApplicationClass
                                            .getContext(),
                                    Constants.SHARED_PREF_FILENAME,
                                    Constants.SHARED_PREF_USER_SIP_ID);
                }
                // Registers parsers for the receipt "received" and "request" extensions so
                // incoming receipts are read as DeliveryReceipt objects; this is repeated on every
                // run.
                ProviderManager.getInstance().addExtensionProvider(
                        "received", "urn:xmpp:receipts",
                        new DeliveryReceipt.Provider());
                ProviderManager.getInstance().addExtensionProvider(
                        "request", new DeliveryReceiptRequest()
                                .getNamespace(),
                        new DeliveryReceiptRequest.Provider());
                // Makes the connection answer incoming receipt requests automatically.
                DeliveryReceiptManager
                        .getInstanceFor(newConnection)
                        .enableAutoReceipts();
                // This receipt listener only logs; stored message state changes only through the
                // delivered notification below.
                DeliveryReceiptManager
                        .getInstanceFor(newConnection)
                        .addReceiptReceivedListener(
                                new ReceiptReceivedListener() {

                                    @Override
                                    public void onReceiptReceived(
                                            String fromJid,
                                            String toJid,
                                            String receiptId) {

                                        Log.v("TAG app", fromJid
                                                + ", " + toJid
                                                + ", " + receiptId);

                                    }
                                });

                // A new manager with its own listeners is created on each run against the
                // connection.
                messageEventManager = new MessageEventManager(
                        newConnection);
                messageEventManager
                        .addMessageEventNotificationListener(new MessageEventNotificationListener() {

                            @Override
                            public void deliveredNotification(
                                    String from, String packetID) {
                                // A notification for the packet handled last is skipped, so for
                                // "A", "A", "B" only A and B are written; the inner check repeats
                                // the same test.
                                if (!mDeliveredMsgPacketId
                                        .equals(packetID)) {
                                    Log.d(TAG,
                                            "####### Delivered :  "
                                                    + packetID);
                                    if (!mDeliveredMsgPacketId
                                            .equals(packetID)) {

                                        Log.e(TAG,
                                                "######## Delivery Hamdler if "
                                                        + packetID
                                                        + " mDeliveredMsgPacketId : "
                                                        + mDeliveredMsgPacketId);
                                        InsertMessageIntoLocalDBHelper
                                                .openDataSource();
                                        InsertMessageIntoLocalDBHelper
                                                .updateDeliveryResultForMessge(
                                                        packetID,
                                                        Constants.MESSAGE_DELIVERED_TO_DESTINATION);
                                        InsertMessageIntoLocalDBHelper
                                                .closeDataSource();
                                        // Remembered only after the row has been updated.
                                        mDeliveredMsgPacketId = packetID;
                                    }
                                }
                            }

                            @Override
                            public void displayedNotification(
                                    String from, String packetID) {

                                Log.d(TAG,
                                        "displayedNotification :  "
                                                + packetID);
                            }

                            @Override
                            public void composingNotification(
                                    String from, String packetID) {
                                Log.d(TAG,
                                        "composingNotification :  "
                                                + packetID);
                            }

                            @Override
                            public void offlineNotification(
                                    String from, String packetID) {
                                Log.d(TAG,
                                        "offlineNotification :  "
                                                + packetID);
                            }

                            @Override
                            public void cancelledNotification(
                                    String from, String packetID) {
                                Log.d(TAG,
                                        "cancelledNotification :  "
                                                + packetID);
                            }
                        });

                // Delivered requests keep the superclass's default handling; the other request
                // types are only logged.
                messageEventManager
                        .addMessageEventRequestListener(new DefaultMessageEventRequestListener() {

                            @Override
                            public void deliveredNotificationRequested(
                                    String from,
                                    String packetID,
                                    MessageEventManager messageEventManager) {
                                super.deliveredNotificationRequested(
                                        from, packetID,
                                        messageEventManager);
                            }

                            @Override
                            public void displayedNotificationRequested(
                                    String from,
                                    String packetID,
                                    MessageEventManager messageEventManager) {
                                Log.d(TAG,
                                        "displayedNotificationRequested :  "
                                                + packetID);
                            }

                            @Override
                            public void composingNotificationRequested(
                                    String from,
                                    String packetID,
                                    MessageEventManager messageEventManager) {
                                Log.d(TAG,
                                        "composingNotificationRequested :  "
                                                + packetID);

                            }

                            @Override
                            public void offlineNotificationRequested(
                                    String from,
                                    String packetID,
                                    MessageEventManager messageEventManager) {
                                Log.d(TAG,
                                        "offlineNotificationRequested :  "
                                                + packetID);
                            }
                        });

                // Connects and logs in only when the connection is not logged in yet. A failure
                // in connect or login marks the message as "3" here. The check below then marks it
                // "3" again and returns.
                if (!newConnection.isAuthenticated()) {
                    newConnection.connect();
                    newConnection.login(userName, password,
                            "Client");
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                messageFailDueToException(newMessage.getPacketID());
                Log.e(TAG, "######### Connection EXception : "
                        + e1.getMessage());
            }

            // Sending needs both a live connection and a logged-in session.
            if (!(newConnection.isConnected() && newConnection
                    .isAuthenticated())) {

                Log.e(TAG, "########## messageFail- "
                        + newMessage.getBody());
                messageFailDueToException(newMessage.getPacketID());
                return;

            }

            chatManager = newConnection
                    .getChatManager();
            // The recipient ID from the model gets "@server" appended to form the chat address.
            Chat chat = chatManager
                    .createChat(
                            mChatMessageModel.getChatMessageTo()
                                    + "@server",
                            messageListener);
            if ((newConnection.isConnected() && newConnection
                    .isAuthenticated())) {

                try {
                    // A send failure marks the message failed and returns, so the success update
                    // below is not reached.
                    chat.sendMessage(newMessage);

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = e.getMessage();
                    messageFailDueToException(newMessage
                            .getPacketID());
                    Log.e(TAG,
                            "######## error Sending Exception"
                                    + errorMsg);
                    return;
                }

            }

            // This records only that sendMessage returned without an exception; delivery is
            // reported separately through deliveredNotification.
            messageSendingSuccess(newMessage.getPacketID());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,
                    "######### Main Try EXception : " + e.getMessage());
        }

        Log.d(TAG, "#########run ENDED");
    }

    /**
     * Marks the given packet's row with MESSAGE_SENDING_FAILED; the body of newMessage appears
     * only in the log.
     */
    public void messageFailDueToException(String inPacketId) {

        Log.e(TAG,
                "########## messageFailDueToException- " + inPacketId
                        + " Message : " + newMessage.getBody());
        InsertMessageIntoLocalDBHelper.openDataSource();
        InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(
                inPacketId,
                Constants.MESSAGE_SENDING_FAILED);
        InsertMessageIntoLocalDBHelper.closeDataSource();
    }

    /**
     * Writes MESSAGE_SENDING_IN_PROGRESS for the packet; a delivered notification for the same
     * packet can later replace it with MESSAGE_DELIVERED_TO_DESTINATION.
     */
    public void messageSendingSuccess(String inPacketId) {
        Log.e(TAG, "######### messageSendingSuccess- " + inPacketId
                + " Message : " + newMessage.getBody());
        InsertMessageIntoLocalDBHelper.openDataSource();
        InsertMessageIntoLocalDBHelper.updateDeliveryResultForMessge(
                inPacketId,
                Constants.MESSAGE_SENDING_IN_PROGRESS);
        InsertMessageIntoLocalDBHelper.closeDataSource();
    }
}
