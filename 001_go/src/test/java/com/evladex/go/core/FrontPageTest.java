package com.evladex.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The user front pages: the app shell and the pages between sign-in and the app.
 */
public class FrontPageTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void signedInUserGetsTheAppShellUnderEveryAppPath() throws Exception {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}").status);
		Reply home = http.get(GoServer.userUrl("/app/home"));
		assertEquals(200, home.status);
		assertTrue(home.body, home.body.contains("Example Co"));
		assertEquals(200, http.get(GoServer.userUrl("/app/mail/inbox")).status);
		Reply root = http.get(GoServer.userUrl("/"));
		assertEquals(302, root.status);
	}
}
