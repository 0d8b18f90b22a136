package com.zenrovia.AtKlique.listeners;

/*
 * Listener to check, user already registered or not.
 */
public interface IUserReRegistrationListener
{
	/**
	 * The success result is passed as a resolution code string.
	 */
	public void onUserReRegistrationSuccess(String reSolutionCode);
	
	public void onUserReRegistrationError(String message);
}
