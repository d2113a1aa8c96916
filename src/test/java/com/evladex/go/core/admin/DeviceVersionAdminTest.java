/*
 * Drives app version admin calls as the system admin of company 1310 and checks them from a
 * user-side client that is not signed in. A version is created with a package file written first
 * under go.attach.dir/temp, then checked, downloaded, changed to a link and deleted by id. Each
 * step is read back through the admin detail or the user-side check.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The system admin releases, lists, changes and removes app versions; clients check against them.
 */
public class DeviceVersionAdminTest {

	/**
	 * Admin path for versions; the list, detail and delete calls add /all, /{id} or a JSON ids
	 * body to it.
	 */
	private static final String VERSIONS = "/ad/api/system/device/version";

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void aReleasedVersionIsCheckedDownloadedChangedAndRemoved() throws Exception {
		// Written under temp and named in the request as /device/mac-2, the path after temp.
		Path upload = Paths.get(System.getProperty("go.attach.dir"), "temp", "device", "mac-2");
		Files.createDirectories(upload.getParent());
		Files.write(upload, "mac package 2.0.0".getBytes(StandardCharsets.UTF_8));
		Http sys = AdminSupport.systemAdmin();
		Reply created = sys.post(GoServer.adminUrl(VERSIONS), "{\"deviceType\":\"PC_MAC\",\"version\":\"2.0.0\",\"forceUpdate\":true,"
				+ "\"updateContentsEn\":\"Dark mode.\",\"attach\":{\"fileName\":\"messenger.zip\",\"filePath\":\"/device/mac-2\"}}");
		assertEquals(created.body, 200, created.status);
		String id = AdminSupport.field(created.body, "id");

		Http client = new Http();
		// An installed 1.9 is older than 2.0.0, so an update is needed and forced; lang=en selects
		// updateContentsEn.
		String check = client.get(GoServer.userUrl("/api/device/version/check?deviceType=PC_MAC&version=1.9&lang=en")).body;
		assertTrue(check, check.contains("\"needUpdate\":true") && check.contains("\"forceUpdate\":true") && check.contains("\"updateContents\":\"Dark mode.\""));
		// The package is served under the attachment's file name.
		assertEquals("mac package 2.0.0", client.get(GoServer.userUrl("/api/electron/messenger.zip")).body);
		String list = sys.get(GoServer.adminUrl(VERSIONS + "/all?deviceType=PC_MAC&property=version&direction=asc")).body;
		assertTrue(list, list.contains("\"version\":\"2.0.0\"") && list.contains("\"total\":1"));

		// Switching to a URL link drops the attachment, so the detail shows deviceVersionAttach as
		// null.
		assertEquals(200, sys.send("PUT", GoServer.adminUrl(VERSIONS + "/" + id),
				"{\"deviceType\":\"PC_MAC\",\"version\":\"2.0.1\",\"linkType\":\"url\",\"linkUrl\":\"https://apps.example.com/mac\"}").status);
		String changed = sys.get(GoServer.adminUrl(VERSIONS + "/" + id)).body;
		assertTrue(changed, changed.contains("\"version\":\"2.0.1\"") && changed.contains("\"linkType\":\"url\"") && changed.contains("\"deviceVersionAttach\":null"));
		// the same version, written otherwise, collides
		Reply same = sys.post(GoServer.adminUrl(VERSIONS), "{\"deviceType\":\"PC_MAC\",\"version\":\"2.0.1.0\",\"linkType\":\"url\",\"linkUrl\":\"https://x.example.com\"}");
		assertTrue(same.body, same.status == 500 && same.body.contains("collision.same.version"));

		assertEquals(200, sys.send("DELETE", GoServer.adminUrl(VERSIONS), "{\"ids\":[" + id + "]}").status);
		assertEquals(404, sys.get(GoServer.adminUrl(VERSIONS + "/" + id)).status);
		// With no version left for PC_MAC, the check answers data null.
		assertTrue(client.get(GoServer.userUrl("/api/device/version/check?deviceType=PC_MAC&version=1.9")).body.contains("\"data\":null"));
	}

	@Test
	public void onlyTheSystemAdminReachesVersionsAndBadPagingIsRefused() throws Exception {
		// A site admin is redirected rather than answered.
		assertEquals(302, AdminSupport.siteAdmin().get(GoServer.adminUrl(VERSIONS + "/all")).status);
		Http sys = AdminSupport.systemAdmin();
		assertFalse(sys.get(GoServer.adminUrl(VERSIONS + "/all")).body.contains("\"total\":0"));
		// Sorting by an unknown property or direction is refused with 400, and deleting ids that
		// do not exist gives 404.
		assertEquals(400, sys.get(GoServer.adminUrl(VERSIONS + "/all?property=colour")).status);
		assertEquals(400, sys.get(GoServer.adminUrl(VERSIONS + "/all?direction=sideways")).status);
		assertEquals(404, sys.send("DELETE", GoServer.adminUrl(VERSIONS), "{\"ids\":[1500, 3099]}").status);
	}
}
