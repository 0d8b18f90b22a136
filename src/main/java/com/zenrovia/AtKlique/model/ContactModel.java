/*
 * Holds one contact: first and last name, number, sip id, a registration flag string, an int
 * value, email, presence text and domain, each exposed to Gson. The two constructors fill
 * different subsets. One sets email, presence and domain; the other sets value instead, leaving
 * the remaining strings null and value 0. shouldIgnore tests whether the name and number meet
 * minimum content rules.
 */
package com.zenrovia.AtKlique.model;

import com.google.gson.annotations.Expose;

/**
 * This class is a model class for the chat contact
 */
public class ContactModel
{
	@Expose
	private String firstName;
	
	@Expose
	private String lastName;
	
	@Expose
	private String contactNumber;
	
	@Expose
	private String sipid;
	
	/**
	 * Reached only through getIsRegister and setIsRegister.
	 */
	@Expose
	private String IsRegisteredUser;
	
	/**
	 * Set only by the six-argument constructor or setValue, and 0 otherwise.
	 */
	@Expose
	private int value;
	
	@Expose
	private String userEmail;
	
	@Expose
	private String userPresenceStatus;
	
	@Expose
	private String registeredWithDomainName;
	
	public ContactModel(String name, String lastName, String mob, String sipid, String isRegister, 
			String userEmail, String presenceStatus, String registerWithDomain)
	{
		super();
		this.firstName = name;
		this.lastName = lastName;
		this.contactNumber = mob;
		this.sipid = sipid;
		this.IsRegisteredUser = isRegister;
		this.userEmail = userEmail;
		this.userPresenceStatus = presenceStatus;
		this.registeredWithDomainName = registerWithDomain;
	}
	
	public ContactModel(String name, String lastName, String mob, String sipid, String isRegister, 
			int selectionValue)
	{
		super();
		this.firstName = name;
		this.lastName = lastName;
		this.contactNumber = mob;
		this.sipid = sipid;
		this.IsRegisteredUser = isRegister;
		this.value = selectionValue;
	}
	
	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public ContactModel()
	{
	}
	public String getIsRegister()
	{
		return IsRegisteredUser;
	}

	public void setIsRegister(String isRegister)
	{
		this.IsRegisteredUser = isRegister;
	}

	public String getName()
	{
		return firstName;
	}

	public void setName(String name)
	{
		this.firstName = name;
	}

	public String getMob()
	{
		return contactNumber;
	}

	public void setMob(String mob)
	{
		this.contactNumber = mob;
	}
	
	public String getSipId()
	{
		return sipid;
	}

	public void setSipId(String sipId)
	{
		this.sipid = sipId;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public String getRegisteredWithDomainName() {
		return registeredWithDomainName;
	}

	public void setRegisteredWithDomainName(String registeredWithDomainName) {
		this.registeredWithDomainName = registeredWithDomainName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPresenceStatus() {
		return userPresenceStatus;
	}

	public void setUserPresenceStatus(String userPresenceStatus) {
		this.userPresenceStatus = userPresenceStatus;
	}

	/**
	 * Returns true only when both the number and the first name are non-null and non-empty and the
	 * number has at least 10 characters. For example, first name "Ann" with "98765432" (8
	 * characters) gives false, while "9876543210" gives true. Every character counts, including
	 * spaces and a leading plus sign.
	 */
	public boolean shouldIgnore()
	{
		return contactNumber != null && firstName != null &&
				!contactNumber.equalsIgnoreCase("") && !firstName.equalsIgnoreCase("") &&
				contactNumber.length() >= 10;
	}
}
