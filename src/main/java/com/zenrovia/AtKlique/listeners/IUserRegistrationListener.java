/*
 * Success and error callbacks for user registration. On success a string code is passed.
 */
package com.zenrovia.AtKlique.listeners;

public interface IUserRegistrationListener
{
	public void onUserRegistrationSuccess(String reSolutionCode);
	
	public void onUserRegistrationError(String message);
}
