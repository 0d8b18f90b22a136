/*
 * Collects the fixed strings and numbers the rest of the program shares: server addresses, fully
 * qualified screen class names, a preference file name and its keys, registration and message
 * status codes, extra keys and user-facing message text. Every member is a public static final
 * compile-time constant, so callers read them directly and no instance is ever needed. Constant
 * strings are inlined into the classes that use them, so a changed value only reaches code that is
 * recompiled. When a stored or received string is compared against one of these, only the exact
 * value counts, not the field name.
 */
package com.zenrovia.AtKlique.constants;

public class Constants {

	public static final String IPADDRESS  = "openfire.chatservice.example";
	/**
	 * The crash-log address sits under the same host and path as WEBSERVER_BASE_URL_WO_SECURITY
	 * but is written out in full, so moving the server means editing both.
	 */
	public static final String CARSH_LOG_SERVLET_URL = "http://chatservice.example/dovetail/AndroidLogServlet";

	public static final String NOTIFICATION_SERVER_TYPE = "gcm";

	public static final String TYPE_ADD_NEW_USER="add";


	/**
	 * Each screen is named by a fully qualified class name in the com.zenrovia.gsvoco package,
	 * held only as text; renaming or moving one of those classes does not update these strings, so
	 * they must be changed by hand to keep resolving.
	 */
	public static final String SPLASH_SCREEN_ACTIVITY = "com.zenrovia.gsvoco.SplashScreenActivity";
	public static final String MOBILE_CODE_ACTIVATION_ACTIVITY = "com.zenrovia.gsvoco.MobileActivationActivity";
	public static final String ACTIVATION_ACTIVITY = "com.zenrovia.gsvoco.ActivationActivity";
	public static final String REGISTRATION_ACTIVITY = "com.zenrovia.gsvoco.RegistrationActivity";
	public static final String CHAT_LIST_ACTIVITY = "com.zenrovia.gsvoco.RecentChatListActivity";
	public static final String CHAT_ACTIVITY = "com.zenrovia.gsvoco.DetailChatActivity";
	public static final String PROFILE_SCREEN_ACTIVITY = "com.zenrovia.gsvoco.ProfileSettingActivity";
	public static final String CONTACTS_ACTIVITY = "com.zenrovia.gsvoco.ContactsActivity";

	public static final String USER_CONTACT_SIP_ID = "username_preference";

	/**
	 * The file name stands apart from the keys below; most keys share the com.atKlique.user.
	 * prefix, while the activation code, auth token and activation-time keys use other prefixes,
	 * so a search by that prefix would miss them.
	 */
	public static final String SHARED_PREF_FILENAME = "com.zenrovia.atKlique";
	public static final String SHARED_PREF_USER = "com.atKlique.user";
	public static final String SHARED_PREF_SUBSCRIBERID = "com.atKlique.user.subscriberId";
	public static final String SHARED_PREF_DOMAIN = "com.atKlique.user.domain";
	public static final String SHARED_PREF_TOTAL_CONTACTS = "com.atKlique.user.totalContacts";
	public static final String SHARED_PREF_TOTAL_CONTACTS_FETCHED = "com.atKlique.user.totalContactsFetched";
	public static final String SHARED_PREF_DOMAIN_EMAILS = "com.atKlique.user.domainEmails";
	public static final String SHARED_PREF_ISPUBLIC = "com.atKlique.user.isPublicToDomain";
	public static final String SHARED_PREF_USER_NAME = "com.atKlique.user.name";
	public static final String SHARED_PREF_USER_SIP_ID = "com.atKlique.user.sipid";
	public static final String SHARED_PREF_USER_FIRST_NAME = "com.atKlique.user.firstname";
	public static final String SHARED_PREF_USER_LAST_NAME = "com.atKlique.user.lastname";
	public static final String SHARED_PREF_MOBILE = "com.atKlique.user.mobile";
	public static final String SHARED_PREF_MOBILE_ACTIVATION_CODE = "com.atKlique.mobile.authcode";
	public static final String SHARED_PREF_EMAIL = "com.atKlique.user.email";
	public static final String SHARED_PREF_UID = "com.atKlique.user.uid";
	public static final String SHARED_PREF_AUTH = "com.atKlique.authtoken";
	public static final String SHARED_PREF_REGISTRATION_STATUS = "com.atKlique.user.registrationStatus";
	public static final String SHARED_PREF_CONTACTS_JSON = "com.atKlique.user.contactsJson";
	public static final String SHARED_PREF_SERVER_CONTACTS_JSON = "com.atKlique.user.server.contactsJson";

