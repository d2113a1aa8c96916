/*
 * Checks the admin side's access log for company 1310 and the system admin's clearing of that
 * company's records. The first test makes a failed user sign-in for max and an admin sign-in for
 * labadmin, then filters the log by event and site, downloads it as CSV, and clears it. The second
 * puts in a notification row with GoServer.execute and clears it, and countNotis reads the table
 * to confirm the delete.
 */
package com.evladex.go.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * The company's access log after sign-ins; the system admin clears a company's records (sign-ins,
 * notifications).
 */
public class AccessLogTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	@Test
	public void readTheAccessLogAfterASignIn() throws Exception {
		// The failed sign-in is logged as a user-side FAIL; its reply is not needed.
		new Http().post(GoServer.userUrl("/api/login"), "{\"username\":\"max\",\"password\":\"wrong\",\"companyId\":1310}");
		Http admin = AdminSupport.signIn("labadmin", "admin-pass-1", 1310);
		Reply log = admin.get(GoServer.adminUrl("/ad/api/useraccesslog/list?loginEvent=SUCCESS&siteType=ADMIN"));
		assertTrue(log.body, log.body.contains("\"loginId\":\"labadmin\"") && log.body.contains("\"accuracy\":\"INTERNAL\""));
		assertFalse(log.body.contains("\"loginId\":\"max\""));
		assertTrue(admin.get(GoServer.adminUrl("/ad/api/useraccesslog/list?loginEvent=FAIL&siteType=USER")).body.contains("\"loginId\":\"max\""));
		// An unknown login event is a bad request.
		assertEquals(400, admin.get(GoServer.adminUrl("/ad/api/useraccesslog/list?loginEvent=MAYBE")).status);
		Reply csv = admin.get(GoServer.adminUrl("/ad/api/useraccesslog/download?keyword=max"));
		// The CSV row records max's failed user-side sign-in from the local address.
		assertTrue(csv.body, csv.body.contains("max,Max Roe,USER,FAIL,BROWSER,127.0.0.1,INTERNAL"));

		// only the system admin clears a company's records
		assertEquals(403, admin.send("DELETE", GoServer.adminUrl("/ad/api/login/history/company/1310"), null).status);
		assertEquals(200, AdminSupport.systemAdmin().send("DELETE", GoServer.adminUrl("/ad/api/login/history/company/1310"), null).status);
		assertFalse(admin.get(GoServer.adminUrl("/ad/api/useraccesslog/list")).body.contains("\"loginId\":\"max\""));
	}

	@Test
	public void systemAdminClearsACompanysNotifications() throws Exception {
		GoServer.execute("MERGE INTO go_notis (id, company_id, receiver_id, noti_category, noti_event, checked, createdAt) KEY (id) VALUES (1720, 1310, 1312, 'MANAGER', 'MANAGER_NOTI', FALSE, CURRENT_TIMESTAMP)");
		assertEquals(403, AdminSupport.signIn("labadmin", "admin-pass-1", 1310).send("DELETE", GoServer.adminUrl("/ad/api/noti/company/1310"), null).status);
		assertEquals(200, AdminSupport.systemAdmin().send("DELETE", GoServer.adminUrl("/ad/api/noti/company/1310"), null).status);
		assertEquals(0, countNotis());
	}

	private static int countNotis() throws Exception {
		// An H2 connection by the same in-memory name reaches the server's database only while
		// both run in this JVM.
		try (java.sql.Connection connection = java.sql.DriverManager.getConnection("jdbc:h2:mem:go-test", "sa", "");
				java.sql.ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM go_notis WHERE company_id = 1310")) {
			rows.next();
			return rows.getInt(1);
		}
	}
}
