package com.zenrovia.AtKilque.network;

import android.graphics.drawable.Drawable;

/**
 * Interface definition for a callback to be invoked when HTTPAsyncTask result is in success or error
 * @param <S> Success param, unused but easy to modify
 * @param <R> Response message param
 * @param <D> Drawable object param
 */
public interface HTTPAsyncTaskListener <S,R,D> {
	/**
	 * Invoked when the task has been executed successfully
	 * @param refStr Reference identifier string 
	 * @param msg A response string
	 * @param drawable A drawable in case of image response
	 */
	void onHTTPAsyncResSuccess(String refStr, String msg, Drawable drawable);

	/**
	 * Invoked when the task has been executed not successfully
	 * @param refStr Reference identifier string
	 * @param errCode Error code
	 * @param errMsg Error message
	 */
	void onHTTPAsyncResError(String refStr, int errCode, String errMsg);
}
