/*
 * Builds the server endpoint URLs the app calls by joining one fixed base URL with a path for each
 * endpoint, some of which carry a query token. The getters keep no state and compute the same
 * string on each call, so any instance gives the same results.
 */
package com.zenrovia.AtKlique.helpers;

public class KliqueURLManager {
	
	/**
	 * URL helper class to create, keep track and provide all server URLs used in AtKlique application.
	 */

	private static final String SERVER_URL								= "https://app.example/dovetail/";
	
	private static final String atKliqueRegistrationUrl					= "RegistrationServlet";
	private static final String atKliqueReRegistrationUrl				= "RemoveUserServlet";
	private static final String atKliqueSyncContactsUrl					= "ContactsServlet?token=serverContacts";
	private static final String atKliqueChatUrl							= "Chat?action=sendGroupChat";
	private static final String atKliqueGetServerContactsUrl			= "ContactsServlet?token=domainContacts";
	/**
	 * This path and the presence path end in "=", and the invite path ends in "?", so callers
	 * append the parameter value themselves.
	 */
	private static final String atKliqueGetMsgPacketIdDeliveryStatusUrl = "TestMessageReceival?identifications=";
	private static final String atKliqueGetPresenceUrl					= "Presence?identification=";
	private static final String atKliqueGetTimeStampUrl					= "Timestamp";
	/**
	 * Both this and the code-regeneration path are the same servlet, so their two getters return
	 * identical URLs.
	 */
	private static final String	atKliqueMobileValidateSuccessUrl 		= "EmailServlet";
	private static final String atKliqueReGenerateMobileValidateCodeUrl = "EmailServlet";
	private static final String atKliqueUpdateProfileUrl 				= "ContactsServlet?token=updateProfile";
	private static final String atKliqueSendInviteUrl					= "EmailInvite?";
	/**
	 * Unlike the others this is a complete URL, and getKliqueUploadImageURL returns it without the
	 * base prefix.
	 */
	private static final String atKliqueUploadImageUrl					= "https://www.app.example/dovetail/SendFileServlet?token=uploadAndroidFile";
	private static final String atKliqueNewDomainUrl					= "DomainServlet";
	
	public KliqueURLManager(){
		init();
	}

	private void init() {
		
	}

	
	public String getKliqueUserRegistrationURL(){
		return SERVER_URL	+ atKliqueRegistrationUrl;
	}
	
	public String getKliqueUserReRegistrationURL(){
		return SERVER_URL	+ atKliqueReRegistrationUrl;
	}
	
	public String getKliqueSyncContactsURL(){
		return SERVER_URL + atKliqueSyncContactsUrl;
	}
	
	public String getKliqueChatURL(){
		return SERVER_URL + atKliqueChatUrl;
	}
	
	public String getKliqueUploadImageURL(){
		return atKliqueUploadImageUrl;
	}
	
	public String getTimeStampFromServerURL(){
		return SERVER_URL + atKliqueGetTimeStampUrl;
	}
	
	public String getMsgPacketDeliveryStatusFromServerURL(){
		return SERVER_URL + atKliqueGetMsgPacketIdDeliveryStatusUrl;
	}
	
	public String getPresenceFromServerURL(){
		return SERVER_URL + atKliqueGetPresenceUrl;
	}
	
	public String getKliqueMobileValidationSuccessURL(){
		return SERVER_URL + atKliqueMobileValidateSuccessUrl;
	}
	
	public String getKliqueReGenerateMobileValidationCodeURL(){
		return SERVER_URL + atKliqueReGenerateMobileValidateCodeUrl;
	}
	
	public String getKliqueServerContactsURL(){
		return SERVER_URL + atKliqueGetServerContactsUrl;
	}
	
	public String getKliqueProfileUpdateURL(){
		return SERVER_URL + atKliqueUpdateProfileUrl;
	}
	
	public String getSendInviteToPeopleURL(){
		return SERVER_URL + atKliqueSendInviteUrl;
	}

	/**
	 * Only returns the domain servlet URL; nothing is sent from here.
	 */
	public String addNewDomainURL(){
		return SERVER_URL + atKliqueNewDomainUrl;
	}
}
