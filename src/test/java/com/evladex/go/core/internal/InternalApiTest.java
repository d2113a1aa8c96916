/*
 * Calls the /internal servlet directly, without signing in, covering the health check, the root
 * log level, the caller address check, APNs renewal, per-company attachment usage and device
 * version upload. Tests that change state restore it or delete their rows afterwards. The address
 * check swaps the "internal_access_ips" setting only inside a try block, so later tests run with
 * the default of this machine.
 */
package com.evladex.go.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The /internal servlet the nodes call on each other, open to the addresses of the system setting
 * "internal_access_ips" (this machine by default).
 */
public class InternalApiTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void healthCheckReportsTheDatabaseAndTheMailServerPorts() throws Exception {
		Reply health = new Http().get(GoServer.userUrl("/internal/healthcheck"));
		assertEquals(health.body, 200, health.status);
		// The health body must name the test's in-memory H2 url as the database, report an UP
		// status and list an smtp entry.
		assertTrue(health.body, health.body.contains("\"name\":\"database\",\"host\":\"jdbc:h2:mem:go-test\"")
				&& health.body.contains("\"status\":\"UP\"") && health.body.contains("\"name\":\"smtp\""));
	}

	@Test
	public void theRootLogLevelChangesAndAnUnknownLevelIsRefused() throws Exception {
		Http http = new Http();
		// The current level is read as plain text, so the finally block can put it back.
		String before = http.get(GoServer.adminUrl("/internal/log/level")).body;
		try {
			// The level is set by PUT, and the plain "true" body confirms it.
			assertEquals("true", http.send("PUT", GoServer.adminUrl("/internal/log/level/WARN"), null).body);
			assertEquals("WARN", http.get(GoServer.adminUrl("/internal/log/level")).body);
			// an unknown name is refused and the level stays
			assertEquals("false", http.get(GoServer.adminUrl("/internal/log/level/loud")).body);
			assertEquals("WARN", http.get(GoServer.adminUrl("/internal/log/level")).body);
		} finally {
			http.send("PUT", GoServer.adminUrl("/internal/log/level/" + before), null);
		}
	}

	@Test
	public void callersOutsideTheInternalAddressesAreRefused() throws Exception {
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('internal_access_ips', '10.9.9.9')");
		try {
			assertEquals(403, new Http().get(GoServer.userUrl("/internal/healthcheck")).status);
		} finally {
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'internal_access_ips'");
		}
		// Once the setting is removed, calls from this machine are accepted again.
		assertEquals(200, new Http().get(GoServer.userUrl("/internal/cache/info/list")).status);
	}

	@Test
	public void apnsRenewalAttachUsageFromTheStoredFilesAndDeviceUpload() throws Exception {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/internal/apns/renewal"), null).status);
		Path file = Paths.get(System.getProperty("go.attach.dir"), "usage", "2900.txt");
		Files.createDirectories(file.getParent());
		// The file on disk holds 5 bytes, while the row below records a file_size of 0.
		Files.write(file, "12345".getBytes(StandardCharsets.UTF_8));
		GoServer.execute("MERGE INTO go_attach_files (id, ownerType, ownerId, name, path, creatorId, file_size, createdAt) KEY (id) VALUES"
				+ " (2900, 'USAGE_TEST', 1, '2900.txt', 'usage/2900.txt', 2, 0, CURRENT_TIMESTAMP)");
		// Usage reports 5 for the owner type, so it is taken from the stored file's size, not from
		// the file_size column.
		String usage = http.get(GoServer.userUrl("/internal/attachusage/company/1")).body;
		// The row is deleted before the assert, so a failure does not leave it behind.
		GoServer.execute("DELETE FROM go_attach_files WHERE id = 2900");
		assertTrue(usage, usage.contains("\"USAGE_TEST\":5"));
		// An unknown company id gives 404.
		assertEquals(404, http.get(GoServer.userUrl("/internal/attachusage/company/3099")).status);
		Reply upload = http.post(GoServer.userUrl("/internal/device/upload"),
				"{\"deviceType\":\"PC\",\"version\":\"5.0\",\"linkType\":\"url\",\"linkUrl\":\"https://apps.example.com/pc\"}");
		// The uploaded PC version is removed before the assert for the same reason.
		GoServer.execute("DELETE FROM go_device_versions WHERE deviceType = 'PC'");
		assertTrue(upload.body, upload.status == 200 && upload.body.contains("\"version\":\"5.0\""));
	}
}
