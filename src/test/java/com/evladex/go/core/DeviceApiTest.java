/*
 * Covers push tokens, client version checks, package downloads, device access requests made before
 * sign-in, and each user's registered devices, against a server started once. Signed-in sessions
 * come from a helper that logs in with companyId 1, and anonymous calls use a fresh Http that
 * never logs in. Replies are checked as raw text: ok asserts a 200 and passes the reply on, and id
 * extracts the first numeric id, so calls chain as id(ok(...)). Each cross-user check uses a
 * second account and expects 404 on the other user's records.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Push tokens, mobile device access and registered devices, and client versions with their
 * package downloads, through the user-side API.
 */
public class DeviceApiTest {

	/**
	 * Two different tokens for the same device id, used to show that a new token reuses the
	 * device's existing record.
	 */
	private static final String TOKEN_A = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
	private static final String TOKEN_B = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	private static Http signIn(String user, String password) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"), "{\"username\":\"" + user + "\",\"password\":\"" + password + "\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	private static Reply ok(Reply reply) {
		assertEquals(reply.body, 200, reply.status);
		return reply;
	}

	/**
	 * Takes the first "id":<digits> in the body, e.g. {"data":{"id":17}} gives 17; a body without
	 * one fails the test there.
	 */
	private static long id(Reply reply) {
		Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(reply.body);
		assertTrue(reply.body, id.find());
		return Long.parseLong(id.group(1));
	}

	@Test
	public void apnsAndFcmTokensAreRegisteredAndRemoved() throws Exception {
		Http dan = signIn("dan", "dan-pass-1");
		long tokenId = id(ok(dan.post(GoServer.userUrl("/api/apns/tokens?token=" + TOKEN_A + "&deviceId=dan-iphone"), null)));
		// The online list holds only the new token's id.
		assertTrue(dan.get(GoServer.userUrl("/api/apns/tokens/online")).body.contains("\"data\":[" + tokenId + "]"));
		assertEquals("the device's new token replaces its old one", tokenId,
				id(ok(dan.post(GoServer.userUrl("/api/apns/tokens?token=" + TOKEN_B + "&deviceId=dan-iphone"), null))));

		Http alice = signIn("alice", "alice-pass-1");
		// Another user deleting the token gets 404; after the owner's delete, the online list is
		// empty.
		assertEquals(404, alice.send("DELETE", GoServer.userUrl("/api/apns/tokens/" + tokenId), null).status);
		ok(dan.send("DELETE", GoServer.userUrl("/api/apns/tokens/" + tokenId), null));
		assertTrue(dan.get(GoServer.userUrl("/api/apns/tokens/online")).body.contains("\"data\":[]"));

		Reply fcm = ok(dan.post(GoServer.userUrl("/api/fcm/device"), "{\"name\":\"Pixel 8\",\"token\":\"dan-fcm-1\",\"deviceId\":\"dan-pixel\"}"));
		assertTrue(fcm.body, fcm.body.contains("\"name\":\"Pixel 8\"") && fcm.body.contains("\"deviceId\":\"dan-pixel\""));
		assertEquals(404, alice.send("DELETE", GoServer.userUrl("/api/fcm/device/dan-fcm-1"), null).status);
		ok(dan.send("DELETE", GoServer.userUrl("/api/fcm/device/dan-fcm-1"), null));
		// A second delete of the same FCM token answers 404, and a device without a token is
		// refused with 400.
		assertEquals(404, dan.send("DELETE", GoServer.userUrl("/api/fcm/device/dan-fcm-1"), null).status);
		assertEquals(400, dan.post(GoServer.userUrl("/api/fcm/device"), "{\"name\":\"No token\"}").status);
	}

	@Test
	public void clientVersionIsCheckedAgainstTheLatestRelease() throws Exception {
		Http anonymous = new Http();
		// 3.9.10 counts as older than 3.10.0, so versions are compared number by number, not as
		// text, where "3.9.10" would sort after "3.10.0"; this release also forces the update.
		Reply old = ok(anonymous.get(GoServer.userUrl("/api/device/version/check?deviceType=android&version=3.9.10&lang=en")));
		assertTrue(old.body, old.body.contains("\"version\":\"3.10.0\"") && old.body.contains("\"needUpdate\":true") && old.body.contains("\"forceUpdate\":true"));
		assertTrue(old.body, old.body.contains("\"updateContents\":\"New notification settings.\"") && old.body.contains("\"linkUrl\":\"/go/api/device/package/download\""));
		// The device type matches regardless of case, and 3.10 equals 3.10.0, so no update is
		// offered.
		Reply current = ok(anonymous.get(GoServer.userUrl("/api/device/version/check?deviceType=ANDROID&version=3.10")));
		assertTrue(current.body, current.body.contains("\"needUpdate\":false") && current.body.contains("\"forceUpdate\":false"));
		// IPHONE answers 200 with data null rather than an error.
		assertTrue(ok(anonymous.get(GoServer.userUrl("/api/device/version/check?deviceType=IPHONE&version=1.0"))).body.contains("\"data\":null"));
		// Both an unknown device type and a version that is not a number are refused with 400.
		assertEquals(400, anonymous.get(GoServer.userUrl("/api/device/version/check?deviceType=toaster&version=1.0")).status);
		assertEquals(400, anonymous.get(GoServer.userUrl("/api/device/version/check?deviceType=ANDROID&version=latest")).status);
	}

