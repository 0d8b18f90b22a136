/*
 * Sends one keep-alive form POST over HTTPS from a background thread when the device has a
 * connected network, then logs the server's answer. The IP address passed in is only logged by the
 * constructor; the post body is fixed.
 */
package com.zenrovia.AtKlique.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class IPAddressMonitorService extends AsyncTask<Void, Void, Void> {

	private final Context mContext;
	private final String mIpAddress;
	private final String TAG = getClass().getSimpleName();

	public IPAddressMonitorService(Context context, String ipAddress) {
		mContext = context;
		mIpAddress = ipAddress;
		Log.d(TAG, "IP address: " + mIpAddress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this call throws; the
			// catch below absorbs it, so nothing is sent.
			if (activeNetInfo.isConnected()) {


				// default scheme registry verifies server certificates for https
				DefaultHttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost("https://keepalive.example/dovetail//sGSVkeepAlive.php"); 
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("phonenumber","5550100000"));	
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The response body is read in full for the log line; only status 200 is logged as
				// success, and every other code as failure.
				HttpResponse response = httpclient.execute(httppost);
				Log.d(TAG, "Response: " + response.getStatusLine().getReasonPhrase() + " Code: "
						+ response.getStatusLine().getStatusCode() + " Reason: "
						+ response.getStatusLine().getReasonPhrase() + " abc: " + EntityUtils.toString(response.getEntity()));
				if (response.getStatusLine().getStatusCode() == 200)
					Log.d(TAG, "Success");
				else
					Log.d(TAG, "Failed");
			}
		}
		catch(Exception e){
			// Network or encoding failures are printed, and the task still ends normally with
			// null.
			e.printStackTrace();
		}
		return null;
	}	
}
