/*
 * Holds page addresses as constant strings: server pages append a file name to BASE_URL, and local
 * pages append one to BASE_LOCAL_URL, the Android asset folder. IP_ADDRESS_UPDATE_URL keeps a
 * fixed 27 characters of BASE_URL, so it stays correct only while that prefix keeps its length.
 */
package com.zenrovia.AtKlique.constants;

public class URL {

	public static final String BASE_URL = "http://10.73.73.181/gsvoco/GSVOCO/";
	public static final String BASE_LOCAL_URL = "file:///android_asset/HTMLs/";
	
	public static final String REGISTRATION_URL = BASE_URL + "registration_new.html";
	public static final String ACTIVATION_URL = BASE_URL + "activation.html";
	public static final String WELCOME_URL =  BASE_LOCAL_URL + "welcome.html";
	public static final String USER_CHAT_LIST_URL =  BASE_LOCAL_URL + "ChatList.html";
	public static final String USER_CHAT_URL =  BASE_LOCAL_URL + "chat.html";
	
	public static final String CONTACTS_URL =  BASE_LOCAL_URL + "Contacts.html";
	
	
	public static final String INCOMING_CALL_URL = BASE_URL + "incomingcall.html";
	public static final String ONGOING_CALL_URL = BASE_URL + "ongoingcall_opt.html";
	
	// Server root of BASE_URL ("http://10.73.73.181/gsvoco/")
	public static final String IP_ADDRESS_UPDATE_URL = BASE_URL.substring(0, 27) + "updateIP.php";
	public static final String keepAlive = "https://chatservice.example/dovetail//sGSVkeepAlive.php";

}
