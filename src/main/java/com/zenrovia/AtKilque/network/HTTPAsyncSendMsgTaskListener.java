package com.zenrovia.AtKilque.network;

/**
 * Interface definition for a callback to be invoked when HTTPAsyncTask result is in success or error
 * @param <S> Success param, unused but easy to modify
 * @param <R> Response message param
 * @param <D> Drawable object param
 */
public interface HTTPAsyncSendMsgTaskListener <S,R,D> {
	/**
	 * Invoked when the task has been executed successfully
	 * @param refStr Reference identifier string 
	 * @param responseString A response string
	 */
	void onHTTPAsyncResSuccess(String refStr, String responseString);
    /**
     * Invoked when the task has been executed not successfully
     * @param refStr Reference identifier string
     * @param errorMsg Error message
     */
	void onHTTPAsyncResError(String refStr, String errorMsg);
}
