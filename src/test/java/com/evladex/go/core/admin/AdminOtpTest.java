/*
 * Tests the admin OTP flows end to end. These are mail enrolment and mail-code sign-in, the system
 * admin's on/off switch per admin, the mailed reset link, and authenticator-app enrolment checked
 * with a code computed in the test. They also cover a site admin's view and control of the company
 * users' OTP. A GreenMail server started with the class receives the product's mail through the
 * mail_host and smtp_port settings. The admin_otp_use setting is turned on only around the steps
 * that need it and deleted again, and the cleanup removes the OTP devices of the admins used,
 * because other classes share the server.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailServerStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * An admin enrols his OTP by mail (codes come from the mail server, its GreenMail stand-in here) and signs in
 * with it; the system admin controls the admins' OTP; a site admin sees his users' OTP state.
 */
public class AdminOtpTest {

	/**
	 * It is set once in the class setup and read by the mail helpers of every test.
	 */
	private static GreenMail mailServer;

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		mailServer = MailServerStub.start(0, 0);
		AdminSupport.setting("mail_host", "localhost");
		// The SMTP port is read back from the running mail server and stored as a setting, so the
		// product sends to it.
		AdminSupport.setting("smtp_port", String.valueOf(mailServer.getSmtp().getPort()));
	}

	@AfterClass
	public static void stopMailServer() throws Exception {
		// Class cleanup clears the OTP switch and user 1's device even when a test stopped
		// halfway.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'admin_otp_use'");
		GoServer.execute("DELETE FROM go_otp_devices WHERE userId = 1");
		mailServer.stop();
	}

	/** The text of the last mail to the address (the mailboxes are emptied). */
	private static String mailed(String address) throws Exception {
		// Waits up to five seconds for at least one message to arrive.
		mailServer.waitForIncomingEmail(5000, 1);
		MimeMessage[] messages = mailServer.getReceivedMessagesForDomain(address);
		String body = GreenMailUtil.getBody(messages[messages.length - 1]);
		// Purging means the next call sees only mail sent after this one.
		mailServer.purgeEmailFromAllMailboxes();
		return body;
	}

	/** The six digits of the last mail to the address. */
	private static String mailedCode(String address) throws Exception {
		// Word boundaries keep the pattern from matching six digits inside a longer number.
		Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(mailed(address));
		assertTrue(code.find());
		return code.group(1);
	}

	@Test
	public void enrolByMailThenSignInWithAMailedCode() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		assertEquals("false", AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/otp/admin/check")).body, "registered"));
		Reply sent = admin.post(GoServer.adminUrl("/ad/api/otp/admin/send/auth-mail"), "{\"email\":\"admin.otp@example.com\"}");
		assertEquals(sent.body, "200", AdminSupport.field(sent.body, "code"));
		String code = mailedCode("admin.otp@example.com");
		// The wrong code is chosen so that it always differs from the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals("400", AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/otp/admin/verify/auth-mail"),
				"{\"email\":\"admin.otp@example.com\",\"code\":\"" + wrong + "\"}").body, "code"));
		assertEquals("200", AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/otp/admin/verify/auth-mail"),
				"{\"email\":\"admin.otp@example.com\",\"code\":\"" + code + "\"}").body, "code"));
		Reply state = admin.get(GoServer.adminUrl("/ad/api/otp/admin/check"));
		assertTrue(state.body, state.body.contains("\"registered\":true") && state.body.contains("\"mediaType\":\"MAIL\""));

		// with admin OTP on, a new session waits for a code (mailed on request) before the console opens
		AdminSupport.setting("admin_otp_use", "on");
		Http again = AdminSupport.siteAdmin();
		// A new session is blocked with 403 until a mailed code is confirmed.
		assertEquals(403, again.get(GoServer.adminUrl("/ad/api/notice/all")).status);
		assertEquals(200, again.get(GoServer.adminUrl("/ad/api/otp/admin/send/otp-mail")).status);
		Reply confirmed = again.post(GoServer.adminUrl("/ad/api/otp/admin/code"), "{\"userCode\":\"" + mailedCode("admin.otp@example.com") + "\"}");
		assertEquals(confirmed.body, 200, confirmed.status);
		assertEquals(200, again.get(GoServer.adminUrl("/ad/api/notice/all")).status);
		// A wrong code is still refused on the verify call after a successful confirmation.
		assertEquals(400, again.post(GoServer.adminUrl("/ad/api/otp/admin/verify/otp"), "{\"userCode\":\"" + wrong + "\"}").status);

		// Turning OTP off again keeps the system admin's sign-in below unblocked.
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'admin_otp_use'");

		// the system admin turns this admin's OTP off (he is whitelisted)
		Http sys = AdminSupport.systemAdmin();
		String admins = sys.get(GoServer.adminUrl("/ad/api/system/otp/admin-user-list/0")).body;
		assertTrue(admins, admins.contains("\"loginId\":\"admin\""));
		// User 1 is the admin listed above; after his OTP is switched off, he can pass the console
		// with admin_otp_use on and no code.
		assertEquals("200", AdminSupport.field(sys.post(GoServer.adminUrl("/ad/api/system/otp/change-device-usage/1/off"), null).body, "code"));
		assertEquals("false", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/system/otp/admin-user-details/1")).body, "used"));
		// The same switch is refused with 403 to a site admin.
		assertEquals(403, admin.post(GoServer.adminUrl("/ad/api/system/otp/change-device-usage/1/on"), null).status);
		AdminSupport.setting("admin_otp_use", "on");
		assertEquals(200, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/notice/all")).status);
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'admin_otp_use'");

		// a lost phone or mailbox: the reset link mailed to the admin removes his OTP
		assertEquals(200, admin.get(GoServer.adminUrl("/ad/api/otp/admin/send/reset-mail")).status);
		// The link is captured up to the first whitespace in the mail text.
		Matcher link = Pattern.compile("(http://\\S+/otpLogin/reset\\?encryptedQuery=\\S+)").matcher(mailed("admin.otp@example.com"));
		assertTrue(link.find());
		// A fresh Http shows that the reset link works without a session.
		assertTrue(new Http().get(link.group(1)).body.contains("data-success=\"true\""));
		assertEquals("false", AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/otp/admin/check")).body, "registered"));
	}

	@Test
	public void enrolAnAuthenticatorApp() throws Exception {
		Http admin = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		try {
			// The data field holds the Base32 secret that an authenticator app would scan.
			String key = AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/otp/regist/code")).body, "data");
			// A five-digit code is refused before the correct one is sent.
			assertEquals("400", AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/otp/admin/keygen"), "{\"userCode\":\"12345\"}").body, "code"));
			Reply registered = admin.post(GoServer.adminUrl("/ad/api/otp/admin/keygen"), "{\"userCode\":\"" + totp(key) + "\"}");
			assertEquals(registered.body, "200", AdminSupport.field(registered.body, "code"));
			assertEquals("APP", AdminSupport.field(admin.get(GoServer.adminUrl("/ad/api/otp/admin/show/auth-type")).body, "mediaType"));
			// no proven address: codes cannot come by mail
			assertEquals("400", AdminSupport.field(admin.post(GoServer.adminUrl("/ad/api/otp/admin/change/auth-type"), "{\"mediaType\":\"MAIL\"}").body, "code"));
		} finally {
			// Removing the device of user 1311 lets the next run enrol again from scratch.
			GoServer.execute("DELETE FROM go_otp_devices WHERE userId = 1311");
		}
	}

	/** The current code of a Base32 key (TOTP: HMAC-SHA1, 30 seconds, 6 digits). */
	private static String totp(String key) throws Exception {
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
		mac.init(new javax.crypto.spec.SecretKeySpec(new org.apache.commons.codec.binary.Base32().decode(key), "HmacSHA1"));
		// The counter is the number of 30-second steps since the epoch, written as eight
		// big-endian bytes.
		byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000L).array());
		// The low four bits of the last byte give an offset from 0 to 15, and with the 20-byte
		// SHA-1 result, offset+3 stays within the array.
		int offset = hash[hash.length - 1] & 0x0f;
		// Masking the first byte with 0x7f drops the sign bit, so the four bytes form a
		// non-negative 31-bit number.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// The remainder keeps the last six digits, and padding turns a value such as 42 into
		// 000042.
		return String.format("%06d", binary % 1_000_000);
	}

	@Test
	public void listAndClearTheOtpOfTheCompanysUsers() throws Exception {
		// Seeds an app device with a fixed secret for bob, user 3, so that he counts as
		// registered.
		GoServer.execute("MERGE INTO go_otp_devices (id, userId, secretKey, deviceId, createdAt) KEY (id) VALUES (1700, 3, 'JBSWY3DPEHPK3PXP', 'bob-phone', CURRENT_TIMESTAMP)");
		Http admin = AdminSupport.siteAdmin();
		Reply registered = admin.get(GoServer.adminUrl("/ad/api/otp/user/registered"));
		assertTrue(registered.body, registered.body.contains("\"loginId\":\"bob\""));
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/otp/user/unregistered?searchtype=name&keyword=alice")).body.contains("\"loginId\":\"alice\""));
		// Marking bob as not using OTP moves him to the nouse list.
		assertEquals(200, admin.send("PUT", GoServer.adminUrl("/ad/api/otp/user/nouse"), "{\"ids\":[3]}").status);
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/otp/user/nouse")).body.contains("\"loginId\":\"bob\""));
		// another company's user is out of reach
		assertEquals(404, admin.send("PUT", GoServer.adminUrl("/ad/api/otp/user/use"), "{\"ids\":[201]}").status);
		// Deleting his OTP returns bob to the unregistered list.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/otp/user"), "{\"ids\":[3]}").status);
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/otp/user/unregistered")).body.contains("\"loginId\":\"bob\""));
	}
}
