package com.csipsimple.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the SIP stack's service interface (the SIP stack itself is not rebuilt here): the
 * call request the app makes, and the binder wrapper for the service running in this process.
 */
public interface ISipService extends IInterface {

	String DESCRIPTOR = "com.csipsimple.api.ISipService";

	void makeCall(String callee, int accountId) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// Remote binders give null, not an AIDL proxy.
			return (ISipService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