	/**
	 * Registration states are stored as upper-case words; the mobile-activated state is written as
	 * MOBILE_ACTIVATED, so data saved under it must be read back with this constant rather than a
	 * string built from the field name.
	 */
	public static final String REGISTRATION_STATUS_NONE = "NONE";
	public static final String REGISTRATION_STATUS_REREGISTER = "REREGISTER";
	public static final String REGISTRATION_STATUS_INACTIVE = "INACTIVE";
	public static final String REGISTRATION_STATUS_ACTIVE = "ACTIVE";
	public static final String REGISTRATION_STATUS_MOBILEACTIVATION = "MOBILE_ACTIVATED";

	/**
	 * The plain SUCCESS and FAIL values are the same strings as the profile-update status
	 * constants further down, so a reply carrying SUCCESS satisfies either check.
	 */
	public static final String REGISTRATION_REQUEST_STATUS_SUCCESS = "SUCCESS";
	public static final String REGISTRATION_REQUEST_STATUS_FAIL = "FAIL";

	/**
	 * This value contains a space, so it only matches a reply that carries the space exactly as
	 * written.
	 */
	public static final String REGISTRATION_REQUEST_DND_STATUS_SUCCESS = "DND SUCCESS";


	public static final String SHARED_PREF_MOBILECOUNTER_ACTIVATED_TIME = "com.atKlique.mobileCode.activatedTime";

	/**
	 * The insecure and secure base addresses differ only in scheme, and both end in a slash so a
	 * relative path can be appended directly, for example adding AndroidLogServlet to the insecure
	 * one gives the crash-log address above.
	 */
	public static final String WEBSERVER_BASE_URL_WO_SECURITY = "http://chatservice.example/dovetail/";


	public static final String WEBSERVER_BASE_URL = "https://chatservice.example/dovetail/";

	public static final String NEW_DOMAIN_ADDED_MESSAGE = "newDomain";

	/*
	 * Show and dismiss progress of private chat screen.
	 */
	public static final int SHOW_PROGRESS = 1;
	/**
	 * The two progress codes are distinct integers, 1 and 2, so a single message handler can tell
	 * show from dismiss by value alone.
	 */
	public static final int DISMISS_PROGRESS = 2;	
	/*
	 * Recent chat list screen identifiers.
	 */
	public static final String ON_GOIN_CONVERSATION_WITH_MOBILE_NO = "mobileNumber";
	/**
	 * These short keys name values passed along for an ongoing conversation; the writer and the
	 * reader of a value must use the same constant, since the key is the only link between them.
	 */
	public static final String ON_GOIN_CONVERSATION_WITH_MOBILE_SIPID = "sipId";
	public static final String ON_GOIN_CONVERSATION_WITH_PERSON = "personName";
	public static final String ON_GOIN_CONVERSATION_WITH_MSG_ID = "msgId";
	public static final String ON_GOIN_CONVERSATION_GROUP_NAME = "groupName";
	public static final String ON_GOIN_CONVERSATION_GROUP_OWNER = "groupOwner";
	public static final String ON_GOIN_CONVERSATION_IS_GROUP_CONVERSATION = "isGroup";
	public static final String ON_GOIN_CONVERSATION_IS_GROUP_EXIT = "isGroupExit";


	/**
	 * Event identifiers are upper-case words, unlike the lower-case keys above, so the two groups
	 * cannot be mixed up by value.
	 */
	public static final String XMPP_CONNECTION_IDENTIFIER = "XMPP_CONNECTION_STATUS";
	public static final String NEW_MESSAGE_IDENTIFIER = "NEW_MESSAGE";
	public static final String USER_PRESENCE_CHANGED_IDENTIFIER = "PRESENCE_STATUS_CHANGED";
	public static final String NEW_CONTACT_IDENTIFIER = "NEW_CONTACT";

	public static final String MESSAGE_DELIVERED_IDENTIFIER = "MESSAGE_DELIVERED";
	public static final String NEW_MESSAGE = "message";
	public static final String PHONEBOOK_CONTACTS_DISPLAYED = "PhoneBook";
	public static final String SERVER_CONTACTS_DISPLAYED = "Server";

