/*
 * Checks the admin side's public feeds, which need no sign-in. Tests call health, the tiny and
 * children department feeds, and the changed-users feed of a mail domain's site. The answers must
 * hold that site's records and none of another site's. One test sets public_access_ips to an
 * address the test client does not have, expects 403, and removes the row in a finally.
 */
package com.evladex.go.core.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The public feeds of the admin side (no sign-in, open to the addresses of "public_access_ips"):
 * health, and the departments and users of a mail domain's site changed since a date.
 */
public class PublicFeedTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void changedDepartmentsAndUsersOfAMailDomainsSite() throws Exception {
		Http http = new Http();
		// Health answers 200 without any session.
		assertEquals(200, http.get(GoServer.adminUrl("/public/health")).status);

		// Only departments of the site owning example.com may appear.
		Reply depts = http.get(GoServer.adminUrl("/public/departments/tiny?mailDomainName=example.com"));
		assertEquals(depts.body, 200, depts.status);
		assertTrue(depts.body, depts.body.contains("Engineering") && !depts.body.contains("Other Co"));

		// Only users of that site may appear, none of another domain.
		Reply users = http.get(GoServer.adminUrl("/public/users/changed?mailDomainName=example.com&offset=100"));
		assertEquals(users.body, 200, users.status);
		assertTrue(users.body, users.body.contains("alice@example.com") && !users.body.contains("erin@"));

		// A since-date far in the future leaves no changed users.
		Reply later = http.get(GoServer.adminUrl("/public/users/changed?mailDomainName=example.com&rdate=2999-01-01T00:00:00.000Z"));
		assertTrue(later.body, !later.body.contains("alice@example.com"));
		// An unknown mail domain gives 500.
		assertEquals(500, http.get(GoServer.adminUrl("/public/users/changed?mailDomainName=nosuch.example")).status);
	}

	@Test
	public void membersOfChangedDepartmentsAndCallersOutsideThePublicAddresses() throws Exception {
		Reply children = new Http().get(GoServer.adminUrl("/public/departments/children?mailDomainName=example.com"));
		assertEquals(children.body, 200, children.status);
		// Department 501 must list members 2 and 3.
		assertTrue(children.body, children.body.contains("\"deptId\":501") && children.body.contains("\"memberIds\":[2,3]"));

		// Allows only one address, which the test client does not use, so even health is refused.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('public_access_ips', '10.9.9.9')");
		try {
			assertEquals(403, new Http().get(GoServer.adminUrl("/public/health")).status);
		} finally {
			// Removes the restriction so later calls from the test client pass again.
			GoServer.execute("DELETE FROM go_system_configs WHERE name = 'public_access_ips'");
		}
	}
}
