/*
 * Checks the site admin's mobile-device screens: the queue of devices waiting for approval,
 * allowing a device, and listing and removing registered devices. Setup seeds rows through MERGE
 * with fixed ids, so a rerun overwrites them instead of duplicating them. It seeds two waiting
 * devices, one for a user of the admin's company and one for another company's user, plus one
 * registered device.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;

/**
 * A site admin allows his users' mobile devices and keeps their registered ones.
 */
public class AdminMobileDeviceTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
		// User 2 is in the admin's company and user 201 is not, which is why only alice-phone
		// should show in the waiting list.
		GoServer.execute("MERGE INTO go_mobile_device_allows (id, user_id, deviceId, deviceModel, osType, status, createdAt, updatedAt) KEY (id) VALUES"
				+ " (1710, 2, 'alice-phone', 'Pixel', 'android', 'WAIT', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP),"
				+ " (1711, 201, 'erin-phone', 'Galaxy', 'android', 'WAIT', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		GoServer.execute("MERGE INTO go_user_mobile_devices (id, user_id, company_id, deviceId, name, deviceModel, osType, createdAt, updatedAt) KEY (id) VALUES"
				+ " (1712, 3, 1, 'bob-phone', 'Work phone', 'iPhone', 'ios', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
	}

	@Test
	public void allowADeviceAndKeepTheRegisteredOnes() throws Exception {
		Http admin = AdminSupport.siteAdmin();
		String waiting = admin.get(GoServer.adminUrl("/ad/api/mobile/access/wait")).body;
		assertTrue(waiting, waiting.contains("\"deviceId\":\"alice-phone\"") && !waiting.contains("erin-phone"));
		// Allowing takes the request out of WAIT, and the allow list filtered by email then shows
		// it as ALLOW.
		assertEquals(200, admin.send("PUT", GoServer.adminUrl("/ad/api/mobile/access/allow"), "{\"ids\":[1710]}").status);
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/mobile/access/allow?searchtype=email&keyword=alice")).body.contains("\"status\":\"ALLOW\""));
		// another company's device is out of reach
		assertEquals(404, admin.send("PUT", GoServer.adminUrl("/ad/api/mobile/access/deny"), "{\"ids\":[1711]}").status);

		String devices = admin.get(GoServer.adminUrl("/ad/api/mobile/device?searchType=userName&keyword=bob")).body;
		assertTrue(devices, devices.contains("\"name\":\"Work phone\""));
		// Deleting the registered device removes bob-phone from the unfiltered list checked next.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/mobile/device/1712"), null).status);
		assertFalse(admin.get(GoServer.adminUrl("/ad/api/mobile/device")).body.contains("bob-phone"));
		// The allowed request is removed by id at the end.
		assertEquals(200, admin.send("DELETE", GoServer.adminUrl("/ad/api/mobile/access"), "{\"ids\":[1710]}").status);
	}
}
