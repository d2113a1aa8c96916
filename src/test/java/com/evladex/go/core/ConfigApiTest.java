/*
 * Checks the user-side settings endpoints of a server started once for the class. Each test opens
 * its own session through a helper that logs in with companyId 1. Most checks search the raw JSON
 * body for fragments such as "key":value, so they do not depend on the rest of the document. Tests
 * that write a value either show that a refused write keeps the old one, or put the stored value
 * back afterwards, because the server and its database are shared across tests.
 */
package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * Settings read by the user side, the web revision write, GPS consent, notices and messenger
 * links, through the user-side API.
 */
public class ConfigApiTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * The password is the user name followed by -pass-1, e.g. alice gives alice-pass-1; a login
	 * other than 200 fails the test, with the reply body as the message.
	 */
	private static Http signIn(String user) throws Exception {
		Http http = new Http();
		Reply login = http.post(GoServer.userUrl("/api/login"),
				"{\"username\":\"" + user + "\",\"password\":\"" + user + "-pass-1\",\"companyId\":1}");
		assertEquals(login.body, 200, login.status);
		return http;
	}

	/**
	 * Asserts a 200 status and returns the raw body for substring checks.
	 */
	private static String get(Http http, String path) throws Exception {
		Reply reply = http.get(GoServer.userUrl(path));
		assertEquals(reply.body, 200, reply.status);
		return reply.body;
	}

	@Test
	public void configReadsGiveTheCompanySettingsOrTheirDefaults() throws Exception {
		Http alice = signIn("alice");
		// Expects these exact mobile settings: capture off, downloads on, normal font and no
		// mobile pack licence.
		String mobile = get(alice, "/api/mobileconfig");
		assertTrue(mobile, mobile.contains("\"screenCapture\":false") && mobile.contains("\"attachDownload\":true")
				&& mobile.contains("\"fontSize\":\"normal\"") && mobile.contains("\"mobilePackLicensed\":false"));
		assertTrue(get(alice, "/api/boardconfig").contains("\"attachMaxSize\":30"));
		assertTrue(get(alice, "/api/passwordconfig").contains("\"minLength\":8"));
		assertTrue(get(alice, "/api/chat/message/config").contains("\"keepDays\":30"));
		String site = get(alice, "/api/siteconfig");
		assertTrue(site, site.contains("\"domainName\":\"example.com\"") && site.contains("\"orgSyncWaitMin\":-1")
				&& site.contains("\"profileVisibleInfos\":{"));
		assertTrue(get(alice, "/api/loginoutconfig").contains("\"loginFailLimit\":5"));
		assertTrue(get(alice, "/api/chatconfig").contains("\"boshUrl\":\"http://localhost:5280/http-bind\""));
		assertTrue(get(alice, "/api/mailconfig").contains("\"mailHost\":\"localhost\""));
		assertTrue("no licence key ships", get(alice, "/api/realgrid/license").contains("\"data\":null"));
		assertTrue(get(alice, "/api/system/mailattachsearch").contains("\"data\":false"));
		assertTrue(get(alice, "/api/config/agreement/GPS").contains("\"use\":true"));
		assertTrue(get(alice, "/api/etcconfig").contains("\"siteAdmin\":false"));
		// The same endpoint reports siteAdmin true for the admin account, so the flag depends on
		// who is signed in.
		assertTrue(get(signIn("admin"), "/api/etcconfig").contains("\"siteAdmin\":true"));
	}

	@Test
	public void webRevisionIsWrittenAndReadBack() throws Exception {
		Http alice = signIn("alice");
		Reply write = alice.post(GoServer.userUrl("/api/webrevision"), "{\"str\":\"r42\"}");
		assertEquals(write.body, 200, write.status);
		assertTrue(get(alice, "/api/userside/baseconfig").contains("\"webRevision\":\"r42\""));
		// A blank revision sent by PUT is refused with 400, and the read that follows shows r42
		// still stored.
		assertEquals(400, alice.send("PUT", GoServer.userUrl("/api/webrevision"), "{\"str\":\" \"}").status);
		assertTrue(get(alice, "/api/userside/baseconfig").contains("\"webRevision\":\"r42\""));
	}

	@Test
	public void gpsConsentIsGivenAndReadBack() throws Exception {
		Http bob = signIn("bob");
		String before = get(bob, "/api/agreement/gps");
		// Before bob agrees, GPS is in use, his agreement is false and the contract text is GPS
		// terms v1.
		assertTrue(before, before.contains("\"use\":true") && before.contains("\"agreement\":false") && before.contains("\"contract\":\"GPS terms v1\""));

		Reply agree = bob.post(GoServer.userUrl("/api/agreement/gps"), "{\"agreement\":true}");
		assertEquals(agree.body, 200, agree.status);
		String after = get(bob, "/api/agreement/gps");
		// Once he has agreed, the reply also carries an agreedAt key.
		assertTrue(after, after.contains("\"agreement\":true") && after.contains("\"agreedAt\":"));
		assertTrue("others are not touched", get(signIn("alice"), "/api/agreement/gps").contains("\"agreement\":false"));
		// An agreement type the server does not know is refused with 400.
		assertEquals(400, bob.post(GoServer.userUrl("/api/agreement/unknown"), "{\"agreement\":true}").status);
	}

	@Test
	public void gpsContractIsWrittenAndRead() throws Exception {
		Http alice = signIn("alice");
		// The finally block writes GPS terms v1 back into the stored settings, so the consent
		// test, which expects v1, passes whichever of the two runs first.
		try {
			assertEquals(200, alice.send("PUT", GoServer.userUrl("/api/agreement/gps/contract"), "{\"str\":\"GPS terms v2\"}").status);
			assertTrue(get(alice, "/api/agreement/gps/contract").contains("\"str\":\"GPS terms v2\""));
		} finally {
			GoServer.execute("UPDATE go_system_configs SET config_value = 'GPS terms v1' WHERE name = 'gps_agreement_contract'");
		}
	}

	@Test
	public void noticesShowOnceOrAlwaysToTheirCompany() throws Exception {
		Http fay = signIn("fay");
		// Reading the list is what marks a show-once notice as seen, so the second read drops
		// Office move but keeps Security check, which is shown every time.
		String first = get(fay, "/api/notice/normal");
		assertTrue(first, first.contains("Office move") && first.contains("Security check"));
		assertFalse("stopped and other companies' notices stay hidden", first.contains("Old notice") || first.contains("Other Co notice"));
		String second = get(fay, "/api/notice/normal");
		assertTrue("a notice shown once is not shown again", !second.contains("Office move") && second.contains("Security check"));

		// Notice 540 is readable by id, but 543 is not, and neither is a missing attachment of
		// 540.
		assertTrue(get(fay, "/api/notice/540").contains("\"title\":\"Office move\""));
		assertEquals(404, fay.get(GoServer.userUrl("/api/notice/543")).status);
		assertEquals(404, fay.get(GoServer.userUrl("/api/notice/540/download/999")).status);
	}

	@Test
	public void menusAndMessengerLinksOfTheCompany() throws Exception {
		Http alice = signIn("alice");
		String links = get(alice, "/api/messenger/links");
		// Both absolute and relative link URLs are returned, and a link named Hidden is left out.
		assertTrue(links, links.contains("\"url\":\"https://wiki.example.com\"") && links.contains("\"url\":\"/go/app/home\"")
				&& !links.contains("Hidden"));
		assertTrue(get(alice, "/api/menu/init/mobile").contains("\"str\":\"/go/app/home\""));

		// The editor settings come back as XML for the requested language, with the image flag set
		// from the query.
		Reply editor = alice.get(GoServer.userUrl("/api/editorconfig/en?image=false"));
		assertTrue(editor.body, editor.body.contains("<Language>en</Language>") && editor.body.contains("<Image show=\"false\"/>"));
		// With image=off, the dext settings comment out the inline image tool instead of removing
		// it.
		Reply dext = alice.get(GoServer.userUrl("/api/dextconfig/ko?image=off"));
		assertTrue(dext.body, dext.body.contains("<!--<tool>c_inline_image</tool>-->"));
		// The language code x1 is refused with 400.
		assertEquals(400, alice.get(GoServer.userUrl("/api/editorconfig/x1")).status);
	}
}