	public static final String USER_EMAIL_NOT_AVALIABLE = "Email-NA";
	public static final String USER_PRESENCE_OFFLINE_STATUS = "unavilable";
	public static final String USER_PRESENCE_ONLINE_STATUS = "avilable";
	/**
	 * Message states are kept as digit strings rather than ints, so they are compared as text; the
	 * values in use run from 0 to 4.
	 */
	public static final String MESSAGE_DELIVERED_TO_SERVER = "2";
	public static final String MESSAGE_DELIVERED_TO_DESTINATION = "1";
	public static final String MESSAGE_SENDING_FAILED = "3";
	public static final String MESSAGE_IS_INCOMING = "0";
	public static final String MESSAGE_SENDING_IS_GROUP_MESSAGE = "4";
	public static final String MESSAGE_SENDING_IN_PROGRESS="4";


	/**
	 * The contact keys are short lower-case words such as mob and lname; any data read with them
	 * must use exactly these spellings.
	 */
	public static final String CONTACT_SIP_ID = "sipid";
	public static final String CONTACT_NUMBER = "mob";
	public static final String CONTACT_NAME = "name";
	public static final String CONTACT_IS_REGISTER = "isRegister";
	public static final String CONTACT_LAST_NAME = "lname";

	public static final String TYPE = "type";
	public static final String MESSAGE = "message";

	public static final String FROM_ACTIVITY_CONSTANT = "fromActivity";

	/**
	 * Substitute your own GCM sender ID here.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * PROPERTY_REG_ID uses an underscore while its neighbours use camel case, so each key must be
	 * copied exactly wherever it is stored or looked up.
	 */
	public static final String JS_IDENTIFIER = "android";
	public static final String JSON_IDENTIFIER = "json";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_NOTIFICATION_SERVER_TYPE = "serverType";

	public static final String SHARED_PREF_LIST_OF_UNSENT_INVITES="listOfUnSentInvitesToMail";


	public static final String APPLICATION_IS_BACKGROUND="app.Background.State";


	/*
	 * Profile String Errors and messages
	 */
	public static final String PROFILE_NEWDOMAIN_REQUEST_ERROR="Email already added..!!";
	/**
	 * Some message texts embed a newline so the words after it fall onto a second line wherever
	 * the text is shown.
	 */
	public static final String PROFILE_NEWDOMAIN_SUCCESSFULLY="New E-mail added..!!\nWaiting for activation.";
	public static final String PROFILE_UPDATED_SUCCESSFULLY="Updated Successfully..!!";
	public static final String PROFILE_UPDATED_REQUEST_ERROR="Failed to upadte,\nPlease try Again..!!";
	public static final String PROFILE_USER_NAME_EMPTY="User name details cannot be empty.";
	public static final String PROFILE_USER_EMAIL_EMPTY="E-mail field cannot be empty.";
	public static final String PROFILE_ENTER_VALID_MAIL="Enter a Valid Mail Address.";
	public static final String PROFILE_INVITE_SEND_SUCCESSFULLY="Invitation sent successfully";
	public static final String PROFILE_ADDNEW_DOMAIN_TEXT="Add new Domain";
	public static final String PROFILE_REQUEST_FOR_DOMAIN_ADDITION="New Domain";
	public static final String PROFILE_REQUEST_FOR_PROFILE_UPDATE="Update";
	public static final String PROFILE_REQUEST_FOR_INVITE_PEOPLE="Invite_people";
	public static final String PROFILE_UPDATE_REQUEST_STATUS_SUCCESS = "SUCCESS";
	public static final String PROFILE_UPDATE_REQUEST_STATUS_FAIL = "FAIL";

	/*
	 * Registration String errors and messages
	 */

	public static final String NETWORK_ERROR="Network Error";
	public static final String REGISTRATION_FAILED="Registration Failed";
	public static final String SYNC_CONTACTS="Sync Contacts";
	public static final String SYNC_CONTACTS_WARNING_MESSAGE="Would you like to sync your contacts.It may take a while.";
	public static final String ENTER_VALID_EMAIL="Enter A valid Email Address..!!";
	public static final String ENTER_VALID_MOBILE="Enter A valid Mobile No..!!";
	public static final String ENTER_DETAILS="Please Enter your details";
	public static final String NOT_A_ATKLIQUE_USER="This user is currently not registered with @Klique.";
	public static final String NOT_CONNECTED_TO_NETWORK_ERROR="You are not connected to Network.";
	public static final String GOOGLE_PLAY_SERVICES_UNAVALIABLE = "Google Play services not avaliable.";
	public static final String INVALID_GOOGLE_PLAY_SERVICE = "No valid Google Play Services APK found.";


	/*
	 * SMS broadcast receiver mobile code display identfiers
	 */
	public static final String CONFIRM_MOBILE_NUMBER="Confirm your number";
	public static final String ACTIVATION_MESSAGE="Activation successful";
}
