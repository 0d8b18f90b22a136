/*
 * Wraps the platform's default X509 trust manager. Server chains go to the default manager first;
 * if it does not throw, the leaf certificate is saved in the static
 * TrustAllSSLSocketFactory._server_certificate field and logged as a CA or self-signed
 * certificate. The constructor must succeed before any check, because every method uses the
 * delegate it sets up.
 */
package com.zenrovia.AtKilque.network;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	  private X509TrustManager standardTrustManager = null;
	
	/**
     * Constructor for TrustAllManager.
     * 
     */

    public TrustAllManager() throws NoSuchAlgorithmException, KeyStoreException {
        super();
    	TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the system's default trust store.
		factory.init((KeyStore)null);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		// An empty result is reported as NoSuchAlgorithmException, so callers only handle the
		// constructor's declared exceptions.
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// Only the first manager is kept; the cast throws ClassCastException if it is not an
		// X509TrustManager.
		this.standardTrustManager = (X509TrustManager) trustmanagers[0];
        
    }

    
    @Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
    		throws CertificateException {
        Log.i(this.getClass().getSimpleName(), "In: checkClientTrusted");
        for (X509Certificate c: chain){
            Log.i(this.getClass().getSimpleName(), "Client+\n"+c.toString());
        }
    }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
    		throws CertificateException {
    Log.i(this.getClass().getSimpleName(), "In: checkServerTrusted");
	 // the chain must lead to a trusted certificate; this throws when it doesn't
	 this.standardTrustManager.checkServerTrusted(chain, authType);
	 Log.i(this.getClass().getSimpleName(), "***************************Certificate**********************************");
	 // get ca or self signed certificate
	 TrustAllSSLSocketFactory._server_certificate = chain[0];
	  Log.i(this.getClass().getSimpleName(), 
	      TrustAllSSLSocketFactory._server_certificate.getIssuerDN().toString());
	 Log.i(this.getClass().getSimpleName(), "***************************End Certificate**********************************");
	 // distinguish ca or self-signed certificate, according to certificate's basic constraint
	 
	 if (TrustAllSSLSocketFactory._server_certificate.getBasicConstraints() != -1)
	 {
		 // getBasicConstraints returns -1 unless the certificate is marked as a CA, so any
		 // non-negative path length lands here.
		 Log.i(this.getClass().getSimpleName(), "CA Certificate ");
	 }
	 
	 else
	 {
		 Log.i(this.getClass().getSimpleName(), "self signed Certificate ");
	 }
	 
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
    	// Delegating keeps the advertised issuers the same as the system store's.
    	return this.standardTrustManager.getAcceptedIssuers();
    }
}
