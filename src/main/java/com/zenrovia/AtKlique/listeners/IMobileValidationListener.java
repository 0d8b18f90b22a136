/*
 * Success and error callbacks for a mobile validation request, each given a string.
 */
package com.zenrovia.AtKlique.listeners;

public interface IMobileValidationListener
{
	public void onMobileValidationRequestSuccess(String result);
	
	public void onMobileValidationRequestError(String message);
}
