/*
 * Checks that the lounge meta endpoint needs a session, returns the user's email, and gives a
 * lounge URL the stub answers for that user. Setup starts the stub on a free port and stores its
 * URL as docare_api_url so the server calls it, and teardown stops the stub.
 */
package com.evladex.go.docarelounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.DoCareStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The lounge meta carries a ticket DoCare issued for the session user.
 */
public class DoCareLoungeTest {

	private static DoCareStub docare;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		docare = DoCareStub.start(0);
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('docare_api_url', '" + docare.url() + "')");
	}

	@AfterClass
	public static void stop() {
		docare.stop();
	}

	@Test
	public void metaOpensTheLoungeForTheUser() throws Exception {
		Http bob = new Http();
		// No session yet, so the meta is refused with 401.
		assertEquals(401, bob.get(GoServer.userUrl("/api/docare/meta")).status);
		assertEquals(200, bob.post(GoServer.userUrl("/api/login"), "{\"username\":\"bob\",\"password\":\"bob-pass-1\",\"companyId\":1}").status);
		Reply meta = bob.get(GoServer.userUrl("/api/docare/meta"));
		assertEquals(meta.body, 200, meta.status);
		assertTrue(meta.body, meta.body.contains("\"email\":\"bob@example.com\""));
		// The lounge URL is pulled from the body and opened with no session; the stub's page
		// greets the user by full name.
		Matcher url = Pattern.compile("\"loungeUrl\":\"([^\"]+)\"").matcher(meta.body);
		assertTrue(url.find());
		assertTrue(new Http().get(url.group(1)).body.contains("Welcome to the lounge, Bob Lee"));
	}
}
