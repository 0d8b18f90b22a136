/*
 * Reads the device's contacts through the Android contacts provider, cuts each phone number down
 * to its last ten digits, and returns one ContactModel per distinct number by way of
 * removeDuplicates. Separately it keeps a server contacts JSON string in static state.
 * setContactsJson stores that string and raises isJsonSet, and getContactFromJson searches it by
 * number, so lookups return null until the setter has run. createJsonOfContacts goes the other
 * way, wrapping a list in ContactHolder and serialising it with Gson. A static
 * personalised-contacts map is also held and filled by merging.
 */
package com.zenrovia.AtKlique.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.model.ContactHolder;
import com.zenrovia.AtKlique.model.ContactModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsHelper {

	/**
	 * Shared by the whole process. The setter merges into it rather than replacing it, and the
	 * getter hands out this same map, so changes made by callers show up here.
	 */
	private static HashMap<String, String> sPersonalizedContactsMap = new HashMap<String, String>();
	private static String sContactsJson;
	
	/**
	 * Set only by setContactsJson. While it is false, getContactFromJson skips parsing and returns
	 * null.
	 */
	public static boolean isJsonSet = false;
	
	private static final String TAG  = ContactsHelper.class.getSimpleName();
	
	public static HashMap<String, String> getPersonalizedContactsMap() {
		return sPersonalizedContactsMap;
	}

	public static void setPersonalizedContactsMap(
			HashMap<String, String> personalizedContactsMap) {
		// putAll keeps earlier entries and overwrites those with the same key, so repeated calls
		// accumulate.
		ContactsHelper.sPersonalizedContactsMap.putAll(personalizedContactsMap);
	}

	private ContactsHelper() {
		
	}
	
	/**
	 * To Fetch contacts from phone android contact book
	 */
	public static synchronized ArrayList<ContactModel> getContacts(Context context){
		Log.d(TAG,"START");
		HashMap<String,String>  sContactsMap = new HashMap<String, String>();
		ArrayList<ContactModel> sContactsArrayList = new ArrayList<ContactModel>();
		try{
			ContentResolver cr = context.getContentResolver();
			// Every contact row is read. For rows that report a phone number, a second query
			// fetches their phone rows by contact id.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
			Log.d(TAG, "CONTYACTS SYNC : " );
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id 	   = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name    = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				    // These defaults go into each ContactModel. removeDuplicates later keeps only
				    // name, number and isRegister, and it sets the last name to empty.
				    String lName = "last",isRegister = "Mobile",sipId = "NA";
				    // HAS_PHONE_NUMBER is read as a string and parsed; contacts with 0 get no
				    // phone query.
				    if(Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){
				    	Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
				        while (pCur.moveToNext()){
				        	try{
				        		String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					        	// Reversing first lets the digit filter and the ten-character cut
					        	// below keep the last ten digits. Example: "+91 98765 43210"
					        	// becomes "+919876543210", reversed "012345678919+", digits
					        	// "012345678919", first ten "0123456789", reversed back
					        	// "9876543210".
					        	phoneNo = phoneNo.trim().replace(" ", "");
					        	phoneNo = new StringBuffer(phoneNo).reverse().toString();
					        	InputStream is = new ByteArrayInputStream(phoneNo.getBytes());
					        	StringBuffer sb = new StringBuffer();
					        	char c; int i = 0; int readChar;
					        	// keep only the digits of the reversed number, in order
					        	while ((readChar = is.read()) != -1) {
					        		c = (char) readChar;
					        		if(c >= '0' && c <= '9')
					        			sb.insert(i++,c);
					        	}
					        	is.close();
					        	phoneNo = sb.toString();
					        	// Throws when fewer than ten digits remain. The catch below logs
					        	// it and skips only that number, so shorter numbers never reach
					        	// the list.
					        	phoneNo = phoneNo.subSequence(0, 10).toString();
					        	phoneNo = new StringBuffer(phoneNo).reverse().toString();
					        	phoneNo = phoneNo.replace(")", "");
					        	if(!phoneNo.equalsIgnoreCase("") && phoneNo.length() == 10){
					        		ContactModel sContact = new ContactModel(name,lName,phoneNo,sipId,isRegister,Constants.USER_EMAIL_NOT_AVALIABLE,Constants.USER_PRESENCE_OFFLINE_STATUS,"Atklique");
					        		sContactsArrayList.add(sContact);
					        		sContactsMap.put(phoneNo,name);
					        	}
				        	}
				        	catch(Exception e){
				        		Log.e(TAG, "Invalid Phone No");
				        	}
				        }
				        pCur.close();
				    }
				}
				Log.d(TAG, "CONTYACTS SYNC END: " );
			}
			cur.close();
			Log.d(TAG,"STOP");
		}
		catch(Exception e){
			// Any other failure, such as in a query, ends the scan, but the contacts gathered so
			// far are still de-duplicated and returned.
			e.printStackTrace();
		}
		return removeDuplicates(sContactsArrayList);
	}
	
	/*TO remove dulicates from contactList */
	public static ArrayList<ContactModel> removeDuplicates(ArrayList<ContactModel> checkForContacts){
		ArrayList<String> mobileList ;
		String active_mobile_no;
		mobileList = new ArrayList<String>();
		ArrayList<ContactModel> checkForContacts_ = new ArrayList<ContactModel>();
		// Distinct numbers come from a HashSet, so the output order follows the set's iteration
		// rather than the input order. Example: A(111), B(222), C(111) yield one entry for 111 (A)
		// and one for 222 (B).
		try{
			//CHECK FOR CONTACT 
			for(int index = 0; index < checkForContacts.size() ;index++)
				mobileList.add(checkForContacts.get(index).getMob());
			HashSet<String> hashSet = new HashSet<String>();
			hashSet.addAll(mobileList);
			mobileList.clear();
			mobileList.addAll(hashSet); 
			for(int index = 0; index < mobileList.size() ; index++){
				for(int index_ = 0; index_ < checkForContacts.size(); index_++){
					active_mobile_no = mobileList.get(index);
					if(active_mobile_no.equals(checkForContacts.get(index_).getMob())){
						// A fresh model is built for each kept number: only name, number and
						// isRegister are copied and the last name is cleared, so other fields are
						// left as the no-argument constructor sets them.
						ContactModel contactModel = new ContactModel();
						contactModel.setName(checkForContacts.get(index_).getName());
						contactModel.setLastName("");
						contactModel.setMob(checkForContacts.get(index_).getMob());
						contactModel.setIsRegister(checkForContacts.get(index_).getIsRegister());
						checkForContacts_.add(contactModel);
						// Stopping at the first match keeps the earliest contact with this number
						// and drops the names of later duplicates.
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return checkForContacts_;
	}



	public static void addContactToPhoneBook()
	{
		
	}
	/*MARK : Parsing Server Contacts using Gson. */
	public static ContactModel getContactFromJson(String contactNumber)
	{
		// Stays null when no JSON has been set, no entry matches, or parsing fails.
		ContactModel contactModel = null;
		if(isJsonSet)
		{
			try {	
				// The stored string is parsed again on every call and must be an object holding a
				// "contacts" array.
				JSONObject jsonObject = new JSONObject(sContactsJson);
				JSONArray contactsJsonArray = jsonObject.getJSONArray("contacts");
				try {	
					for(int index = 0; index < contactsJsonArray.length(); index++)
					{
						try{
							JSONObject jsonObjectTemp = contactsJsonArray.getJSONObject(index);
							String mobileInJson = jsonObjectTemp.getString(Constants.CONTACT_NUMBER);
							// Matches the CONTACT_NUMBER field ignoring case. The first match is
							// turned into a ContactModel by Gson, and an entry that throws skips
							// only itself.
							if(mobileInJson.equalsIgnoreCase(contactNumber))
							{
								Gson gson = new Gson();
								contactModel = gson.fromJson(contactsJsonArray.getJSONObject(index).toString(), ContactModel.class); 
								
								break;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return contactModel;
	}
	
	public static void setContactsJson(String mContactsJson)
	{
		// Must run before getContactFromJson can find anything; a later call replaces the stored
		// string.
		sContactsJson = mContactsJson;
		isJsonSet = true;
	}
	
	public static String createJsonOfContacts(ArrayList<ContactModel> contactList) {
		Log.d(TAG, "CHECK JSON COUNT :"+ contactList.size());
		// Stays empty if serialisation throws, so callers get "" rather than null.
		String finalJson = "";
		try {
			// Gson serialises the holder object, so the list appears inside an outer JSON object
			// rather than as a bare array.
			ContactHolder contactObj = new ContactHolder();
			contactObj.setContacts(contactList);
			Gson gson = new Gson();
			finalJson = gson.toJson(contactObj);
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			Log.d(TAG, "contacts json : "+finalJson);
		}
		return finalJson;
	}
}
