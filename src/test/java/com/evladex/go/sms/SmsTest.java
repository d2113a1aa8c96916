/*
 * Tests SMS and MMS sending against a gateway stub whose URL is stored in the sms_gateway_url
 * system config before any test runs. Setup also signs in the site admin, kept in a static field
 * for the test that switches the service off, and registers the representative number that sends
 * use as their callback. Each test signs users in afresh through signIn and reads ids from reply
 * bodies with regular expressions. One test turns the service off and back on in a finally block,
 * so the other tests still find it on.
 */
package com.evladex.go.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.SmsGatewayStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Messages go out through the SMS gateway from a representative number the admin registered; the
 * sender reads each receiver's delivery, the stats and the MMS files, nobody else does.
 */
public class SmsTest {

	private static SmsGatewayStub gateway;
	private static Http admin;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		gateway = SmsGatewayStub.start(0);
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('sms_gateway_url', '" + gateway.url() + "')");
		admin = new Http();
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/login"), "{\"username\":\"admin\",\"password\":\"admin-pass-1\",\"companyId\":1}").status);
		Reply number = admin.post(GoServer.adminUrl("/ad/api/sms/repnumber"), "{\"phoneNumber\":\"02-555-0100\",\"description\":\"Main\"}");
		// The number is stored without dashes and is returned as the default number.
		assertTrue(number.body, number.body.contains("\"phoneNumber\":\"025550100\"") && number.body.contains("\"defaultNumber\":true"));
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	static Http signIn(String user) throws Exception {
		Http http = new Http();
		// The password is the user name plus -pass-1; any status other than 200 fails the calling
		// test.
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}").status);
		return http;
	}

	private static String id(String json) {
		// The first "id": number in the body is taken as the message id; a body with no id fails
		// the assertion, which prints the body.
		Matcher matcher = Pattern.compile("\"id\":(\\d+)").matcher(json);
		assertTrue(json, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void sendThenReadReceiversAndStats() throws Exception {
		Http alice = signIn("alice");
		Reply sent = alice.post(GoServer.userUrl("/api/sms"), "{\"content\":\"Meeting at 3\",\"receivers\":["
				+ "{\"receiverName\":\"Bob\",\"phoneNumber\":\"010-1234-5678\"},{\"receiverName\":\"Old desk\",\"phoneNumber\":\"1234\"}]}");
		assertEquals(sent.body, 200, sent.status);
		// The request names no callback, so the default representative number is used. The
		// four-digit receiver fails and the other is delivered, giving counts of 1 delivered, 1
		// failed and 0 waiting.
		assertTrue(sent.body, sent.body.contains("\"callback\":\"025550100\"") && sent.body.contains("\"type\":\"SMS\"")
				&& sent.body.contains("\"deliveredCount\":1,\"failedCount\":1,\"waitingCount\":0"));
		String id = id(sent.body);

		Reply receivers = alice.get(GoServer.userUrl("/api/sms/" + id + "/receivers?property=phoneNumber"));
		// Receivers come back in send order, each number stripped of dashes and shown with its
		// delivery status.
		assertTrue(receivers.body, receivers.body.matches(".*\"phoneNumber\":\"01012345678\",\"status\":\"DELIVERED\".*\"phoneNumber\":\"1234\",\"status\":\"FAILED\".*"));
		assertTrue(receivers.body, receivers.body.contains("\"total\":2"));
		// Asking for a property such as password is refused with 400.
		assertEquals(400, alice.get(GoServer.userUrl("/api/sms/" + id + "/receivers?property=password")).status);

		// The stat search matches the content regardless of case ("meeting" finds "Meeting at 3")
		// and, with searchType=receiver, matches the receiver name.
		assertTrue(alice.get(GoServer.userUrl("/api/sms/user/stat?keyword=meeting")).body.contains("\"id\":" + id + ","));
		assertTrue(alice.get(GoServer.userUrl("/api/sms/user/stat?searchType=receiver&keyword=bob")).body.contains("\"id\":" + id + ","));
		assertFalse(alice.get(GoServer.userUrl("/api/sms/user/stat?keyword=lunch")).body.contains("\"id\":" + id + ","));

		Http bob = signIn("bob");
		// To anyone but the sender the message does not exist: reading it and deleting it both
		// give 404.
		assertEquals(404, bob.get(GoServer.userUrl("/api/sms/" + id)).status);
		assertFalse(bob.get(GoServer.userUrl("/api/sms/user/stat")).body.contains("\"id\":" + id + ","));
		assertEquals(404, bob.send("DELETE", GoServer.userUrl("/api/sms/" + id), null).status);
		assertEquals(200, alice.send("DELETE", GoServer.userUrl("/api/sms/" + id), null).status);
		assertEquals(404, alice.get(GoServer.userUrl("/api/sms/" + id)).status);
	}

	@Test
	public void sendingNeedsTheCompanyNumberAndTheServiceOn() throws Exception {
		Http bob = signIn("bob");
		// A callback other than the registered number is refused, and so is an empty receiver
		// list.
		assertEquals(400, bob.post(GoServer.userUrl("/api/sms"), "{\"content\":\"hi\",\"callback\":\"010-9999-0000\",\"receivers\":[{\"phoneNumber\":\"01012345678\"}]}").status);
		assertEquals(400, bob.post(GoServer.userUrl("/api/sms"), "{\"content\":\"hi\",\"receivers\":[]}").status);
		assertTrue(bob.get(GoServer.userUrl("/api/sms/repnumber")).body.contains("\"phoneNumber\":\"025550100\""));

		// With the service off, the config read shows use as false and sends are answered with
		// 403.
		assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/sms/config"), "{\"use\":false}").status);
		try {
			assertTrue(bob.get(GoServer.userUrl("/api/sms/config")).body.contains("\"use\":false"));
			assertEquals(403, bob.post(GoServer.userUrl("/api/sms"), "{\"content\":\"hi\",\"receivers\":[{\"phoneNumber\":\"01012345678\"}]}").status);
		} finally {
			// Switching the service back on in finally keeps the other tests' sends working even
			// when an assertion above fails.
			assertEquals(200, admin.post(GoServer.adminUrl("/ad/api/sms/config"), "{\"use\":true}").status);
		}
	}

	@Test
	public void mmsFileIsDownloadedBySenderOnly() throws Exception {
		// The attachment directory defaults to ./data/attach when the property is unset, and the
		// file goes under temp/smstest with a nanoTime suffix.
		File temp = new File(System.getProperty("go.attach.dir", "./data/attach"), "temp/smstest/plan-" + System.nanoTime());
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
		Http alice = signIn("alice");
		Reply sent = alice.post(GoServer.userUrl("/api/sms"), "{\"content\":\"See the plan\",\"receivers\":[{\"phoneNumber\":\"01012345678\"}],"
				+ "\"attaches\":[{\"path\":\"/smstest/" + temp.getName() + "\",\"name\":\"plan.txt\"}]}");
		assertEquals(sent.body, 200, sent.status);
		assertTrue(sent.body, sent.body.contains("\"type\":\"MMS\""));
		String id = id(sent.body);
		// The attachment id is the first id inside the attaches array of the send reply.
		Matcher attach = Pattern.compile("\"attaches\":\\[\\{\"id\":(\\d+)").matcher(sent.body);
		assertTrue(sent.body, attach.find());

		Reply file = alice.get(GoServer.userUrl("/api/sms/" + id + "/download/" + attach.group(1)));
		assertEquals(200, file.status);
		assertEquals("the plan", file.body);
		// An attachment id that is not on the message gives 404, and so does the sender's real
		// attachment when bob asks for it.
		assertEquals(404, alice.get(GoServer.userUrl("/api/sms/" + id + "/download/999999")).status);
		assertEquals(404, signIn("bob").get(GoServer.userUrl("/api/sms/" + id + "/download/" + attach.group(1))).status);
	}
}
