package com.csipsimple.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.csipsimple.api.ISipService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SIP stack's service (no calls are placed on this host): each call request is
 * logged and kept in CALL_REQUESTS as "address,accountId".
 */
public class SipService extends Service {

	public static final List<String> CALL_REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void makeCall(String callee, int accountId) {
			Log.i("SipService", "makeCall " + callee + " with account " + accountId);
			CALL_REQUESTS.add(callee + "," + accountId);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
