/*
 * Covers the system admin's tools: outside database connection configs, a host's log levels and
 * caches read through its /internal servlet, the host id, and app resets. The class setup stores
 * the admin url's port as "webadmin_port" and the user url's port as "internal_port", so host
 * calls reach this server. The silent-host test points "internal_port" at its own stub and
 * restores it in finally, because the other tests in the class depend on that setting.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.sun.net.httpserver.HttpServer;

/**
 * The system admin's tools: outside database connections, log levels and caches of a host (through
 * its /internal servlet), the host id and app resets.
 */
public class SystemToolsTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		AdminSupport.setting("webadmin_port", String.valueOf(AdminSupport.port(GoServer.adminUrl("/"))));
		AdminSupport.setting("internal_port", String.valueOf(AdminSupport.port(GoServer.userUrl("/"))));
	}

	@Test
	public void saveRefreshAndListAnOutsideDatabase() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the
		// refresh below can connect.
		Reply saved = sys.post(GoServer.adminUrl("/ad/api/system/dbconfig"),
				"{\"name\":\"ext\",\"vendor\":\"H2\",\"url\":\"jdbc:h2:mem:adm2ext;DB_CLOSE_DELAY=-1\",\"username\":\"sa\",\"password\":\"\"}");
		assertEquals(saved.body, 200, saved.status);
		assertEquals(200, sys.get(GoServer.adminUrl("/ad/api/system/dbconfig/refresh")).status);
		Reply list = sys.get(GoServer.adminUrl("/ad/api/system/dbconfig"));
		assertTrue(list.body, list.body.contains("\"name\":\"ext\"") && list.body.contains("\"connected\":true"));
		// The list must not echo the stored password field at all.
		assertFalse(list.body.contains("password"));

		// a connection that does not open fails the refresh and says why; a site admin sees none of it
		String bad = AdminSupport.field(sys.post(GoServer.adminUrl("/ad/api/system/dbconfig"),
				"{\"name\":\"gone\",\"vendor\":\"H2\",\"url\":\"jdbc:h2:tcp://localhost:1/nothing\",\"username\":\"sa\"}").body, "id");
		assertEquals(500, sys.get(GoServer.adminUrl("/ad/api/system/dbconfig/refresh")).status);
		assertTrue(sys.get(GoServer.adminUrl("/ad/api/system/dbconfig")).body.contains("\"connected\":false"));
		assertEquals(403, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/system/dbconfig")).status);
		// Ids for delete go in the query string, not the body.
		sys.send("DELETE", GoServer.adminUrl("/ad/api/system/dbconfig?ids=" + bad), null);
		assertFalse(sys.get(GoServer.adminUrl("/ad/api/system/dbconfig")).body.contains("\"gone\""));
	}

	@Test
	public void changeTheLogLevelOfTheAdminService() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// The JSON is left open so a logLevel field can be appended, or the object can be closed
		// with a bare "}".
		String host = "{\"hostName\":\"any\",\"serviceType\":\"admin\"";
		try {
			Reply set = sys.post(GoServer.adminUrl("/ad/api/log/level"), host + ",\"logLevel\":\"WARN\"}");
			// Success is reported by a "code" field inside the body.
			assertEquals(set.body, "200", AdminSupport.field(set.body, "code"));
			assertEquals("WARN", AdminSupport.field(sys.post(GoServer.adminUrl("/ad/api/log/service"), host + "}").body, "data"));
		} finally {
			// The level is set back to INFO, which assumes INFO was the level before the test.
			sys.post(GoServer.adminUrl("/ad/api/log/level"), host + ",\"logLevel\":\"INFO\"}");
		}
	}

	@Test
	public void aHostThatAnswersWithoutABodyGivesNoLogLevel() throws Exception {
		HttpServer silent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		silent.createContext("/", exchange -> {
			// A length of -1 sends a 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		silent.start();
		AdminSupport.setting("internal_port", String.valueOf(silent.getAddress().getPort()));
		try {
			String host = "{\"hostName\":\"any\",\"serviceType\":\"user\"";
			Reply level = AdminSupport.systemAdmin().post(GoServer.adminUrl("/ad/api/log/service"), host + "}");
			// An empty answer from the host yields a 200 with "data" null rather than an error.
			assertTrue(level.body, level.status == 200 && level.body.contains("\"data\":null"));
			// Setting a level against the silent host is reported as code "400" in the body.
			assertEquals("400", AdminSupport.field(AdminSupport.systemAdmin().post(GoServer.adminUrl("/ad/api/log/level"), host + ",\"logLevel\":\"WARN\"}").body, "code"));
		} finally {
			// internal_port is restored to the user url's port before the stub stops.
			AdminSupport.setting("internal_port", String.valueOf(AdminSupport.port(GoServer.userUrl("/"))));
			silent.stop(0);
		}
	}

	@Test
	public void listAndEvictCachesOfAHost() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		Reply caches = sys.get(GoServer.adminUrl("/ad/api/cache/list?hostName=any&serviceType=user"));
		assertTrue(caches.body, caches.body.contains("\"name\":\"userSession\""));
		// Evicting an unknown cache name is refused with 400.
		assertEquals(400, sys.send("PUT", GoServer.adminUrl("/ad/api/cache/evict"), "{\"names\":[\"nothing\"],\"serviceType\":\"user\"}").status);
		// caches are the system admin's
		assertEquals(302, AdminSupport.siteAdmin().get(GoServer.adminUrl("/ad/api/cache/list?hostName=any&serviceType=user")).status);
	}

	@Test
	public void changeTheHostIdAndResetAnApp() throws Exception {
		Http sys = AdminSupport.systemAdmin();
		// The current host id is saved so the finally block can restore it.
		String original = AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/hostid")).body, "data");
		try {
			assertEquals(200, sys.send("PUT", GoServer.adminUrl("/ad/api/hostid?hostid=node-a"), null).status);
			assertEquals("node-a", AdminSupport.field(sys.get(GoServer.adminUrl("/ad/api/hostid")).body, "data"));
			// An id containing a space is refused with 400.
			assertEquals(400, sys.send("PUT", GoServer.adminUrl("/ad/api/hostid?hostid=bad%20id"), null).status);
		} finally {
			sys.send("PUT", GoServer.adminUrl("/ad/api/hostid?hostid=" + original), null);
		}
		// Two apps are named; each gets its own result in the reply, and an unsupported one is
		// reported, not failed.
		Reply reset = sys.send("DELETE", GoServer.adminUrl("/ad/api/initialize?app=adminjob&app=nothing"), null);
		assertTrue(reset.body, reset.body.contains("\"adminjob\":\"Initialized.\"") && reset.body.contains("\"nothing\":\"Not supported.\""));
		// A site admin's reset answers with ERR in the body instead of a status.
		assertTrue(AdminSupport.siteAdmin().send("DELETE", GoServer.adminUrl("/ad/api/initialize?app=adminjob"), null).body.contains("ERR"));
	}
}
