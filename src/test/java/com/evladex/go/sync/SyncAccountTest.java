/*
 * Tests the admin side's public account and org endpoints, which answer without a session,
 * together with a stub mail admin server the program calls when accounts change. Class setup
 * starts the shared server and the stub and stores the stub's address as mail_admin_url; teardown
 * removes that row before stopping the stub. Account checks read the program's answers, the stub's
 * accounts and database rows for company 3300, and the last test signs in on the admin side to
 * create, change and delete domain codes.
 */
package com.evladex.go.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.stubs.MailAdminStub;
import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;
import com.evladex.go.support.PartnerSupport;

/**
 * A directory sync client keeps Sync Co's accounts through the admin side's /public/user/...
 * (answers SUCCESS or an error code) and reads its org chart; the site admin syncs codes by code.
 */
public class SyncAccountTest {

	private static MailAdminStub mailServer;

	@BeforeClass
	public static void start() throws Exception {
		GoServer.start();
		mailServer = MailAdminStub.start(0);
		// The stub must be started first, since its URL is only known once it has a port.
		GoServer.execute("MERGE INTO go_system_configs (name, config_value) KEY (name) VALUES ('mail_admin_url', '" + mailServer.url() + "')");
	}

	@AfterClass
	public static void stop() throws Exception {
		GoServer.execute("DELETE FROM go_system_configs WHERE name = 'mail_admin_url'");
		mailServer.stop();
	}

	/**
	 * A new client with no cookies, so these endpoints answer with no session; the outcome is in
	 * the body, and error codes still come with status 200.
	 */
	private static String pub(String path) throws Exception {
		Reply reply = new Http().get(GoServer.adminUrl("/public" + path));
		assertEquals(reply.body, 200, reply.status);
		return reply.body;
	}

	@Test
	public void accountsAreAddedChangedListedReadAndDeleted() throws Exception {
		assertEquals("SUCCESS", pub("/user/add?domain=sync.example.org&uid=tara&pw=Sync-pass-1&name=Tara%20Yoo"));
		// Adding an account also creates it on the mail stub under uid@domain.
		assertEquals("Tara Yoo", mailServer.getAccount("tara@sync.example.org").get("name"));
		// The same uid again answers ERROR_008; the next line shows an unknown domain answering
		// ERROR_003.
		assertEquals("ERROR_008", pub("/user/add?domain=sync.example.org&uid=tara&pw=Sync-pass-1"));
		assertEquals("ERROR_003", pub("/user/add?domain=nosuch.example.org&uid=tara&pw=Sync-pass-1"));

		assertEquals("SUCCESS", pub("/user/modify?domain=sync.example.org&uid=tara&name=Tara%20Lim"));
		assertEquals("Tara Lim", PartnerSupport.query("SELECT name FROM go_users WHERE login_id = 'tara' AND company_id = 3300"));
		String info = pub("/user/info?domain=sync.example.org&uid=tara");
		assertTrue(info, info.contains("\"name\":\"Tara Lim\"") && info.contains("\"email\":\"tara@sync.example.org\""));
		// An account can also be found by company id and employee number.
		assertTrue(pub("/user/info?companyid=3300&empno=S3302").contains("\"name\":\"Sam Oh\""));
		String list = pub("/user/list?companyId=3300");
		assertTrue(list, list.contains("Tara Lim") && list.contains("Sam Oh") && !list.contains("Alice"));
		// Counts entries by splitting on the field name: two entries give three pieces, so the
		// length minus one is 2.
		assertEquals(2, pub("/user/list?companyId=3300&offset=2").split("\"employeeNumber\"").length - 1);

		assertEquals("SUCCESS", pub("/user/delete?domain=sync.example.org&uid=tara"));
		// Deletion keeps the user row, marks it DELETED and records a deleted-user row by
		// "system".
		assertEquals("DELETED system", PartnerSupport.query("SELECT u.status, d.deletedByName FROM go_users u JOIN go_deleted_users d ON d.user_id = u.id"
				+ " WHERE u.company_id = 3300 AND d.loginId = 'tara'"));
		assertNull(mailServer.getAccount("tara@sync.example.org"));
		// Deleting an account already deleted answers ERROR_001.
		assertEquals("ERROR_001", pub("/user/delete?companyid=3300&uid=tara"));
		assertTrue(!pub("/user/list?companyId=3300").contains("Tara"));
	}

	@Test
	public void departmentsAreReadWithTheirMembers() throws Exception {
		String members = pub("/org/member?companyId=3300");
		assertTrue(members, members.contains("\"deptId\":3305") && members.contains("\"memberIds\":[3302]"));
	}

	@Test
	public void theSiteAdminSyncsCodesByCode() throws Exception {
		Http admin = PartnerSupport.adminSignIn("syncadmin", 3300);
		String url = GoServer.adminUrl("/ad/api/sync/grade");
		Reply created = admin.post(url, "{\"code\":\"SG1\",\"name\":\"Senior\"}");
		// The answer names the code type taken from the URL path.
		assertTrue(created.body, created.status == 200 && created.body.contains("\"codeType\":\"grade\""));
		assertEquals(200, admin.send("PUT", url, "{\"code\":\"SG1\",\"name\":\"Senior II\"}").status);
		assertEquals("Senior II", PartnerSupport.query("SELECT name FROM go_domain_codes WHERE company_id = 3300 AND code = 'SG1'"));
		// Updating a code that does not exist gives 404.
		assertEquals(404, admin.send("PUT", url, "{\"code\":\"NOPE\",\"name\":\"x\"}").status);
		// The DELETE carries an empty JSON object as its body.
		assertEquals(200, admin.send("DELETE", url + "/SG1", "{}").status);
		// PartnerSupport.query returns "" when no row matches, so the code is gone.
		assertEquals("", PartnerSupport.query("SELECT id FROM go_domain_codes WHERE company_id = 3300 AND code = 'SG1'"));
		// a code a user holds stays
		assertEquals(400, admin.send("DELETE", GoServer.adminUrl("/ad/api/sync/position/SP1"), "{}").status);
	}
}
