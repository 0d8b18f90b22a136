package org.jivesoftware.smackx.receipts;

/**
 * Replacement for Smack's XEP-0184 receipt listener (Smack 3.2.1 has none): told of each
 * delivery receipt that arrives.
 */
public interface ReceiptReceivedListener {

	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
