/*
 * Holds the registration details of the device's user in one lazily created, process-wide
 * instance, with a getter and setter for each field. A separate static flag records whether those
 * details have been filled in. Only setUserFlag changes that flag, and nothing in the class
 * derives it from the fields.
 */
package com.zenrovia.AtKlique.model;

import android.content.Context;

/**
 * The registered user of this device, one instance per process. The user flag tells whether the
 * registration details are set.
 */
public class User {

	private static User sUserInstance;
	/**
	 * Static and kept apart from the instance, so getUserInstance neither reads nor resets it.
	 */
	private static boolean sUserFlag;

	private String authtoken = "";
	private String domain = "";
	private String uid = "";
	private String subscriberId = "";
	private String userActivatedState = "";
	private String emailId = "";
	private String mobileNo = "";

	private User() {
	}

	/**
	 * Synchronized on the class so that two threads making the first call cannot each build an
	 * instance; every later call returns the same object.
	 */
	public static synchronized User getUserInstance() {
		if (sUserInstance == null) {
			sUserInstance = new User();
		}
		return sUserInstance;
	}

	public static boolean isUserSet() {
		return sUserFlag;
	}

	public static void setUserFlag(boolean userFlag) {
		sUserFlag = userFlag;
	}

	public String getAuthtoken(Context context) {
		return authtoken;
	}

	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getUserActivatedState() {
		return userActivatedState;
	}

	public void setUserActivatedState(String userActivatedState) {
		this.userActivatedState = userActivatedState;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
}
