/*
 * A contact that holds only a name, with an empty number and an empty registration string.
 */
package com.zenrovia.AtKlique.model;

public class ContactsSectionModel extends ContactModel
{
	public ContactsSectionModel(String Name)
	{
		this.setName(Name);
		this.setMob("");
		this.setIsRegister("");
	}
}
