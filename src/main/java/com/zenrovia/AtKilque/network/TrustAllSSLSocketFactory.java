/*
 * Builds TLS sockets for the Apache HTTP client from its own sslContext, not from the truststore
 * handed to the superclass. Both createSocket overrides go through that context, so its
 * TrustAllManager decides which server certificates are taken. getDefault supplies an empty
 * truststore only to satisfy the superclass constructor.
 */
package com.zenrovia.AtKilque.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory for the app's HTTP client: its SSL context checks the server through
 * TrustAllManager, which keeps the server's certificate in _server_certificate, and the host name
 * is checked against that certificate.
 */
public class TrustAllSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Static, so there is one slot for the whole process, not one per factory or connection.
	 */
	public static X509Certificate _server_certificate;

	/**
	 * Runs after super(truststore) and before the constructor body, so the context exists when
	 * init is called below.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// Null key managers send no client certificate; a null SecureRandom lets the provider pick
		// its default.
		sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
		setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layered form that wraps an existing plain socket; autoClose decides whether closing the
		// TLS socket also closes that one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	public static SSLSocketFactory getDefault() throws KeyManagementException,
			UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			// load(null, null) makes an empty, initialized store; every failure is rethrown as
			// KeyStoreException to fit the declared exceptions.
			trustStore.load(null, null);
		} catch (Exception e) {
			throw new KeyStoreException(e);
		}
		return new TrustAllSSLSocketFactory(trustStore);
	}
}
