/*
 * Keeps one process-wide XMPP connection in static fields and offers static operations on it.
 * getXMPPConnectionInstance builds the connection lazily on its first call, setting Smack
 * timeouts, required transport security, reconnection and a chat listener; later calls return the
 * same object. connectXMPPConnection starts an AsyncTaskForXMPPListner, disconnectXMPPConnection
 * sends unavailable presence and then closes, and sendMessage uses the shared connection directly,
 * so the connection must already exist.
 */
package com.zenrovia.AtKlique.xmppmanager;

import android.util.Log;

import com.zenrovia.AtKilque.network.AsyncTaskForXMPPListner;
import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.listeners.ChatManagerListenerImplementation;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

public class XMPPManagerClass {

	private static ConnectionConfiguration configuration;
	private static XMPPConnection connection;
	final static int packetReplyTimeout = 5000; // millis
	private static ChatManager chatManager;
    private static MessageListener messageListener;
	
	public static XMPPConnection getXMPPConnectionInstance(){
		
		try{
			/** xmpp initialize connection and chat manager methods */
						
			if(connection == null){
							
				ProviderManager pm = ProviderManager.getInstance();
				UIHelper.configure(pm);
		
				// Create a connection
				SmackConfiguration.setPacketReplyTimeout(packetReplyTimeout);
				// The keep-alive interval is 1000 ms, next to a 5000 ms reply timeout for packets.
				SmackConfiguration.setKeepAliveInterval(1000);		
		
				configuration = new ConnectionConfiguration("openfire.chatserver.example", 443);
		
				// SASL authentication is disabled; transport security is required
				configuration.setSASLAuthenticationEnabled(false);
				configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
				configuration.setReconnectionAllowed(true);		
				XMPPConnection.DEBUG_ENABLED = true;
				
				// Initialize XMPP connection		
				connection = new XMPPConnection(configuration);
				
				/**
				 *  Add ChatManagerListener for getting delivery/received/delivered notification
				 * */
				connection.getChatManager().addChatListener(new ChatManagerListenerImplementation());
			}
						
		}catch(Exception e){ e.printStackTrace(); }
		
		// If anything in the setup throws, the exception is only printed and this returns null (or
		// a half-configured object), so callers must handle null.
		return connection;
	}	
	public static void disconnectXMPPConnection(){
		
		try{
			if(connection != null){
				Log.e("TAG", "%%%%%%%%%%%%%% Dis-connected");
				// update presence from available to offline
				Presence p = new Presence(Presence.Type.unavailable, "Offline", 42, Presence.Mode.away);
		        // Presence goes out before disconnect because the packet can no longer be sent
		        // once the connection is closed.
		        connection.sendPacket(p);
				// The field is not cleared here, so a later getXMPPConnectionInstance returns this
				// same disconnected object instead of building a new one.
				connection.disconnect();
			}
		}catch(Exception e){ e.printStackTrace(); }
		
	}
	
	// XMPP connect with server method : <call only this method to connect server >
	public static void connectXMPPConnection(){
		
		try{		
			// A new task is created on each call because an Android AsyncTask instance can be
			// executed only once.
			AsyncTaskForXMPPListner xmppAsync = new AsyncTaskForXMPPListner(AtKliqueApplicationClass.getApplicationInstance());				
			xmppAsync.execute();
			
		}catch(Exception e){ e.printStackTrace(); }
		
	}
	
	public static void sendMessage(String sendTo, String sendFrom, String msgBody, String packetID){
		
		Log.d("TAG", "%%%%%%%%% sendMessage ClientReceipt : " );
			
	        // This runs outside the try block, so calling it before the connection exists throws a
	        // NullPointerException to the caller.
	        chatManager = connection.getChatManager();
	        Chat chat = chatManager.createChat(sendTo, messageListener);
	        try {
	        	Message newMessage = new Message();
	        	newMessage.setFrom(sendFrom);
	            // The recipient gets "@server" appended: sendTo "bob" becomes "bob@server", while
	            // createChat above uses the bare "bob".
	            newMessage.setTo(sendTo+"@server");
	            newMessage.setBody(msgBody);
	            newMessage.setType(Message.Type.chat);
	            newMessage.setPacketID(packetID);
	            
	            Log.d("TAG", "%%%%%%%%% Message Receipt : "+newMessage.toXML() );
	            
	            // Send failures are caught and printed, so the caller is never told that the
	            // message failed.
	            chat.sendMessage(newMessage);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	}
}