	@Test
	public void packagesAreDownloadedAndThePcMessengerGetsItsUpdateFile() throws Exception {
		byte[] content = "MZ messenger 1.4.0".getBytes(StandardCharsets.UTF_8);
		// Places the package bytes under go.attach.dir at device/1500/messenger.exe; each download
		// path must return exactly these bytes.
		Path file = Paths.get(System.getProperty("go.attach.dir"), "device", "1500", "messenger.exe");
		Files.createDirectories(file.getParent());
		Files.write(file, content);

		Http anonymous = new Http();
		Reply exe = ok(anonymous.get(GoServer.userUrl("/api/electron/messenger.exe")));
		assertEquals("MZ messenger 1.4.0", exe.body);
		assertEquals("MZ messenger 1.4.0", ok(anonymous.get(GoServer.userUrl("/api/device/package/download/PC_ELECTRON"))).body);
		Reply yml = ok(anonymous.get(GoServer.userUrl("/api/device/electron/latest.yml")));
		// The digest and size are computed here from the same bytes, so latest.yml must state the
		// Base64 SHA-512 and the byte length of the file that was written.
		String sha512 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(content));
		assertTrue(yml.body, yml.body.startsWith("version: 1.4.0\n") && yml.body.contains("sha512: " + sha512) && yml.body.contains("size: " + content.length));

		// The ANDROID package answers with a 302 redirect to a store URL instead of file bytes.
		Reply store = anonymous.get(GoServer.userUrl("/api/device/package/download/ANDROID"));
		assertEquals(302, store.status);
		assertEquals("https://play.example.com/go", store.location);

		Http dan = signIn("dan", "dan-pass-1");
		// A signed-in user can also download the same file by its id, 1500.
		assertEquals("MZ messenger 1.4.0", ok(dan.get(GoServer.userUrl("/api/device/download/1500"))).body);
	}

	@Test
	public void mobileDeviceAsksForAccessBeforeSignInAndRegisteredDevicesAreManaged() throws Exception {
		Http app = new Http();
		// Before signing in, the app asks access for an account and device; the request waits, and
		// the reply names the account's user.
		Reply asked = ok(app.post(GoServer.userUrl("/api/mobile/access?account=bob&deviceId=bob-m1&deviceModel=iPhone%2015&osType=ios"), null));
		assertTrue(asked.body, asked.body.contains("\"status\":\"WAIT\"") && asked.body.contains("\"name\":\"Bob Lee\""));
		assertTrue(ok(app.get(GoServer.userUrl("/api/mobile/access?account=bob&deviceId=bob-m1"))).body.contains("\"status\":\"WAIT\""));
		// A device that never asked, or an unknown account, gets 404 on the status check.
		assertEquals(404, app.get(GoServer.userUrl("/api/mobile/access?account=bob&deviceId=never-asked")).status);
		assertEquals(404, app.get(GoServer.userUrl("/api/mobile/access?account=nobody&deviceId=bob-m1")).status);

		Http bob = signIn("bob", "bob-pass-1");
		// Registering the device lists it under its model name, until the rename below changes it.
		long deviceId = id(ok(bob.post(GoServer.userUrl("/api/device/regist?deviceId=bob-m1&deviceModel=iPhone%2015&osType=ios&appVersion=3.10.0"), null)));
		assertTrue(ok(bob.get(GoServer.userUrl("/api/mobile/device"))).body.contains("\"name\":\"iPhone 15\""));
		Reply renamed = ok(bob.send("PUT", GoServer.userUrl("/api/mobile/device/" + deviceId), "{\"name\":\"Work phone\"}"));
		assertTrue(renamed.body, renamed.body.contains("\"name\":\"Work phone\""));
		// The keyword "work" finds "Work phone" despite the different case, giving a total of 1.
		assertTrue(ok(bob.get(GoServer.userUrl("/api/mobile/device?searchtype=name&keyword=work"))).body.contains("\"total\":1"));

		Http alice = signIn("alice", "alice-pass-1");
		// Another user can neither delete nor rename bob's device.
		assertEquals(404, alice.send("DELETE", GoServer.userUrl("/api/mobile/device/" + deviceId), null).status);
		assertEquals(404, alice.send("PUT", GoServer.userUrl("/api/mobile/device/" + deviceId), "{\"name\":\"Mine\"}").status);
		// The bulk delete takes its ids in the body of the DELETE request.
		ok(bob.send("DELETE", GoServer.userUrl("/api/mobile/device"), "{\"ids\":[" + deviceId + "]}"));
		assertTrue(ok(bob.get(GoServer.userUrl("/api/mobile/device"))).body.contains("\"total\":0"));

		assertTrue("no app links without the mobile pack licence", ok(bob.get(GoServer.userUrl("/api/mobile-download-link"))).body.contains("\"data\":{}"));
	}
}
