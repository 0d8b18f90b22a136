/*
 * Logs the user into the shared XMPP connection in the background, using credentials read from
 * shared preferences, and reports the result through a local broadcast on the UI thread.
 * doInBackground first registers receipt parsers and message-event listeners on the connection,
 * then connects and logs in if needed, and sets up the roster. onPostExecute then reads the
 * connection, roster and isConnected flag that doInBackground left behind. A failed connect
 * broadcasts STATUS ERROR, and an authenticated connection broadcasts STATUS CONNECTED.
 * parseContactJson is a separate helper that turns a contacts JSON string into a list of SIP ids.
 */
package com.zenrovia.AtKilque.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.InsertMessageIntoLocalDBHelper;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.listeners.UserPresenceListner;
import com.zenrovia.AtKlique.xmppmanager.XMPPManagerClass;

import java.util.ArrayList;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.DefaultMessageEventRequestListener;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskForXMPPListner extends AsyncTask<Void, Void, Void> {

    private ChatManager chatManager;
    private XMPPConnection connection;
    private Roster roster;
    private RosterListener mRosterListner;
    private MessageEventManager messageEventManager;
    /**
     * True only when the connection was already authenticated when the task ran. False means
     * doInBackground did a fresh login, so onPostExecute must attach the presence listener and
     * send presence.
     */
    private boolean isConnected = false;
    /**
     * Packet id of the last message marked delivered, so the same notification arriving twice in a
     * row updates the database once. Only back-to-back repeats are filtered: the order A, B, A
     * writes A twice.
     */
    private String mDeliveredMsgPacketId = "";
    private static final String TAG = AsyncTaskForXMPPListner.class
            .getSimpleName() + ":";

    /**
     * The context argument is not kept; every context used here comes from
     * AtKliqueApplicationClass.getContext().
     */
    public AsyncTaskForXMPPListner(Context aContext) {

    }

    /**
     * Null-safe cancel that also interrupts the running background thread. A cancelled AsyncTask
     * gets onCancelled instead of onPostExecute, so no CONNECTED broadcast is sent.
     */
    public static void resetHTTPAsyncClient(AsyncTaskForXMPPListner client) {
        if (client != null) {
            client.cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.d(TAG, "doInbackground....!!!!");

        // The stored SIP id doubles as the XMPP user name.
        String userName = SharedPrefHelpers
                .getValueFromStoredSharedPrefrence(
                        AtKliqueApplicationClass.getContext(),
                        Constants.SHARED_PREF_FILENAME,
                        Constants.SHARED_PREF_USER_SIP_ID);

        String password;
        // The password is the same SIP id, cut to at most 25 characters. A 30-character id gives
        // its first 25 characters, and a 20-character id is used whole.
        if (SharedPrefHelpers
                .getValueFromStoredSharedPrefrence(
                        AtKliqueApplicationClass.getContext(),
                        Constants.SHARED_PREF_FILENAME,
                        Constants.SHARED_PREF_USER_SIP_ID).length() > 25) {
            password = SharedPrefHelpers
                    .getValueFromStoredSharedPrefrence(
                            AtKliqueApplicationClass.getContext(),
                            Constants.SHARED_PREF_FILENAME,
                            Constants.SHARED_PREF_USER_SIP_ID).substring(0, 25);
        } else {
            password = SharedPrefHelpers
                    .getValueFromStoredSharedPrefrence(
                            AtKliqueApplicationClass.getContext(),
                            Constants.SHARED_PREF_FILENAME,
                            Constants.SHARED_PREF_USER_SIP_ID);
        }

        // Lets Smack parse incoming "received" elements in the urn:xmpp:receipts namespace, and
        // receipt requests, into typed extensions. These parsers must exist before packets arrive,
        // so they are registered ahead of the connect below.
        ProviderManager.getInstance().addExtensionProvider("received",
                "urn:xmpp:receipts", new DeliveryReceipt.Provider());

        ProviderManager.getInstance().addExtensionProvider("request",
                new DeliveryReceiptRequest().getNamespace(),
                new DeliveryReceiptRequest.Provider());
        // Shared connection owned by XMPPManagerClass; every listener below is attached to it
        // rather than to this task.
        connection = XMPPManagerClass.getXMPPConnectionInstance();
        // Makes the receipt manager answer incoming receipt requests by itself.
        DeliveryReceiptManager.getInstanceFor(connection)
                .enableAutoReceipts();
        // Incoming receipts are only logged here; the database delivery status is updated by the
        // message-event listener below.
        DeliveryReceiptManager.getInstanceFor(connection)
                .addReceiptReceivedListener(new ReceiptReceivedListener() {
                    public void onReceiptReceived(final String fromid,
                            final String toid, final String msgid) {
                        Log.v("TAG app",
                                fromid + ", " + toid + ", " + msgid);
                    }
                });

        // Message events (delivered, displayed, composing, offline, cancelled) are exchanged
        // through this manager on the same connection.
        messageEventManager = new MessageEventManager(
                connection);
        /**
         * Listener for decision making whether packet is delivered by server to
         * person or not
         **/
        messageEventManager.addMessageEventNotificationListener(new MessageEventNotificationListener() {
            public void deliveredNotification(String from,
                    String packetID) {
                // Each new id is written as MESSAGE_DELIVERED_TO_DESTINATION, and only then
                // remembered, so a failed update is not recorded as done.
                if (!mDeliveredMsgPacketId.equals(packetID)) {
                    Log.d(TAG, "%%%%%s Delivered :  "
                            + packetID);

                    // The data source is opened and closed around each single update, so no
                    // database handle stays open between notifications.
                    InsertMessageIntoLocalDBHelper.openDataSource();
                    InsertMessageIntoLocalDBHelper
                            .updateDeliveryResultForMessge(packetID, Constants.MESSAGE_DELIVERED_TO_DESTINATION);
                    InsertMessageIntoLocalDBHelper.closeDataSource();
                    mDeliveredMsgPacketId = packetID;
                }

            }

            // The remaining event kinds only produce log lines and change no state.
            public void displayedNotification(String from,
                    String packetID) {
                Log.d(TAG, "displayedNotification :  "
                        + packetID);
            }

            public void composingNotification(String from,
                    String packetID) {
                Log.d(TAG, "composingNotification :  "
                        + packetID);
            }

            public void offlineNotification(String from, String packetID) {
                Log.d(TAG, "offlineNotification :  "
                        + packetID);
            }

            @Override
            public void cancelledNotification(String from, String packetID) {
                Log.d(TAG, "cancelledNotification :  "
                        + packetID);

            }
        });

        /**
         * Request for delivery as well as other states of packet to be
         * delivered and send request listeners.
         **/
        messageEventManager
                .addMessageEventRequestListener(new DefaultMessageEventRequestListener() {
                    // Delivered requests keep the default handling from
                    // DefaultMessageEventRequestListener; the three other request kinds below are
                    // only logged.
                    public void deliveredNotificationRequested(
                            String from, String packetID,
                            MessageEventManager messageEventManager) {
                        super.deliveredNotificationRequested(from, packetID,
                                messageEventManager);

                    }

                    public void displayedNotificationRequested(
                            String from, String packetID,
                            MessageEventManager messageEventManager) {
                        Log.d(TAG,
                                "displayedNotificationRequested :  "
                                        + packetID);
                    }

                    public void composingNotificationRequested(
                            String from, String packetID,
                            MessageEventManager messageEventManager) {
                        Log.d(TAG,
                                "composingNotificationRequested :  "
                                        + packetID);
                    }

                    public void offlineNotificationRequested(
                            String from, String packetID,
                            MessageEventManager messageEventManager) {
                        Log.d(TAG,
                                "offlineNotificationRequested :  "
                                        + packetID);
                    }
                });

        try {

            // Not authenticated yet: connect, then log in with the resource "Client". isConnected
            // stays false to mark this as a fresh login.
            if (!connection.isAuthenticated()) {
                isConnected = false;
                Log.d(TAG, "Connection attempt");
                connection.connect();
                Log.d(TAG, "Connection successful");
                Log.d(TAG, "Login attempt");
                connection.login(userName, password, "Client");
                Log.d(TAG, "Login successful");
            } else {
                // Already logged in: no connect or login. The true flag stops onPostExecute from
                // adding a second presence listener or resending presence.
                isConnected = true;
                Log.d(TAG, "Connected");
            }
        } catch (Exception e) {
            // Any failure during connect or login sends STATUS ERROR on the same action the
            // success broadcast uses. Execution then falls through to the roster setup below in
            // both cases.
            Log.e(TAG, "%%%% EXCEPTION NOT CONNETED : " + e.getMessage());
            Intent intent = new Intent();
            intent.setAction(Constants.XMPP_CONNECTION_IDENTIFIER);
            intent.putExtra("STATUS", "ERROR");
            LocalBroadcastManager.getInstance(
                    AtKliqueApplicationClass.getContext()).sendBroadcast(intent);
            e.printStackTrace();
        }
        Log.e(TAG, "%%%% Connection Success CONNECTED");
        // With accept_all, incoming subscription requests are approved without asking the user.
        roster = connection.getRoster();
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

        // Connection lifecycle events are only logged; no state in this task changes on reconnect
        // or close.
        connection.addConnectionListener(new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {
                Log.e(TAG, "%%%% reconnectionSuccessful");

            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.e(TAG, "%%%% reconnectionFailed");

            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.e(TAG, "%%%% reconnectingIn");

            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.e(TAG, "%%%% connectionClosedOnError");

            }

            @Override
            public void connectionClosed() {
                Log.e(TAG, "%%%% connectionClosed");

            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        Log.e(TAG, "####### receive xmpp connection : Postexecute");
        // Nothing is broadcast here when the connection is not authenticated; in that case the
        // only signal is the ERROR broadcast from doInBackground.
        if (connection.isAuthenticated()) {

            if (!isConnected) {
                // Fresh login only: presence changes in the roster go to UserPresenceListner, and
                // the user is announced as available with priority 24.
                mRosterListner = new UserPresenceListner(roster);
                roster.addRosterListener(mRosterListner);
                Presence p = new Presence(Presence.Type.available);
                p.setPriority(24);
                connection.sendPacket(p);
                isConnected = false;
            }

            // Receivers tell success from failure by the STATUS extra, since both broadcasts share
            // XMPP_CONNECTION_IDENTIFIER.
            Intent intent = new Intent();
            intent.setAction(Constants.XMPP_CONNECTION_IDENTIFIER);
            intent.putExtra("STATUS", "CONNECTED");
            LocalBroadcastManager.getInstance(
                    AtKliqueApplicationClass.getContext()).sendBroadcast(intent);
        }

    }

    /**
     * Nothing in this class assigns chatManager except the setter, so this returns null until
     * setChatManager is called.
     */
    public ChatManager getChatManager() {
        return chatManager;
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    /**
     * Expects an object holding a "contacts" array and adds one entry per element, in order. An
     * element without the CONTACT_SIP_ID key adds null, so the list length always equals the array
     * length: two contacts, the second lacking the key, give [id, null]. A JSONException stops
     * parsing and returns what was gathered so far, so input without a "contacts" array gives an
     * empty list.
     */
    public ArrayList<String> parseContactJson(String jsonString) {
        ArrayList<String> contactSIPList = new ArrayList<String>();
        try {
            JSONObject jsonObjInner = new JSONObject(jsonString);
            JSONArray contactsArrayList = jsonObjInner.getJSONArray("contacts");
            for (int i = 0; i < contactsArrayList.length(); i++) {
                JSONObject contact = contactsArrayList.getJSONObject(i);
                String sipId = null;

                if (contact.has(Constants.CONTACT_SIP_ID)) {
                    sipId = contact.getString(Constants.CONTACT_SIP_ID);

                }
                contactSIPList.add(sipId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contactSIPList;
    }
}
