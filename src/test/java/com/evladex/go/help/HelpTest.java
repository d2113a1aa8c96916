/*
 * Checks that the help table of contents is served only after it has been copied from a help
 * server. The setup starts a stub help server and points the help_api_url system setting at it.
 * The test then asks for meta before and after the update call. The stub is stopped once the class
 * is done.
 */
package com.evladex.go.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.HelpContentStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The help's table of contents is copied from the help server and then served in the user's
 * locale.
 */
public class HelpTest {

	private static HelpContentStub help;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		help = HelpContentStub.start(0, Paths.get("stubs/help"));
		// MERGE with KEY (name) inserts the setting or overwrites an existing row, so repeated
		// runs leave one entry.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('help_api_url', '" + help.url() + "')");
	}

	@AfterClass
	public static void stop() {
		help.stop();
	}

	@Test
	public void metaIsServedOnceCopiedFromTheHelpServer() throws Exception {
		Http alice = new Http();
		assertEquals(200, alice.post(GoServer.userUrl("/api/login"), "{\"username\":\"alice\",\"password\":\"alice-pass-1\",\"companyId\":1}").status);
		// Before any update nothing has been copied, so asking for meta fails with 400.
		assertEquals(400, alice.post(GoServer.userUrl("/api/help/meta"), "").status);

		assertEquals(200, alice.get(GoServer.userUrl("/api/help/meta/update")).status);
		Reply meta = alice.post(GoServer.userUrl("/api/help/meta"), "");
		assertEquals(meta.body, 200, meta.status);
		// After the update the meta names alice's locale en, the stub's version and a help URL
		// under the stub's /en/ path, and lists the store entry.
		assertTrue(meta.body, meta.body.contains("\"locale\":\"en\"") && meta.body.contains("\"version\":\"1\"")
				&& meta.body.contains("\"helpUrl\":\"" + help.url() + "/en/\"") && meta.body.contains("{\"id\":\"store\",\"title\":\"Store\",\"page\":\"store.html\"}"));
		// The page the entry points to is fetched from the stub directly to show it exists there.
		assertEquals(200, new Http().get(help.url() + "/en/store.html").status);
	}
}
