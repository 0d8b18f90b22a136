/*
 * Success and error callbacks for a profile update request, each given a string.
 */
package com.zenrovia.AtKlique.listeners;

public interface IProfileUpdationHelper {
	
	public void onProfileUpdationRequestSuccess(String result);
	
	public void onProfileUpdationRequestError(String message);
}
