/*
 * Runs the keep-alive task once for the given address under the custom runner, waits until a
 * keep-alive record appears, and checks that the first record carries the expected phone number.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;

import com.zenrovia.AtKlique.services.IPAddressMonitorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The keep-alive task posts its number to the keep-alive server over verified https. */
@RunWith(WholeApacheHttpRunner.class)
public class IPAddressMonitorServiceTest {

	@Test
	public void postsTheKeepAlive() throws Exception {
		new IPAddressMonitorService(TestSupport.app(), "127.0.0.1").execute();
		TestSupport.waitUntil("the keep-alive", () -> !TestSupport.records("keepalive").isEmpty());
		JSONObject keepAlive = TestSupport.records("keepalive").get(0);
		assertEquals("5550100000", keepAlive.getString("phonenumber"));
	}
}
